/*
 * Hosts the React Native root component registered under the name garreno.
 */
package com.garreno.android.home;

import com.facebook.react.ReactActivity;

import javax.annotation.Nullable;

public class MainActivity extends ReactActivity {

  @Override
  protected @Nullable String getMainComponentName() {
    return "garreno";
  }
}
