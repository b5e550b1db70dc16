/*
 * Sends hex-encoded messages from JavaScript as Bluetooth LE service data through an advertising
 * set, for API level 26 and above. The first send starts a legacy, non-connectable set; while that
 * set is still advertising, later sends only swap its data. Each start or data-set callback posts
 * a stop runnable on the main looper after the interval. That runnable stops the set and resolves
 * the pending promise. The isAdvertising flag, the current set and the promise are shared by the
 * bridge methods, the callbacks and the runnable.
 */
package com.garreno.android.home.ReactModules;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.facebook.common.util.Hex;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.O)
public class MeshModulesOreo extends ReactContextBaseJavaModule {

    private BluetoothLeAdvertiser btAdvertiser;
    private AdvertisingSetParameters advertisingSetParameters;
    private BluetoothAdapter btAdapter;
    /**
     * Promise of the latest send. Either the stop runnable or the next send resolves it.
     */
    private Promise currentPromise;
    private Handler mHandler;

    /**
     * Set handed back by the start or data callback. Sends reuse it for as long as isAdvertising
     * is true.
     */
    private AdvertisingSet currentAdvertisingSet;

    private static final String TAG = "ANDROID-BEACON-OREO";
    /**
     * True from a successful set start or data change until the timeout or stop callback; decides
     * between starting a set and updating one.
     */
    private boolean isAdvertising = false;

    private static final String CSR_MESH_SERVICE_ID = "0000fef1-0000-1000-8000-00805f9b34fb";
    private static final ParcelUuid CSR_MESH_SERVICE_ID_PUUID = ParcelUuid.fromString(CSR_MESH_SERVICE_ID);

    /**
     * Milliseconds, used only for the stop delay. The set parameters use the fixed INTERVAL_HIGH
     * setting instead.
     */
    private int advertisingInterval = 1500;

    public MeshModulesOreo(ReactApplicationContext reactContext) {
        super(reactContext);

        BluetoothManager bluetoothManager = (BluetoothManager) reactContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // Built once here. Legacy mode and non-connectable advertising suit a plain broadcast of
        // the data.
        advertisingSetParameters = new AdvertisingSetParameters.Builder()
                .setLegacyMode(true)
                .setConnectable(false)
                .setInterval(AdvertisingSetParameters.INTERVAL_HIGH)
                .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_MEDIUM)
                .build();

        if (bluetoothManager != null) {
            btAdapter = bluetoothManager.getAdapter();
            if (btAdapter != null) {
                btAdvertiser = btAdapter.getBluetoothLeAdvertiser();
            }
        }

        // Runs the stop runnable on the application's main looper.
        mHandler = new Handler(reactContext.getApplicationContext().getMainLooper());
    }

    @Override
    public String getName() {
        return "MeshBridge";
    }

    @ReactMethod
    public void sendMessage(String message, Promise p) {
        // A message still advertising is replaced by this one, and its promise resolves.
        if (currentPromise != null) {
            currentPromise.resolve(null);
        }
        currentPromise = p;
        // The promise is rejected and cleared, so the next send starts without a stale promise.
        if (!supportedInternal()) {
            currentPromise.reject(new Throwable("Not supported"));
            currentPromise = null;
            return;
        }

        // The hex string becomes the raw service-data bytes; for example, "0a1b" gives 0x0a and
        // 0x1b.
        ByteBuffer messageBuffer = ByteBuffer.wrap(Hex.hexStringToByteArray(message));

        AdvertiseData dataToSend = new AdvertiseData.Builder()
                .addServiceData(CSR_MESH_SERVICE_ID_PUUID, messageBuffer.array())
                .build();

        // With no set running, this starts one, and the start callback stores it. Otherwise only
        // the data changes on the running set.
        if (!isAdvertising) {
            // Taken at each start, as there is none while Bluetooth is off.
            btAdvertiser = btAdapter.getBluetoothLeAdvertiser();
            // The nulls mean no scan response, no periodic parameters and no periodic data. The
            // callback reports both the outcome and the set.
            btAdvertiser.startAdvertisingSet( advertisingSetParameters
                    , dataToSend
                    , null
                    , null
                    , null
                    , callback
            );
        }
        else {
            currentAdvertisingSet.setAdvertisingData(dataToSend);
        }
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
        // Affects only the stop delay posted by the next callback.
        advertisingInterval = interval;
    }

    private AdvertisingSetCallback callback = new AdvertisingSetCallback() {
        @Override
        public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
            Log.i(TAG, "onAdvertisingSetStarted(): txPower:" + txPower + " , status: " + status);
            // A set that failed to start is null, and the next send starts another.
            isAdvertising = status == ADVERTISE_SUCCESS;
            currentAdvertisingSet = advertisingSet;
            // Any earlier stop timer is dropped, so only this delay ends the promise, e.g. 1501 ms
            // for the default 1500. A failed start schedules it too, so its promise resolves
            // instead of being rejected.
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.postDelayed(mTimeoutRunnable, advertisingInterval + 1);
        }

        @Override
        public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
            Log.i(TAG, "onAdvertisingDataSet() :status:" + status);
            // Fires after setAdvertisingData, so a data swap also gets a stop timer, in place of the
            // earlier message's.
            isAdvertising = true;
            currentAdvertisingSet = advertisingSet;
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.postDelayed(mTimeoutRunnable, advertisingInterval + 1);
        }

        @Override
        public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
            Log.i(TAG, "onScanResponseDataSet(): status:" + status);
        }

        @Override
        public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
            Log.i(TAG, "onAdvertisingSetStopped():");
            // Cleared so that the next send starts a new set instead of updating this one.
            isAdvertising = false;
        }

    };

    private Runnable mTimeoutRunnable = new Runnable() {
        public void run() {
            Log.v(TAG, "Finishing message sending promise");
            // Cleared before the stop, so a send that arrives before onAdvertisingSetStopped
            // starts a new set.
            isAdvertising = false;
            btAdvertiser.stopAdvertisingSet(callback);
            currentPromise.resolve(null);
            currentPromise = null;
        }
    };
}
