// Stand-in for the Firebase package, which needs the real React Native: no native modules here.
package io.invertase.firebase;

import com.facebook.react.ReactPackage;

public class RNFirebasePackage implements ReactPackage {}
