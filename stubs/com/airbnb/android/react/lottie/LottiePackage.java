// Stand-in for the Lottie animation views package, which needs the real React Native: no native modules here.
package com.airbnb.android.react.lottie;

import com.facebook.react.ReactPackage;

public class LottiePackage implements ReactPackage {}
