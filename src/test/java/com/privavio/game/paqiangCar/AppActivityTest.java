/*
 * Robolectric tests of AppActivity's lifecycle. Launch binds the BLE service and destroy unbinds
 * it. A phone without the BLE feature gets a toast and the activity finishes. A refused
 * Bluetooth-enable request reaches the game as onOpenBluetoothFail.
 */
package com.privavio.game.paqiangCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bradano.game.plugin.ble.BluetoothLeManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AppActivityTest extends AppTestBase {

	@Test
	public void startBindsTheBleServiceAndUnbindsOnDestroy() {
		ActivityController<AppActivity> controller = launch();

		// Exactly one binding exists after launch, and destroy releases that same one.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertFalse(controller.get().isFinishing());
		controller.destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void phoneWithoutBleShowsToastAndFinishes() {
		// This overrides the base class, which switches the BLE feature on before every test.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);

		AppActivity activity = launch().get();

		assertEquals(app.getString(com.bradano.game.plugin.ble.R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedEnableRequestReachesTheGame() {
		shadowOf(adapter).setEnabled(false);
		AppActivity activity = launch().get();

		BluetoothLeManager.startScan();
		// Bluetooth is off, so startScan asks the system to enable it; answering RESULT_CANCELED
		// takes the else branch of onActivityResult.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		// The failure is posted through runOnGLThread, so it is recorded only after the looper
		// runs.
		idle();

		assertEquals(Arrays.asList("onOpenBluetoothFail[]"), GameNatives.calls);
	}
}
