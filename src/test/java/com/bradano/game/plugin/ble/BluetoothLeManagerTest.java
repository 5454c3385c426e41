/*
 * Robolectric tests that drive the BLE plug-in's static API through a launched AppActivity and
 * check what it sent to the game in GameNatives.calls. Shadows of the adapter and of the GATT
 * client act as the car: scan results, discoverable services, connection notices, incoming reads
 * and notifications are fed in by hand. After that, idle() runs the main looper so that posted
 * callbacks reach the recorder. Each test starts from the state that AppTestBase resets.
 */
package com.bradano.game.plugin.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.IntentFilter;

import com.eleven.app.bluetoothlehelper.Peripheral;
import com.privavio.game.paqiangCar.AppActivity;
import com.privavio.game.paqiangCar.AppTestBase;
import com.privavio.game.paqiangCar.GameNatives;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BluetoothLeManagerTest extends AppTestBase {
	/**
	 * One address serves as both the scanned device and the connect target; SERVICE and CHARA are
	 * the 16-bit ids fff0 and fff1 written on the Bluetooth base UUID.
	 */
	private static final String CAR = "00:11:22:33:44:55";
	private static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	private static final String CHARA = "0000fff1-0000-1000-8000-00805f9b34fb";

	/**
	 * Set by connectCar and used by the later steps of the same test.
	 */
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic chara;

	/** Bluetooth off: the request to enable it is answered RESULT_OK once it is on. */
	private void enableBluetoothAfterRequest(AppActivity activity) {
		// The adapter is switched on first and the pending ACTION_REQUEST_ENABLE intent is then
		// answered with RESULT_OK, which reaches AppActivity.onActivityResult and resumes the
		// waiting scan.
		shadowOf(adapter).setEnabled(true);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null);
		idle();
	}

	@Test
	public void scanWaitsForBluetoothAndReportsNamedDevicesOnly() {
		shadowOf(adapter).setEnabled(false);
		AppActivity activity = launch().get();

		// Bluetooth is off here, so startScan asks for it to be enabled instead of scanning.
		BluetoothLeManager.startScan();
		enableBluetoothAfterRequest(activity);

		BluetoothDevice car = adapter.getRemoteDevice(CAR);
		shadowOf(car).setName("Car");
		// Two scan results arrive: the named car and a device whose name was never set. Only the
		// first reaches onLeScan, so the recorded list holds exactly one entry.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(car, -40, new byte[0]);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("66:77:88:99:AA:BB"), -40, new byte[0]);
		idle();
		assertEquals(Arrays.asList("onLeScan[" + CAR + ", Car]"), GameNatives.calls);
	}

	@Test
	public void scanAndConnectAskedBeforeTheServiceBindsRunOnceItBinds() {
		// The activity is only created, so the BLE service is not yet bound; the scan and connect
		// asked now must wait, as the empty callback list shows.
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
		BluetoothLeManager.startScan();
		BluetoothLeManager.connect(CAR);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// Resuming binds the service, and idle delivers the binding, so both held requests run:
		// one scan callback and one GATT client for the car.
		controller.start().resume();
		idle();
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		assertEquals(1, shadowOf(adapter.getRemoteDevice(CAR)).getBluetoothGatts().size());
	}

	@Test
	public void filteredScanWaitsForBluetoothAndStops() {
		shadowOf(adapter).setEnabled(false);
		AppActivity activity = launch().get();

		// A scan filtered by service UUID waits for Bluetooth in the same way as an unfiltered
		// one.
		BluetoothLeManager.startScan(new String[] {SERVICE});
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		enableBluetoothAfterRequest(activity);
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

		BluetoothLeManager.stopScan();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	/** Connects to the car, whose one service has a readable, writable, notifying characteristic. */
	private void connectCar() {
		BluetoothDevice car = adapter.getRemoteDevice(CAR);
		shadowOf(car).setName("Car");
		// connect makes one GATT client for the car; index 0 is correct only while no earlier
		// connection exists in the same test.
		BluetoothLeManager.connect(CAR);
		gatt = shadowOf(car).getBluetoothGatts().get(0);

		BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		chara = new BluetoothGattCharacteristic(UUID.fromString(CHARA),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// The client configuration descriptor gives setNotify a descriptor to write when
		// notifications are enabled.
		chara.addDescriptor(new BluetoothGattDescriptor(BluetoothDescriptorUUID.CLIENT_CHARACTERISTIC_CONFIG, 0));
		service.addCharacteristic(chara);
		shadowOf(gatt).addDiscoverableService(service);
		// notifyConnection reports the link as up, and Peripheral then calls discoverServices,
		// which finds the service added above. idle lets onConnected and onReady reach the game.
		shadowOf(gatt).notifyConnection(CAR);
		idle();
	}

	@Test
	public void connectReadyDisconnectAndReconnectOnResume() {
		ActivityController<AppActivity> controller = launch();
		assertEquals(Peripheral.STATE_DISCONNECTED, BluetoothLeManager.getState());

		connectCar();
		assertEquals(Arrays.asList("onConnected[Car, " + CAR + "]", "onReady[]"), GameNatives.calls);
		assertEquals(Peripheral.STATE_CONNECTED, BluetoothLeManager.getState());

		BluetoothLeManager.disconnect();
		idle();
		// Index 2, because the disconnect follows onConnected and onReady.
		assertEquals("onDisconnected[Car, " + CAR + "]", GameNatives.calls.get(2));
		assertEquals(Peripheral.STATE_DISCONNECTED, BluetoothLeManager.getState());

		// Pause and resume reconnect to the remembered address. The old peripheral is
		// disconnected, so the service creates a new one, and the car has a second GATT client.
		controller.pause().resume();
		assertEquals(2, shadowOf(adapter.getRemoteDevice(CAR)).getBluetoothGatts().size());
	}

	@Test
	public void readAndWriteReachTheGame() {
		launch();
		connectCar();
		// Cleared so that only the read and write callbacks remain to be compared.
		GameNatives.calls.clear();

		BluetoothLeManager.readCharacteristic(SERVICE, CHARA);
		chara.setValue(new byte[] {7});
		shadowOf(gatt).readIncomingCharacteristic(chara);
		// true asks for a write with response (WRITE_TYPE_DEFAULT in Peripheral); the status 0
		// recorded for onWrite is BluetoothGatt.GATT_SUCCESS.
		BluetoothLeManager.writeCharacteristic(SERVICE, CHARA, new byte[] {1, -1}, true);
		idle();

		// Bytes are recorded through Arrays.deepToString, so {1, -1} shows as [1, -1].
		assertEquals(Arrays.asList("onRead[" + CHARA + ", [7]]", "onWrite[" + CHARA + ", [1, -1], 0]"),
				GameNatives.calls);
		assertArrayEquals(new byte[] {1, -1}, shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void notificationsNeedAPeripheralThenReachTheGame() {
		launch();
		// No peripheral is connected yet, so the request is refused with false.
		assertFalse(BluetoothLeManager.setCharacteristicNotification(SERVICE, CHARA, true));

		connectCar();
		GameNatives.calls.clear();
		// setNotify returns false whenever setCharacteristicNotification does, so the shadow is
		// told to allow this characteristic first.
		shadowOf(gatt).allowCharacteristicNotification(chara);
		assertTrue(BluetoothLeManager.setCharacteristicNotification(SERVICE, CHARA, true));
		// The last bytes written are the enable value of the 0x2902 descriptor, written only after
		// the switch succeeds.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

		for (byte value : new byte[] {42, 43}) {
			chara.setValue(new byte[] {value});
			// Calling the GATT callback directly stands for two notifications; each one reaches
			// the game in the order it arrived.
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chara);
		}
		idle();
		assertEquals(Arrays.asList("onCharacteristicChanged[" + CHARA + ", [42]]",
				"onCharacteristicChanged[" + CHARA + ", [43]]"), GameNatives.calls);
	}

	@Test
	public void intentFilterHoldsEveryActionAndComparatorPutsHighPriorityFirst() {
		IntentFilter filter = BluetoothActions.makeGattUpdateIntentFilter();
		// Adding an action to or removing one from BluetoothActions' filter changes this count of
		// seven.
		assertEquals(7, filter.countActions());
		assertTrue(filter.hasAction(BluetoothActions.ACTION_DATA_CHANGED));

		List<CharaRequest> requests = new ArrayList<CharaRequest>();
		for (int priority : new int[] {1, 3, 2}) {
			requests.add(new CharaRequest(null, priority, CharaRequest.TYPE_WRITE));
		}
		// Sorting priorities 1, 3, 2 gives 3, 2, 1, so higher priority comes first; the null first
		// argument shows the comparator does not read it.
		Collections.sort(requests, new CharaRequest.Comparator());
		assertEquals(3, requests.get(0).priority);
		assertEquals(1, requests.get(2).priority);
	}
}
