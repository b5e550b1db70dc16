/*
 * Sends hex-encoded messages from JavaScript as non-connectable Bluetooth LE advertisements that
 * carry them as service data, one message at a time. sendMessage checks for support, decodes the
 * hex and restarts advertising with the new data. The advertise callback then posts a stop
 * runnable on the main looper; that runnable ends the advertisement and resolves the pending
 * promise. The promise, the advertiser and the interval are shared by the bridge methods, the
 * callback and the runnable, and a new send resolves any promise still pending.
 */
package com.garreno.android.home.ReactModules;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.facebook.common.util.Hex;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.nio.ByteBuffer;

public class MeshModules extends ReactContextBaseJavaModule {

    private BluetoothLeAdvertiser btAdvertiser;
    private AdvertiseSettings advertiseSettings;
    private BluetoothAdapter btAdapter;
    /**
     * Only the latest sendMessage promise is kept, until the stop runnable resolves it; a send made
     * before that resolves the earlier one, whose message it replaces.
     */
    private Promise currentPromise;
    private Handler mHandler;

    private static final String TAG = "ANDROID-BEACON";

    private static final String CSR_MESH_SERVICE_ID = "0000fef1-0000-1000-8000-00805f9b34fb";
    private static final ParcelUuid CSR_MESH_SERVICE_ID_PUUID = ParcelUuid.fromString(CSR_MESH_SERVICE_ID);

    /**
     * Milliseconds. The advertise timeout reads it once, at construction, while each start
     * callback reads it again for the stop delay.
     */
    private int advertisingInterval = 1500;

    public MeshModules(ReactApplicationContext reactContext) {
        super(reactContext);

        // If there is no Bluetooth manager or adapter, btAdapter stays null and supportedInternal
        // reports false.
        BluetoothManager bluetoothManager = (BluetoothManager) reactContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            btAdapter = bluetoothManager.getAdapter();
            if (btAdapter != null) {
                btAdvertiser = btAdapter.getBluetoothLeAdvertiser();
            }
        }

        // Non-connectable, since the data is only broadcast. The timeout is fixed here, so later
        // calls to setAdvertisingInterval do not change it.
        advertiseSettings = new AdvertiseSettings.Builder()
                .setConnectable(false)
                .setTimeout(advertisingInterval)
                .build();

        // Runs the stop runnable on the application's main looper.
        mHandler = new Handler(reactContext.getApplicationContext().getMainLooper());
    }

    @Override
    public String getName() {
        return "MeshBridge";
    }

    @ReactMethod
    public void sendMessage(String message, Promise p) {
        if (currentPromise != null) {
            currentPromise.resolve(null);
        }
        currentPromise = p;
        // The promise is rejected with "Not supported" and then cleared, so a later send finds no
        // stale promise to resolve.
        if (!supportedInternal()) {
            currentPromise.reject(new Throwable("Not supported"));
            currentPromise = null;
            return;
        }
        // The hex string becomes the raw service-data bytes; for example, "0a1b" gives the two
        // bytes 0x0a and 0x1b.
        ByteBuffer messageBuffer = ByteBuffer.wrap(Hex.hexStringToByteArray(message));
        sendMessageBluetooth(messageBuffer);
    }

    @ReactMethod
    public void isSupported(Promise p) {
        p.resolve(supportedInternal());
    }

    private boolean supportedInternal() {
        // Needs both an adapter and support for LE multiple advertisement.
        return btAdapter != null && btAdapter.isMultipleAdvertisementSupported();
    }

    @ReactMethod
    public void setAdvertisingInterval(int interval) {
        // Affects only the stop delay posted by the next start callback. A stop that is already
        // posted keeps its delay.
        advertisingInterval = interval;
    }

    private void sendMessageBluetooth(ByteBuffer message) {
        // The whole message goes in as service data under the fixed service UUID. Data too large
        // for a legacy advertisement makes the start fail through onStartFailure.
        AdvertiseData dataToSend = new AdvertiseData.Builder()
                .addServiceData(CSR_MESH_SERVICE_ID_PUUID, message.array())
                .build();

        // Taken at each send, as there is none while Bluetooth is off; a message still advertising
        // stops, so that this one takes its place.
        btAdvertiser = btAdapter.getBluetoothLeAdvertiser();
        btAdvertiser.stopAdvertising(advertCallback);
        btAdvertiser.startAdvertising(advertiseSettings, dataToSend, advertCallback);
    }

    private AdvertiseCallback advertCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Log.v(TAG, "Started Advertising");

            // Stops 1 ms after the interval so the advertisement gets its full interval, e.g. 1501
            // ms for the default 1500; an earlier message's stop timer is dropped.
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.postDelayed(mTimeoutRunnable, advertisingInterval + 1);
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Log.v(TAG, "Failed Advertising:" + errorCode);

            // A failed start still schedules the stop, so the pending promise resolves with null
            // after the interval rather than being rejected.
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.postDelayed(mTimeoutRunnable, advertisingInterval + 1);
        }
    };

    private Runnable mTimeoutRunnable = new Runnable() {
        public void run() {
            Log.v(TAG, "Stopping Advertising");
            // Stops by the same callback that started the advertisement, then resolves the send's
            // promise with null and clears it, so the next send begins with no pending promise.
            btAdvertiser.stopAdvertising(advertCallback);

            currentPromise.resolve(null);
            currentPromise = null;
        }
    };
}
