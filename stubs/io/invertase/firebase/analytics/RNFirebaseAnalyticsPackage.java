// Stand-in for the Firebase Analytics package, which needs the real React Native: no native modules here.
package io.invertase.firebase.analytics;

import com.facebook.react.ReactPackage;

public class RNFirebaseAnalyticsPackage implements ReactPackage {}
