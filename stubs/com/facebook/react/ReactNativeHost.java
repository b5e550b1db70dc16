// Stand-in for React Native's ReactNativeHost: what the app tells the host (JavaScript engine and bridge), which is not rebuilt here.
package com.facebook.react;

import android.app.Application;

public abstract class ReactNativeHost {
  protected ReactNativeHost(Application application) {}

  public abstract boolean getUseDeveloperSupport();

  protected abstract java.util.List<ReactPackage> getPackages();

  protected abstract String getJSMainModuleName();
}
