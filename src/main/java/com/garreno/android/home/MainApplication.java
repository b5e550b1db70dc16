/*
 * Sets up the app process for React Native. A single host, kept in a field, lists the native
 * packages whose modules JavaScript can call, names the script bundle's entry module, and switches
 * developer support by the build's DEBUG flag. At process start, onCreate also starts crash
 * reporting through Fabric. Activities reach the host through getReactNativeHost, so they all
 * share one instance.
 */
package com.garreno.android.home;

import android.app.Application;

import com.airbnb.android.react.lottie.LottiePackage;
import com.auth0.react.A0Auth0Package;
import com.crashlytics.android.Crashlytics;
import com.garreno.android.home.ReactModules.GarrenoReactPackage;
import com.devstepbcn.wifi.AndroidWifiPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.github.droibit.android.reactnative.customtabs.CustomTabsPackage;
import com.instabug.reactlibrary.RNInstabugReactnativePackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.polidea.reactnativeble.BlePackage;
import com.pusherman.networkinfo.RNNetworkInfoPackage;

import io.fabric.sdk.android.Fabric;
import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage;
import io.invertase.firebase.config.RNFirebaseRemoteConfigPackage;
import io.invertase.firebase.fabric.crashlytics.RNFirebaseCrashlyticsPackage;
import io.sentry.RNSentryPackage;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With DEBUG false, as in this release build, developer support stays off.
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      List<ReactPackage> packages = new ArrayList<>();
      // The core package comes first. Each later package adds its own native modules under their
      // own names.
      packages.add(new MainReactPackage());
      packages.add(new RNFirebasePackage());
      packages.add(new RNFirebaseAnalyticsPackage());
      packages.add(new RNFirebaseCrashlyticsPackage());
      packages.add(new RNFirebaseRemoteConfigPackage());
      packages.add(new AndroidWifiPackage());
      packages.add(new RNNetworkInfoPackage());
      packages.add(new BlePackage());
      packages.add(new RNDeviceInfo());
      packages.add(new RNSentryPackage());
      packages.add(new LottiePackage());
      packages.add(new GarrenoReactPackage());
      packages.add(new CustomTabsPackage());
      packages.add(new A0Auth0Package());
      // The bug-reporting package needs this Application and a key from the string resources. It
      // opens on a shake and uses the given primary colour.
      packages.add(new RNInstabugReactnativePackage.Builder(getString(R.string.instabug_key), MainApplication.this)
        .setInvocationEvent("shake")
        .setPrimaryColor("#1D82DC")
        .build());
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      // Path of the script's entry module inside the bundle.
      return "build/index";
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    // Crash reporting starts once, after the base Application setup has run.
    Fabric.with(this, new Crashlytics());
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
