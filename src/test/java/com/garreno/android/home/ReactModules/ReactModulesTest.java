/*
 * Tests the mesh bridges and the Bluetooth-enable module directly. Each module comes from
 * GarrenoReactPackage with Build.VERSION.SDK_INT set to a chosen level, so one run covers both the
 * pre-Oreo and the Oreo bridge. Time moves by idling Robolectric's main looper, and
 * RecordedPromise instances record when and how each call settles. Two shadow adapters, applied
 * per test through @Config, model a device that won't turn Bluetooth on and one whose stack can't
 * be reached. Messages go in as hex strings and are checked against the service data under
 * MESH_SERVICE.
 */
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
import android.bluetooth.IBluetoothGatt;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.IAdvertisingSetCallback;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.facebook.react.RecordedPromise;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {
  /**
   * The key under which the sent bytes are looked up in the advertised service data.
   */
  private static final ParcelUuid MESH_SERVICE = ParcelUuid.fromString("0000fef1-0000-1000-8000-00805f9b34fb");
  /**
   * The two bytes written as the hex string "0a1b" that the tests send.
   */
  private static final byte[] MESSAGE = {0x0a, 0x1b};

  private final Application application = RuntimeEnvironment.getApplication();
  /**
   * Robolectric's adapter, whose shadow each test sets up before making a module.
   */
  private final BluetoothAdapter adapter = application.getSystemService(BluetoothManager.class).getAdapter();

  /** The module JavaScript reaches under this name, as GarrenoReactPackage gives it on that Android level. */
  private NativeModule module(String name, int sdk) {
    // Saved so the finally block restores the real level even when no module matches. Otherwise
    // the faked level would leak into the rest of the test.
    int running = Build.VERSION.SDK_INT;
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    try {
      // Each call builds new modules from the package, and only the one with the wanted name is
      // kept.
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

  /** A device that won't turn Bluetooth on: enable() is refused or, when accepted, never carried out. */
  @Implements(BluetoothAdapter.class)
  public static class StaysOffAdapter extends ShadowBluetoothAdapter {
    /**
     * Static so a test can set it without holding the shadow instance. enable() reads it on every
     * call.
     */
    static boolean accepted;

    @Implementation
    protected boolean enable() {
      return accepted;
    }

    /** Each read takes a millisecond of the clock; a wait of a minute fails the test. */
    @Implementation
    protected int getState() {
      // The test below measures ten seconds on elapsedRealtime, so each poll of the state moves
      // the clock; the assert stops a loop that never ends.
      SystemClock.sleep(1);
      assertTrue("still waiting after a minute", SystemClock.elapsedRealtime() < 60_000);
      return BluetoothAdapter.STATE_OFF;
    }
  }

  /** A device whose Bluetooth stack can't be reached, so each advertising set fails to start. */
  @Implements(BluetoothAdapter.class)
  public static class NoStackAdapter extends ShadowBluetoothAdapter {
    @Implementation
    protected IBluetoothGatt getBluetoothGatt() {
      return null;
    }
  }

  private ShadowBluetoothLeAdvertiser advertiser() {
    return shadowOf(adapter.getBluetoothLeAdvertiser());
  }

  private static void runClock(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void sendMessageRunsOneAdvertisingSetForTheIntervalOnOreo() throws Exception {
    // VANILLA_ICE_CREAM (API 35) passes the SDK_INT >= O check, so the package hands out the Oreo
    // bridge.
    MeshModulesOreo bridge = (MeshModulesOreo) module("MeshBridge", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    bridge.setAdvertisingInterval(500);
    RecordedPromise first = new RecordedPromise();
    bridge.sendMessage("0a1b", first);
    // The data is on air as soon as sendMessage returns, before any looper time runs.
    assertArrayEquals(MESSAGE, advertiser().getLastAdvertisingData().getServiceData().get(MESH_SERVICE));

    // The second send comes 100 ms in, well inside the 500 ms interval.
    runClock(100);
    RecordedPromise second = new RecordedPromise();
    bridge.sendMessage("0c", second);
    // A new send settles the pending one at once and reuses the one advertising set. Until the
    // stack confirms, the shown data stays the first message.
    assertTrue(first.settled);
    assertEquals(1, advertiser().getAdvertisingSetRequestCount());
    assertArrayEquals(MESSAGE, advertiser().getLastAdvertisingData().getServiceData().get(MESH_SERVICE));

    // The stack confirms the new data, as Robolectric's does not; the second message then gets its own interval.
    for (IAdvertisingSetCallback stack : ReflectionHelpers.<Map<?, IAdvertisingSetCallback>>getField(adapter.getBluetoothLeAdvertiser(), "mCallbackWrappers").values()) {
      stack.onAdvertisingDataSet(0, AdvertisingSetCallback.ADVERTISE_SUCCESS);
    }
    // The second send was at 100 ms. At 501 ms, 401 ms after it, it is still pending. At 601 ms,
    // 501 ms after it, it has settled. Had the interval run from the first send, it would have
    // ended at 500 ms and failed the check at 501 ms.
    runClock(401);
    assertFalse(second.settled);
    runClock(100);
    assertTrue(second.settled);
    assertNull(second.error);
    // Sending again after everything settled must not throw.
    bridge.sendMessage("0a1b", new RecordedPromise());
  }

  @Test
  @Config(shadows = NoStackAdapter.class)
  public void aSendAfterAFailedSetStartStartsANewSetOnOreo() {
    // NoStackAdapter makes starting the advertising set fail for this bridge.
    MeshModulesOreo bridge = (MeshModulesOreo) module("MeshBridge", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    bridge.sendMessage("0a1b", new RecordedPromise());
    runClock(100);
    RecordedPromise second = new RecordedPromise();
    bridge.sendMessage("0c", second);

    // 1501 ms is one past the 1500 ms default interval, counted from the second send. The second
    // message settles even though the first set never started.
    runClock(1501);
    assertTrue(second.settled);
  }

  @Test
  public void aSecondSendBelowOreoResolvesTheFirstAndAdvertisesForItsOwnInterval() {
    // N_MR1 (API 25) is below O, so the package gives the older MeshModules bridge.
    MeshModules bridge = (MeshModules) module("MeshBridge", Build.VERSION_CODES.N_MR1);
    RecordedPromise first = new RecordedPromise();
    bridge.sendMessage("0a1b", first);
    runClock(100);
    RecordedPromise second = new RecordedPromise();
    bridge.sendMessage("0c", second);
    assertTrue(first.settled);

    // The second send was at 100 ms. At 1501 ms it is 1401 ms old and still pending, and it
    // settles by 1601 ms. So the 1500 ms interval restarts at the second send, and the count of
    // one shows the first advertisement was replaced, not joined.
    runClock(1401);
    assertFalse(second.settled);
    assertEquals(1, advertiser().getAdvertisementRequestCount());
    runClock(100);
    assertTrue(second.settled);
    // Restarting the advertisement for the second message logs nothing starting with "Failed"
    // under ANDROID-BEACON.
    assertTrue(ShadowLog.getLogsForTag("ANDROID-BEACON").stream().noneMatch(log -> log.msg.startsWith("Failed")));
  }

  @Test
  public void bothBridgesSendWhenBluetoothIsTurnedOnAfterTheyAreMade() throws Exception {
    for (int sdk : new int[] {Build.VERSION_CODES.N_MR1, Build.VERSION_CODES.VANILLA_ICE_CREAM}) {
      // The module is made while Bluetooth is off and sends after it is turned on, so sending must
      // not depend on the adapter's state at construction.
      shadowOf(adapter).setBleScanAlwaysAvailable(false);
      shadowOf(adapter).setEnabled(false);
      NativeModule bridge = module("MeshBridge", sdk);
      shadowOf(adapter).setEnabled(true);
      RecordedPromise sent = new RecordedPromise();
      // Reflection lets one loop call sendMessage on either bridge class.
      bridge.getClass().getMethod("sendMessage", String.class, Promise.class).invoke(bridge, "0a1b", sent);

      // 1501 ms is just past the 1500 ms default interval.
      runClock(1501);
      assertTrue(sent.settled);
      assertNull(sent.error);
    }
  }

  @Test
  public void sendMessageAdvertisesThenStopsAfterTheIntervalBelowOreo() {
    MeshModules bridge = (MeshModules) module("MeshBridge", Build.VERSION_CODES.N_MR1);
    RecordedPromise promise = new RecordedPromise();
    bridge.sendMessage("0a1b", promise);
    assertArrayEquals(MESSAGE, advertiser().getLastAdvertisingData().getServiceData().get(MESH_SERVICE));

    // With no setAdvertisingInterval call the interval is 1500 ms. At 1500 ms the message is still
    // on air; at 1501 ms the promise has settled and the advertisement count is back to zero.
    runClock(1500);
    assertFalse(promise.settled);
    assertEquals(1, advertiser().getAdvertisementRequestCount());
    runClock(1);
    assertTrue(promise.settled);
    assertNull(promise.error);
    assertEquals(0, advertiser().getAdvertisementRequestCount());
    // Sending again after a completed send must not throw.
    bridge.sendMessage("0a1b", new RecordedPromise());
  }

  @Test
  public void withoutMultipleAdvertisementBothBridgesRejectAndBroadcastNothing() throws Exception {
    // Set before the loop, so both levels see an adapter without multiple advertisement.
    shadowOf(adapter).setIsMultipleAdvertisementSupported(false);
    for (int sdk : new int[] {Build.VERSION_CODES.N_MR1, Build.VERSION_CODES.VANILLA_ICE_CREAM}) {
      NativeModule bridge = module("MeshBridge", sdk);
      RecordedPromise supported = new RecordedPromise();
      RecordedPromise sent = new RecordedPromise();
      bridge.getClass().getMethod("isSupported", Promise.class).invoke(bridge, supported);
      bridge.getClass().getMethod("sendMessage", String.class, Promise.class).invoke(bridge, "0a1b", sent);

      // isSupported resolves false, sendMessage rejects with "Not supported", and a repeat send
      // also returns without throwing.
      assertEquals(false, supported.value);
      assertEquals("Not supported", sent.error.getMessage());
      bridge.getClass().getMethod("sendMessage", String.class, Promise.class).invoke(bridge, "0a1b", new RecordedPromise());
    }
    // Neither bridge ever handed data to the advertiser.
    assertNull(advertiser().getLastAdvertisingData());
  }

  @Test
  public void enableBluetoothTurnsTheAdapterOn() {
    // Bluetooth starts off, so enableBluetooth has to turn it on.
    shadowOf(adapter).setEnabled(false);
    RecordedPromise promise = new RecordedPromise();
    ((BluetoothEnableModule) module("BluetoothEnableModule", Build.VERSION.SDK_INT)).enableBluetooth(promise);

    // Checked with no looper time run, so the promise resolves true within the call itself.
    assertEquals(true, promise.value);
    assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());
  }

  @Test
  @Config(shadows = StaysOffAdapter.class)
  public void enableBluetoothResolvesFalseWhenTheAdapterStaysOff() {
    for (boolean accepted : new boolean[] {false, true}) {
      // Both cases: enable() refused, and enable() accepted but never carried out.
      StaysOffAdapter.accepted = accepted;
      long started = SystemClock.elapsedRealtime();
      RecordedPromise promise = new RecordedPromise();
      ((BluetoothEnableModule) module("BluetoothEnableModule", Build.VERSION.SDK_INT)).enableBluetooth(promise);

      // The adapter stays off either way, so the promise resolves false in both cases.
      assertEquals(false, promise.value);
      // A refused request answers at once; an accepted one that never completes, after ten seconds.
      assertEquals(accepted, SystemClock.elapsedRealtime() - started >= 10_000);
    }
  }

  @Test
  public void enableBluetoothResolvesFalseWithoutABluetoothService() {
    ShadowContextImpl context = Shadow.extract(application.getBaseContext());
    // With the Bluetooth service removed from the context, the module must still resolve false
    // rather than throw.
    context.removeSystemService(Context.BLUETOOTH_SERVICE);
    RecordedPromise promise = new RecordedPromise();
    ((BluetoothEnableModule) module("BluetoothEnableModule", Build.VERSION.SDK_INT)).enableBluetooth(promise);

    assertEquals(false, promise.value);
  }
}
