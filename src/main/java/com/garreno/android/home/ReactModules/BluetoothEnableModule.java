package com.garreno.android.home.ReactModules;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = BluetoothEnableModule.NAME)
public class BluetoothEnableModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
  private BluetoothManager mBluetooth;

  public  BluetoothEnableModule(ReactApplicationContext reactContext) {
    super(reactContext);

    // Null when the device has no Bluetooth service; enableBluetooth then resolves false.
    this.mBluetooth = (BluetoothManager) this.getReactApplicationContext().getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
  }


  @Override
  public void initialize() {
    super.initialize();
  }

  @Override
  public String getName() {
    return NAME;
  }

  public static final String NAME = "BluetoothEnableModule";

  @Override
  public void onHostResume() {

  }

  @Override
  public void onHostPause() {

  }

  @Override
  public void onHostDestroy() {

  }

  @ReactMethod
  public void enableBluetooth(final Promise promise) {
    // Missing manager or adapter resolves false rather than rejecting, so JavaScript treats it as
    // "not enabled".
    if (this.mBluetooth == null || this.mBluetooth.getAdapter() == null) {
      promise.resolve(false);
      return;
    }
    // enable() only requests the change and returns before the adapter is on.
    this.mBluetooth.getAdapter().enable();

    int state = this.mBluetooth.getAdapter().getState();

    // Busy-wait until the adapter reports it is on
    while (state != BluetoothAdapter.STATE_ON) {
      state = this.mBluetooth.getAdapter().getState();
    }

    // Reached only after the adapter has reported STATE_ON.
    promise.resolve(true);
    return;
  }
}
