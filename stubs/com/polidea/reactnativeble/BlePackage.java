// Stand-in for the Bluetooth LE scanning and connection package, which needs the real React Native: no native modules here.
package com.polidea.reactnativeble;

import com.facebook.react.ReactPackage;

public class BlePackage implements ReactPackage {}
