// Stand-in for the Firebase Remote Config package, which needs the real React Native: no native modules here.
package io.invertase.firebase.config;

import com.facebook.react.ReactPackage;

public class RNFirebaseRemoteConfigPackage implements ReactPackage {}
