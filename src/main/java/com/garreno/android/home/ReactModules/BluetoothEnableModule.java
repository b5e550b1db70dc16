package com.garreno.android.home.ReactModules;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;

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
  private static final long ENABLE_TIMEOUT_MS = 10000;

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
    // enable() only requests the change and returns before the adapter is on; false if refused.
    boolean requested = this.mBluetooth.getAdapter().enable();

    int state = this.mBluetooth.getAdapter().getState();
    long deadline = SystemClock.elapsedRealtime() + ENABLE_TIMEOUT_MS;

    // Busy-wait until the adapter reports it is on, while a request stands and the deadline is ahead
    while (requested && state != BluetoothAdapter.STATE_ON && SystemClock.elapsedRealtime() < deadline) {
      state = this.mBluetooth.getAdapter().getState();
    }

    // True once the adapter has reported STATE_ON; false if the request was refused or timed out.
    promise.resolve(state == BluetoothAdapter.STATE_ON);
    return;
  }
}
