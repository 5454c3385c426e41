/*
 * Stand-in for the BLE helper library's OTAUpdate. Updating the car's firmware belongs to the
 * device and is not rebuilt here: this only logs the events it is handed.
 */
package com.eleven.app.bluetoothlehelper;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

public class OTAUpdate {

	private static final String TAG = OTAUpdate.class.getSimpleName();
	private static OTAUpdate mInstance;

	public static OTAUpdate getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OTAUpdate();
		}
		return mInstance;
	}

	public void onServicesDiscovered(Peripheral peripheral, int status) {
		Log.d(TAG, "services discovered on " + peripheral.getAddress() + " status " + status);
	}

	public void onCharacteristicRead(Peripheral peripheral,
			BluetoothGattCharacteristic characteristic, int status) {
		Log.d(TAG, "read " + characteristic.getUuid() + " from " + peripheral.getAddress()
				+ " status " + status);
	}
}
