/*
 * Replacement for the BLE helper library's Peripheral (the library is served by no registry):
 * one remote device's GATT connection over Android's BluetoothGatt API, handing each GATT event
 * on to a PeripheralCallback.
 */
package com.eleven.app.bluetoothlehelper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.bradano.game.plugin.ble.BluetoothDescriptorUUID;

import java.util.UUID;

public class Peripheral {

	private static final String TAG = Peripheral.class.getSimpleName();

	public static final int STATE_CONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_DISCONNECTED = 2;

	private final BluetoothDevice mDevice;
	private BluetoothGatt mBluetoothGatt;
	private PeripheralCallback mCallback = new PeripheralCallback();
	private int mState = STATE_DISCONNECTED;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mState = STATE_CONNECTED;
				mCallback.onConnected(Peripheral.this);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_CONNECTING) {
				mState = STATE_CONNECTING;
				mCallback.onConnecting(Peripheral.this);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mState = STATE_DISCONNECTED;
				mCallback.onDisconnected(Peripheral.this);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mCallback.onServicesDiscovered(Peripheral.this, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			mCallback.onCharacteristicRead(Peripheral.this, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			mCallback.onCharacteristicWrite(Peripheral.this, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			mCallback.onCharacteristicChanged(Peripheral.this, characteristic);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			mCallback.onReadRemoteRssi(Peripheral.this, rssi, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
			mCallback.onDescriptorWrite(Peripheral.this, descriptor, status);
		}
	};

	Peripheral(BluetoothDevice device) {
		mDevice = device;
	}

	void connect(Context context) {
		mState = STATE_CONNECTING;
		mBluetoothGatt = mDevice.connectGatt(context, false, mGattCallback);
	}

	public String getName() {
		return mDevice.getName();
	}

	public String getAddress() {
		return mDevice.getAddress();
	}

	public BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt;
	}

	public int getState() {
		return mState;
	}

	public void setCallback(PeripheralCallback callback) {
		mCallback = callback;
	}

	public void disconnect() {
		mBluetoothGatt.disconnect();
	}

	public void read(UUID service, UUID characteristic) {
		BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
		if (c != null) {
			mBluetoothGatt.readCharacteristic(c);
		}
	}

	public void write(UUID service, UUID characteristic, byte[] bytes, boolean hasCallback) {
		BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
		if (c != null) {
			c.setValue(bytes);
			c.setWriteType(hasCallback ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
					: BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mBluetoothGatt.writeCharacteristic(c);
		}
	}

	/** Switches notifications and writes the characteristic's 0x2902 descriptor to match. */
	public boolean setNotify(UUID service, UUID characteristic, boolean enabled) {
		BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
		if (c == null || !mBluetoothGatt.setCharacteristicNotification(c, enabled)) {
			return false;
		}
		BluetoothGattDescriptor descriptor =
				c.getDescriptor(BluetoothDescriptorUUID.CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
		return true;
	}

	private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
		BluetoothGattService s = mBluetoothGatt.getService(service);
		BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(characteristic);
		if (c == null) {
			Log.e(TAG, "characteristic " + characteristic + " not found in " + service);
		}
		return c;
	}
}
