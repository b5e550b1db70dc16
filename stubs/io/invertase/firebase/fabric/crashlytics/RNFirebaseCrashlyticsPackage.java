// Stand-in for the Firebase Crashlytics package, which needs the real React Native: no native modules here.
package io.invertase.firebase.fabric.crashlytics;

import com.facebook.react.ReactPackage;

public class RNFirebaseCrashlyticsPackage implements ReactPackage {}
