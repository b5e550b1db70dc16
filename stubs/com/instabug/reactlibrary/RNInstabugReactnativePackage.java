// Stand-in for the Instabug bug-reporting package, which needs the real React Native and service: no native modules here.
package com.instabug.reactlibrary;

import android.app.Application;

import com.facebook.react.ReactPackage;

public class RNInstabugReactnativePackage implements ReactPackage {
  public static class Builder {
    public Builder(String key, Application application) {}

    public Builder setInvocationEvent(String invocationEvent) {
      return this;
    }

    public Builder setPrimaryColor(String primaryColor) {
      return this;
    }

    public RNInstabugReactnativePackage build() {
      return new RNInstabugReactnativePackage();
    }
  }
}
