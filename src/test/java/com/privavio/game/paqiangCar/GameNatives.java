/*
 * Robolectric shadows for the plug-ins' native callbacks. Ble and Voice replace static methods of
 * BluetoothLeManager and VoiceManager, so each call is added as a string to the shared calls list
 * instead of reaching the game. Tests compare that list in order and clear it between phases.
 */
package com.privavio.game.paqiangCar;

import com.bradano.game.plugin.ble.BluetoothLeManager;
import com.bradano.game.plugin.mscvoice.VoiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's C++ side: records each native call that the plug-ins make, in order. */
public class GameNatives {
	/**
	 * Static and shared across all tests; AppTestBase clears it before each one.
	 */
	public static final List<String> calls = new ArrayList<String>();

	/**
	 * Arrays.deepToString prints byte arrays by content, so onRead("x", {7}) records "onRead[x,
	 * [7]]", and a call with no arguments gives "onReady[]".
	 */
	static void record(String name, Object... args) {
		calls.add(name + Arrays.deepToString(args));
	}

	@Implements(BluetoothLeManager.class)
	public static class Ble {
		/**
		 * Each signature must match the shadowed method exactly. onLeScan takes address then name
		 * while onConnected takes name then address, and each records its arguments in its own
		 * order.
		 */
		@Implementation
		public static void onLeScan(String address, String name) {
			record("onLeScan", address, name);
		}

		@Implementation
		public static void onConnected(String name, String address) {
			record("onConnected", name, address);
		}

		@Implementation
		public static void onDisconnected(String name, String address) {
			record("onDisconnected", name, address);
		}

		@Implementation
		public static void onReady() {
			record("onReady");
		}

		@Implementation
		public static void onRead(String uuid, byte[] bytes) {
			record("onRead", uuid, bytes);
		}

		@Implementation
		public static void onWrite(String uuid, byte[] bytes, int status) {
			record("onWrite", uuid, bytes, status);
		}

		@Implementation
		public static void onCharacteristicChanged(String uuid, byte[] bytes) {
			record("onCharacteristicChanged", uuid, bytes);
		}

		@Implementation
		public static void onOpenBluetoothFail() {
			record("onOpenBluetoothFail");
		}
	}

	@Implements(VoiceManager.class)
	public static class Voice {
		@Implementation
		public static void onError(int status) {
			record("onError", status);
		}

		@Implementation
		public static void onClientStatusChange(int status, String results) {
			record("onClientStatusChange", status, results);
		}
	}
}
