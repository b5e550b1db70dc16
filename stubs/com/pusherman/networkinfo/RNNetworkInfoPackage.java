// Stand-in for the network info package, which needs the real React Native: no native modules here.
package com.pusherman.networkinfo;

import com.facebook.react.ReactPackage;

public class RNNetworkInfoPackage implements ReactPackage {}
