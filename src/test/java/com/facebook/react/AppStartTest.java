/*
 * Checks under Robolectric that the app's start-up gives JavaScript the app's own native modules.
 */
package com.facebook.react;

import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.garreno.android.home.MainApplication;
import com.garreno.android.home.ReactModules.BluetoothEnableModule;
import com.garreno.android.home.ReactModules.MeshModulesOreo;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void startGivesJavaScriptTheAppsNativeModules() {
    // Only classes are compared, since start builds new module instances on every call.
    List<Class<?>> modules = BridgeExample.start().stream().map(Object::getClass).collect(Collectors.toList());

    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    // Fabric.isInitialized turns true only once Fabric.with has run, so this shows start-up called
    // it.
    assertTrue(Fabric.isInitialized());
    assertTrue(modules.contains(BluetoothEnableModule.class));
    // Per GarrenoReactPackage's level check, this holds only when Robolectric runs at Android 8 or
    // later.
    assertTrue(modules.contains(MeshModulesOreo.class));
  }
}
