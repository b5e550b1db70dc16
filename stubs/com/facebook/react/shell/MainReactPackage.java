// Stand-in for React Native's core package, whose modules need the real host: no native modules here.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {}
