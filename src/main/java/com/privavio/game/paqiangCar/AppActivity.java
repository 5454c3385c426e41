/*
 * Game activity that, when created, builds the BLE manager and the voice plug-in and starts an
 * update check for its own package id. It passes resume, the answer to the Bluetooth-enable
 * request and destruction on to the BLE manager.
 */
package com.privavio.game.paqiangCar;

import android.content.Intent;
import android.os.Bundle;

import com.bradano.game.plugin.ble.BluetoothLeManager;
import com.bradano.game.plugin.mscvoice.VoiceManager;
import com.privavio.app.appupdate.AppUpdate;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	private BluetoothLeManager mBluetoothLeManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBluetoothLeManager = new BluetoothLeManager(this);
		new VoiceManager(this);
		AppUpdate.getInstance(this).setAppID(getPackageName()).checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBluetoothLeManager.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BluetoothLeManager.REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				// RESULT_OK resumes the scan that was held while Bluetooth was off, so the game's
				// earlier startScan takes effect.
				mBluetoothLeManager.resumeScan();
			} else {
				// A refused request goes to the game through runOnGLThread, so the native callback
				// runs on the game's render thread and not on the UI thread that delivers this
				// result.
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						BluetoothLeManager.onOpenBluetoothFail();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBluetoothLeManager.unbindService();
	}
}
