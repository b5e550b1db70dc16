// Stand-in for the Chrome Custom Tabs package, which needs the real React Native: no native modules here.
package com.github.droibit.android.reactnative.customtabs;

import com.facebook.react.ReactPackage;

public class CustomTabsPackage implements ReactPackage {}
