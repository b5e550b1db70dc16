// Stand-in for the Wi-Fi package, which needs the real React Native: no native modules here.
package com.devstepbcn.wifi;

import com.facebook.react.ReactPackage;

public class AndroidWifiPackage implements ReactPackage {}
