/*
 * Gives the React host a Bluetooth-enable module and a mesh bridge whose class depends on the
 * running Android level: MeshModulesOreo from Android 8 (API 26) up, MeshModules below.
 */
package com.garreno.android.home.ReactModules;

import android.os.Build;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class GarrenoReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new BluetoothEnableModule(reactContext));
    // Both MeshBridge classes register as "MeshBridge"; advertising sets need Android 8.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      modules.add(new MeshModulesOreo(reactContext));
    } else {
      modules.add(new MeshModules(reactContext));
    }
    // Each call builds a new list holding new module instances.
    return modules;
  }
}
