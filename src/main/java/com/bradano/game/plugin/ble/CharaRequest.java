/*
 * Wraps a GATT characteristic with a priority and a read-or-write type; the nested comparator
 * orders requests so that higher priorities come first.
 */
package com.bradano.game.plugin.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class CharaRequest {
	public BluetoothGattCharacteristic characteristic = null;
	public int priority = 0;
	public int type = TYPE_READ;

	public static final int TYPE_READ = 0;
	public static final int TYPE_WRITE = 1;

	/**
	 * Leaves priority at 0 and the type at TYPE_READ.
	 */
	public CharaRequest(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public CharaRequest(BluetoothGattCharacteristic characteristic, int priority, int type) {
		this.characteristic = characteristic;
		this.priority = priority;
		this.type = type;
	}

	/**
	 * Returns -1 only when c1's priority is strictly higher, and 1 otherwise; for example,
	 * priorities 5 and 2 give -1, while 2 and 5 give 1.
	 */
	public static class Comparator implements java.util.Comparator<CharaRequest> {

		@Override
		public int compare(CharaRequest c1, CharaRequest c2) {
			if (c1.priority > c2.priority) {
				return -1;
			}
			return 1;
		}
	}
}
