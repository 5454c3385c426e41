/*
 * Replacement for the BLE helper library's BluetoothLEService (the library is served by no
 * registry): a bound service that connects to remote devices through the Bluetooth adapter and
 * keeps a Peripheral for each address.
 */
package com.eleven.app.bluetoothlehelper;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BluetoothLEService extends Service {

	private final IBinder mBinder = new LocalBinder();
	private final Map<String, Peripheral> mPeripherals = new LinkedHashMap<String, Peripheral>();

	public class LocalBinder extends Binder {
		public BluetoothLEService getService() {
			return BluetoothLEService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Connects to the device's GATT server, reusing its peripheral while that is not disconnected. */
	public Peripheral connect(String address) {
		Peripheral peripheral = mPeripherals.get(address);
		if (peripheral == null || peripheral.getState() == Peripheral.STATE_DISCONNECTED) {
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			peripheral = new Peripheral(manager.getAdapter().getRemoteDevice(address));
			mPeripherals.put(address, peripheral);
			peripheral.connect(this);
		}
		return peripheral;
	}

	public List<Peripheral> getConnectedPeripherals() {
		List<Peripheral> connected = new ArrayList<Peripheral>();
		for (Peripheral peripheral : mPeripherals.values()) {
			if (peripheral.getState() == Peripheral.STATE_CONNECTED) {
				connected.add(peripheral);
			}
		}
		return connected;
	}
}
