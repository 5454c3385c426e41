/*
 * Replacement for the BLE helper library's PeripheralCallback (the library is served by no
 * registry): the events a Peripheral hands on, each doing nothing unless overridden.
 */
package com.eleven.app.bluetoothlehelper;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class PeripheralCallback {

	public void onConnecting(Peripheral peripheral) {
	}

	public void onConnected(Peripheral peripheral) {
	}

	public void onDisconnected(Peripheral peripheral) {
	}

	public void onServicesDiscovered(Peripheral peripheral, int status) {
	}

	public void onCharacteristicRead(Peripheral peripheral,
			BluetoothGattCharacteristic characteristic, int status) {
	}

	public void onCharacteristicWrite(Peripheral peripheral,
			BluetoothGattCharacteristic characteristic, int status) {
	}

	public void onCharacteristicChanged(Peripheral peripheral,
			BluetoothGattCharacteristic characteristic) {
	}

	public void onReadRemoteRssi(Peripheral peripheral, int rssi, int status) {
	}

	public void onDescriptorWrite(Peripheral peripheral,
			BluetoothGattDescriptor descriptor, int status) {
	}
}
