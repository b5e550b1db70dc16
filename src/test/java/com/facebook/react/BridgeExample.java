/*
 * Calls the app's native modules from the command line the way JavaScript would. start launches
 * MainActivity so that MainApplication exists, then collects the modules of every package its host
 * lists. The test reads the calls property, splits it by ';' into calls and each call into words,
 * and prints one result line per call. call finds a module by getName and a public @ReactMethod by
 * name. invoke builds the arguments, runs the method, idles the main looper until any Promise
 * settles, and reports new data on Robolectric's Bluetooth LE advertiser.
 */
package com.facebook.react;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.garreno.android.home.MainActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

/**
 * Starts the app and calls its native modules as JavaScript would, doing React Native's part:
 * mvn test -Dtest=BridgeExample -Dcalls="MeshBridge.setAdvertisingInterval 500; MeshBridge.sendMessage 0a1b"
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

  /** Launches MainActivity, so that Android creates MainApplication, then makes the modules of its host's packages. */
  static List<NativeModule> start() {
    // Robolectric's setup() takes the activity through create, start and resume; the activity's
    // application is then the running MainApplication.
    Application application = Robolectric.buildActivity(MainActivity.class).setup().get().getApplication();
    ReactApplicationContext reactContext = new ReactApplicationContext(application);
    List<NativeModule> modules = new ArrayList<>();
    // getPackages is protected, and this class reaches it by being in the com.facebook.react
    // package. The cast fails unless the application implements ReactApplication.
    for (ReactPackage reactPackage : ((ReactApplication) application).getReactNativeHost().getPackages()) {
      modules.addAll(reactPackage.createNativeModules(reactContext));
    }
    return modules;
  }

  @Test
  public void run() throws Exception {
    List<NativeModule> modules = start();
    BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
    ShadowBluetoothLeAdvertiser advertiser = shadowOf(manager.getAdapter().getBluetoothLeAdvertiser());
    // An unset property yields one empty item, which the blank check skips, so nothing runs.
    for (String call : System.getProperty("calls", "").split(";")) {
      if (!call.isBlank()) {
        System.out.println(call.trim() + ": " + call(modules, call.trim().split("\\s+"), advertiser));
      }
    }
  }

  private static String call(List<NativeModule> modules, String[] words, ShadowBluetoothLeAdvertiser advertiser) throws Exception {
    String moduleName = words[0].split("\\.")[0];
    // With no dot, indexOf gives -1, so the method name is the whole word: "foo" looks for module
    // foo and method foo.
    String methodName = words[0].substring(words[0].indexOf('.') + 1);
    NativeModule module = modules.stream().filter(m -> m.getName().equals(moduleName)).findFirst().orElse(null);
    if (module == null) {
      return "no module " + moduleName;
    }
    // getMethods lists public methods only, inherited ones included. The first name match wins, so
    // overloads are not told apart.
    for (Method method : module.getClass().getMethods()) {
      if (method.isAnnotationPresent(ReactMethod.class) && method.getName().equals(methodName)) {
        return invoke(module, method, words, advertiser);
      }
    }
    return moduleName + " has no method " + methodName;
  }

  /** Passes the words after the call as String or int arguments, adds a Promise where the method takes one, and waits for it. */
  private static String invoke(NativeModule module, Method method, String[] words, ShadowBluetoothLeAdvertiser advertiser) throws Exception {
    Class<?>[] types = method.getParameterTypes();
    Object[] args = new Object[types.length];
    RecordedPromise promise = null;
    // i walks the parameters and word walks the call's words; a Promise uses no word. For example,
    // sendMessage(String, Promise) with words [MeshBridge.sendMessage, 0a1b] gets ["0a1b",
    // promise]. Too few words throw ArrayIndexOutOfBoundsException.
    for (int i = 0, word = 1; i < types.length; i++) {
      if (types[i] == Promise.class) {
        args[i] = promise = new RecordedPromise();
      } else {
        // Only int is parsed; every other parameter type gets the word as a String.
        args[i] = types[i] == int.class ? Integer.parseInt(words[word++]) : words[word++];
      }
    }
    // Kept for the reference check below, so only a newly recorded AdvertiseData counts as this
    // call's broadcast.
    AdvertiseData before = advertiser.getLastAdvertisingData();
    long started = SystemClock.uptimeMillis();
    method.invoke(module, args);
    // The main looper runs forward 1 ms at a time, a minute of the clock at most, until the promise settles.
    for (int ms = 0; promise != null && !promise.settled && ms < 60_000; ms++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }
    StringBuilder line = new StringBuilder();
    AdvertiseData sent = advertiser.getLastAdvertisingData();
    if (sent != before) {
      sent.getServiceData().forEach((uuid, bytes) -> line.append("broadcast ").append(uuid).append(' ').append(HexFormat.of().formatHex(bytes)).append("; "));
    }
    if (promise == null) {
      return line + "done";
    }
    // took is in simulated milliseconds, because idleFor advances SystemClock.uptimeMillis.
    long took = SystemClock.uptimeMillis() - started;
    if (!promise.settled) {
      return line + "not settled after " + took + " ms";
    }
    return line + (promise.error == null ? "resolved " + promise.value : "rejected " + promise.error.getMessage()) + " in " + took + " ms";
  }
}
