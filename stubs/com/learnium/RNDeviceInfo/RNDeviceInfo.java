// Stand-in for the device info package, which needs the real React Native: no native modules here.
package com.learnium.RNDeviceInfo;

import com.facebook.react.ReactPackage;

public class RNDeviceInfo implements ReactPackage {}
