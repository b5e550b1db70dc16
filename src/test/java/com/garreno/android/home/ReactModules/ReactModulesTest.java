package com.garreno.android.home.ReactModules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelUuid;

import com.facebook.react.RecordedPromise;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {
  private static final ParcelUuid MESH_SERVICE = ParcelUuid.fromString("0000fef1-0000-1000-8000-00805f9b34fb");
  private static final byte[] MESSAGE = {0x0a, 0x1b};

  private final Application application = RuntimeEnvironment.getApplication();
  private final BluetoothAdapter adapter = application.getSystemService(BluetoothManager.class).getAdapter();

  /** The module JavaScript reaches under this name, as GarrenoReactPackage gives it on that Android level. */
  private NativeModule module(String name, int sdk) {
    int running = Build.VERSION.SDK_INT;
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    try {
      for (NativeModule module : new GarrenoReactPackage().createNativeModules(new ReactApplicationContext(application))) {
        if (module.getName().equals(name)) {
          return module;
        }
      }
      throw new AssertionError("no module " + name);
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", running);
    }
  }

  private ShadowBluetoothLeAdvertiser advertiser() {
    return shadowOf(adapter.getBluetoothLeAdvertiser());
  }

  private static void runClock(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void sendMessageRunsOneAdvertisingSetForTheIntervalOnOreo() {
    MeshModulesOreo bridge = (MeshModulesOreo) module("MeshBridge", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    bridge.setAdvertisingInterval(500);
    bridge.sendMessage("0a1b", new RecordedPromise());
    assertArrayEquals(MESSAGE, advertiser().getLastAdvertisingData().getServiceData().get(MESH_SERVICE));

    runClock(100);
    RecordedPromise second = new RecordedPromise();
    bridge.sendMessage("0c", second);
    assertEquals(1, advertiser().getAdvertisingSetRequestCount());
    assertArrayEquals(MESSAGE, advertiser().getLastAdvertisingData().getServiceData().get(MESH_SERVICE));

    runClock(400);
    assertFalse(second.settled);
    runClock(1);
    assertTrue(second.settled);
    assertNull(second.error);
  }

  @Test
  public void sendMessageAdvertisesThenStopsAfterTheIntervalBelowOreo() {
    MeshModules bridge = (MeshModules) module("MeshBridge", Build.VERSION_CODES.N_MR1);
    RecordedPromise promise = new RecordedPromise();
    bridge.sendMessage("0a1b", promise);
    assertArrayEquals(MESSAGE, advertiser().getLastAdvertisingData().getServiceData().get(MESH_SERVICE));

    runClock(1500);
    assertFalse(promise.settled);
    assertEquals(1, advertiser().getAdvertisementRequestCount());
    runClock(1);
    assertTrue(promise.settled);
    assertNull(promise.error);
    assertEquals(0, advertiser().getAdvertisementRequestCount());
  }

  @Test
  public void withoutMultipleAdvertisementBothBridgesRejectAndBroadcastNothing() throws Exception {
    shadowOf(adapter).setIsMultipleAdvertisementSupported(false);
    for (int sdk : new int[] {Build.VERSION_CODES.N_MR1, Build.VERSION_CODES.VANILLA_ICE_CREAM}) {
      NativeModule bridge = module("MeshBridge", sdk);
      RecordedPromise supported = new RecordedPromise();
      RecordedPromise sent = new RecordedPromise();
      bridge.getClass().getMethod("isSupported", Promise.class).invoke(bridge, supported);
      bridge.getClass().getMethod("sendMessage", String.class, Promise.class).invoke(bridge, "0a1b", sent);

      assertEquals(false, supported.value);
      assertEquals("Not supported", sent.error.getMessage());
    }
    assertNull(advertiser().getLastAdvertisingData());
  }

  @Test
  public void enableBluetoothTurnsTheAdapterOn() {
    shadowOf(adapter).setEnabled(false);
    RecordedPromise promise = new RecordedPromise();
    ((BluetoothEnableModule) module("BluetoothEnableModule", Build.VERSION.SDK_INT)).enableBluetooth(promise);

    assertEquals(true, promise.value);
    assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());
  }

  @Test
  public void enableBluetoothResolvesFalseWithoutABluetoothService() {
    ShadowContextImpl context = Shadow.extract(application.getBaseContext());
    context.removeSystemService(Context.BLUETOOTH_SERVICE);
    RecordedPromise promise = new RecordedPromise();
    ((BluetoothEnableModule) module("BluetoothEnableModule", Build.VERSION.SDK_INT)).enableBluetooth(promise);

    assertEquals(false, promise.value);
  }
}
