/*
 * Base class for the Robolectric tests. Before each test it clears the static fields of the BLE,
 * voice and update plug-ins through reflection and empties GameNatives.calls, so no state carries
 * over from an earlier test in the same JVM. It then turns on the BLE feature and the adapter, and
 * gives the app a real BluetoothLEService binder for bindService. launch() sets up AppActivity;
 * idle() runs the main looper after later steps.
 */
package com.privavio.game.paqiangCar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bradano.game.plugin.ble.BluetoothLeManager;
import com.bradano.game.plugin.mscvoice.VoiceManager;
import com.eleven.app.bluetoothlehelper.BluetoothLEService;
import com.privavio.app.appupdate.AppUpdate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts from a fresh game: the plug-ins' static state cleared, the phone with BLE, Bluetooth on
 * and the BLE service bindable as Android would bind it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected BluetoothAdapter adapter;

	@Before
	public void freshGame() {
		// The fields are named by string, so renaming one of them in a plug-in makes
		// setStaticField fail here.
		for (String field : new String[] {"mBluetoothLeService", "mPeripheral", "mDeviceAddress"}) {
			ReflectionHelpers.setStaticField(BluetoothLeManager.class, field, null);
		}
		ReflectionHelpers.setStaticField(BluetoothLeManager.class, "mIsScan", false);
		ReflectionHelpers.setStaticField(BluetoothLeManager.class, "mIsScanWithUUIDs", false);
		ReflectionHelpers.setStaticField(VoiceManager.class, "mCloudGrammarId", null);
		ReflectionHelpers.setStaticField(VoiceManager.class, "mCloudGrammar", null);
		// Clearing the singleton makes each test's first getInstance build a fresh instance with
		// the default update URL.
		ReflectionHelpers.setStaticField(AppUpdate.class, "mInstance", null);
		GameNatives.calls.clear();

		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// The service is created once, and its LocalBinder is returned for any bindService to this
		// component, so the plug-in talks to this instance.
		BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLEService.class), service.onBind(new Intent()));
	}

	protected ActivityController<AppActivity> launch() {
		// setup() runs create, start, resume and visible; idle then delivers the service
		// connection and other posted work.
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		idle();
		return controller;
	}

	protected static void idle() {
		// Runs every task queued on the main looper, which lets the plug-ins' posted callbacks
		// reach GameNatives before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
