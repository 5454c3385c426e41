/*
 * Bridges Android Bluetooth LE to the game's native code through static state that every method
 * shares. The constructor checks that the device supports BLE and stores the activity and adapter,
 * so it must run before any static method. bindService binds a BLE service, and its connection
 * callback stores the service, then starts any connect or scan that was asked for earlier. Calls
 * from native code (connect, scan, read, write, notify) act on the single stored peripheral. Scan
 * and peripheral callbacks arrive off the GL thread, so each result is posted there with
 * runOnGLThread and handed to a native method.
 */
package com.bradano.game.plugin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.eleven.app.bluetoothlehelper.BluetoothLEService;
import com.eleven.app.bluetoothlehelper.OTAUpdate;
import com.eleven.app.bluetoothlehelper.Peripheral;
import com.eleven.app.bluetoothlehelper.PeripheralCallback;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BluetoothLeManager {

	public static String TAG = BluetoothLeManager.class.getSimpleName();

	private static Cocos2dxActivity mContext = null;
	private static BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Request code passed to startActivityForResult each time the user is asked to turn Bluetooth
	 * on.
	 */
	public static int REQUEST_ENABLE_BT = 1;

	/**
	 * Last address given to connect; onResume and onServiceConnected reuse it to connect again
	 * later.
	 */
	private static String mDeviceAddress = null;
	private static BluetoothLEService mBluetoothLeService = null;
	private static Peripheral mPeripheral = null;
	/**
	 * True while a plain scan is waiting for Bluetooth to be enabled or for the service to bind;
	 * while it is set, further startScan calls do nothing.
	 */
	private static boolean mIsScan = false;
	/**
	 * Same pending flag for a UUID-filtered scan, whose filter strings are kept in mUUIDs so
	 * resumeScan can replay it.
	 */
	private static boolean mIsScanWithUUIDs = false;
	private static String[] mUUIDs;

	public BluetoothLeManager(Cocos2dxActivity activity) {
		mContext = activity;
		// 检查手机是否支持低功耗蓝牙功能
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

			Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			// finish only schedules the activity to close, so the constructor still goes on to
			// fetch the adapter.
			mContext.finish();
		}
		// 通过BluetoothManager获取BluetoothAdapter
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 检查设备是否支持蓝牙
		if (mBluetoothAdapter == null) {
			Toast.makeText(mContext, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			mContext.finish();
		}
	}

	// Code to manage Service lifecycle.
	private static final ServiceConnection mServiceConnection = new ServiceConnection() {

		// Takes the service from its local binder. If the service already holds connected
		// peripherals, the first one is adopted and given this class's callback. Otherwise a
		// connect queued in mDeviceAddress runs now. Finally a deferred plain scan is replayed.
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			mBluetoothLeService = ((BluetoothLEService.LocalBinder) service)
					.getService();

			if (mBluetoothLeService.getConnectedPeripherals().size() > 0) {
				mPeripheral = mBluetoothLeService.getConnectedPeripherals().get(0);
				mPeripheral.setCallback(mPeripheralCallback);
			} else if (mDeviceAddress != null && mBluetoothAdapter.isEnabled()) {
				// A connect asked for before the service was bound runs now.
				connect(mDeviceAddress);
			}

			// The flag is cleared before calling startScan, because startScan ignores calls while
			// mIsScan is true.
			if (mIsScan) {
                mIsScan = false;
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        startScan();
                    }
                });
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "onServiceDisconnected");
			// With the service null again, connect and startScan go back to deferring their work.
			mBluetoothLeService = null;
		}
	};

	/**
	 * Native entry points; every call from this class is made on the GL thread through
	 * runOnGLThread.
	 */
	public static native void onLeScan(String address, String name);

	public static native void onConnected(String name, String address);

	public static native void onDisconnected(String name, String address);

	public static native void onReady();

	public static native void onServicesDiscovered(boolean success, String address);

	public static native void onRead(String uuid, byte[] bytes);

	public static native void onWrite(String uuid, byte[] bytes, int status);

	public static native void onCharacteristicChanged(String uuid, byte[] bytes);

	public static native void onCharacteristicsDiscovered(boolean success,
			String address);

	public static native void onOpenBluetoothFail();

	// 扫描结果回调
	private static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Results from devices that report no name are dropped; each named result is posted to the
		// GL thread as an address and name pair.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.d(TAG, "discover device: " + device.getName());
			if (device.getName() != null) {
				mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// 扫描结果通知
						BluetoothLeManager.onLeScan(device.getAddress(), device.getName());
					}
				});
			}
		}
	};

	// 连接回调
	private static PeripheralCallback mPeripheralCallback = new PeripheralCallback() {
		// Each peripheral event calls the library's own handler first, then posts name and address
		// to native code.
		@Override
		public void onConnected(final Peripheral peripheral) {
			super.onConnected(peripheral);
			Log.d(TAG, "onConnected to " + peripheral.getName());

			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					BluetoothLeManager.onConnected(peripheral.getName(), peripheral.getAddress());
				}
			});
		}
		@Override
		public void onDisconnected(final Peripheral peripheral) {
			super.onDisconnected(peripheral);
			Log.d(TAG, "onDisconnected from " + peripheral.getName());

			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					BluetoothLeManager.onDisconnected(peripheral.getName(), peripheral.getAddress());
				}
			});
		}

		@Override
		public void onConnecting(Peripheral peripheral) {
			super.onConnecting(peripheral);
		}

		// Logs each discovered service and each of its characteristics before passing the result
		// on.
		@Override
		public void onServicesDiscovered(final Peripheral peripheral, int status) {
			super.onServicesDiscovered(peripheral, status);
			Log.d(TAG, "onServicesDiscovered from " + peripheral.getName());
			List<BluetoothGattService> services = peripheral.getBluetoothGatt()
					.getServices();
			for (BluetoothGattService service : services) {
				Log.d(TAG, "service uuid: " + service.getUuid().toString());
				List<BluetoothGattCharacteristic> characteristicList = service
						.getCharacteristics();
				for (BluetoothGattCharacteristic c : characteristicList) {
					Log.d(TAG, "characteristic in service " + service.getUuid().toString()
							+ " uuid: " + c.getUuid().toString());
				}
			}

			// OTAUpdate gets the discovery result; onReady is posted to the game only on success.
			OTAUpdate.getInstance(mContext).onServicesDiscovered(peripheral, status);
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					BluetoothLeManager.onReady();
				}
			});

		}

		// OTAUpdate sees the read first; the value is then copied into a local so that the posted
		// runnable delivers this read's bytes.
		@Override
		public void onCharacteristicRead(final Peripheral peripheral,
				final BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(peripheral, characteristic, status);
			Log.d(TAG, "onCharacteristicRead from " + peripheral.getName());
			Log.d(TAG, "data: " + Arrays.toString(characteristic.getValue()));

			OTAUpdate.getInstance(mContext).onCharacteristicRead(
					peripheral, characteristic, status);
			final byte[] value = characteristic.getValue();
			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					BluetoothLeManager.onRead(characteristic.getUuid().toString(), value);
				}
			});
		}

		// The GATT status is passed unchanged to native code; unlike reads, writes are not
		// forwarded to OTAUpdate.
		@Override
		public void onCharacteristicWrite(final Peripheral peripheral,
				final BluetoothGattCharacteristic characteristic, final int status) {
			super.onCharacteristicWrite(peripheral, characteristic, status);
			Log.d(TAG, "onCharacteristicWrite from " + peripheral.getName());

			final byte[] value = characteristic.getValue();
			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					BluetoothLeManager.onWrite(characteristic.getUuid().toString(),
							value, status);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(final Peripheral peripheral,
				final BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(peripheral, characteristic);
			Log.d(TAG, "onCharacteristicChanged from " + peripheral.getName());
			// The characteristic's value is taken now: a later notification replaces it.
			final byte[] value = characteristic.getValue();
			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					BluetoothLeManager.onCharacteristicChanged(characteristic.getUuid().toString(),
							value);
				}
			});
		}

		// RSSI and descriptor-write results only reach the library's base handler and are never
		// forwarded to native code.
		@Override
		public void onReadRemoteRssi(Peripheral peripheral, int rssi, int status) {
			super.onReadRemoteRssi(peripheral, rssi, status);
		}

		@Override
		public void onDescriptorWrite(Peripheral peripheral,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(peripheral, descriptor, status);
		}
	};

	/**
	 * Binds the service when it is not bound, when Bluetooth is off, or when no address is stored;
	 * binding triggers onServiceConnected, which handles a pending connect or scan. Otherwise it
	 * connects to the stored address directly.
	 */
	public void onResume() {
		if (mBluetoothLeService == null || !mBluetoothAdapter.isEnabled()
				|| mDeviceAddress == null) {
			bindService();
		} else {
			// reconnect
			mPeripheral = mBluetoothLeService.connect(mDeviceAddress);
			mPeripheral.setCallback(mPeripheralCallback);
			Log.d(TAG, "Connect request result = " + (mPeripheral == null));
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not already running; the boolean result is only
	 * logged.
	 */
	public void bindService() {
		Intent gattServiceIntent = new Intent(mContext, BluetoothLEService.class);
		boolean ret = mContext.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		Log.d(TAG, "bindService return " + ret);
	}

	/**
	 * Undoes a bind made through the same shared mServiceConnection.
	 */
	public void unbindService() {
		mContext.unbindService(mServiceConnection);
	}

	public static void connect(String addr) {
		Log.d(TAG, "connect address: " + addr);
		// Stored before the enable check so onResume can connect to this address once Bluetooth is
		// on, or onServiceConnected once the service is bound.
		mDeviceAddress = addr;

		// With Bluetooth off, the user is asked to enable it and the connect is left to onResume.
		// With the service still unbound, it is left to onServiceConnected instead. Only when both
		// are ready does it connect here.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mContext.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else if (mBluetoothLeService != null) {
			mPeripheral = mBluetoothLeService.connect(mDeviceAddress);
			mPeripheral.setCallback(mPeripheralCallback);
		}
	}

	/**
	 * Leaves mPeripheral set, so getState keeps asking this peripheral for its state after the
	 * disconnect.
	 */
	public static void disconnect() {
		Log.d(TAG, "disconnect");
		if (mPeripheral != null) {
			mPeripheral.disconnect();
		}
	}

	/**
	 * Each UUID string is parsed by UUID.fromString, which throws IllegalArgumentException on a
	 * malformed value; with no peripheral the call does nothing.
	 */
	public static void readCharacteristic(String serviceUUID, String charaUUID) {
		if (checkPeripheral()) {
			mPeripheral.read(UUID.fromString(serviceUUID), UUID.fromString(charaUUID));
		}
	}

	public static void writeCharacteristic(String serviceUUID, String charaUUID,
			byte[] bytes, boolean hasCallback) {
		Log.d(TAG, "writeCharacteristic ");
		// Bytes are logged as unsigned values, so a byte of -1 is shown as 255.
		for (int i = 0; i < bytes.length; i++) {
			Log.d(TAG, "data[" + i + "] = " + (bytes[i] & 0xff));
		}

		if (BluetoothLeManager.checkPeripheral()) {
			mPeripheral.write(UUID.fromString(serviceUUID), UUID.fromString(charaUUID),
					bytes, hasCallback);
		}
	}

	/**
	 * Handles three cases. With Bluetooth off, it sets the pending flag and asks the user to
	 * enable it. With the service unbound, it only sets the flag for onServiceConnected. Otherwise
	 * it starts an unfiltered scan on the UI thread.
	 */
	public static void startScan() {
		Log.d(TAG, "scanning");
		if (!mIsScan) {
			if(!mBluetoothAdapter.isEnabled()){
				mIsScan = true;
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mContext.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else if (mBluetoothLeService == null) {
				mIsScan = true;
			}else{
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						mBluetoothAdapter.startLeScan(mLeScanCallback);
					}
				});
			}
		}

	}

	/**
	 * Guarded by isDiscovering rather than by the pending flags, and, unlike startScan, it does
	 * not wait for the service to bind.
	 */
	public static void startScan(String[] serviceUUIDs) {
		Log.d(TAG, "scanning serviceUUIDs");
		if (!mBluetoothAdapter.isDiscovering()) {
			// mUUIDs is stored before parsing so that resumeScan can replay the same filter.
			mUUIDs = serviceUUIDs;
			UUID[] uuids = new UUID[serviceUUIDs.length];
			for (int i = 0; i < serviceUUIDs.length; i++) {
				Log.d(TAG, "service uuid: " + serviceUUIDs[i]);
				uuids[i] = UUID.fromString(serviceUUIDs[i]);
			}

			if (!mBluetoothAdapter.isEnabled()) {
				mIsScanWithUUIDs = true;
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mContext.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				mBluetoothAdapter.startLeScan(uuids, mLeScanCallback);
			}
		}
	}

	/**
	 * Replays any deferred scans, clearing each flag first. If Bluetooth is still off, each
	 * restart sets its flag again and asks the user once more.
	 */
	public void resumeScan() {
		if (mIsScan) {
			mIsScan = false;
			Log.d(TAG, "恢复搜索");
			startScan();
		}
		if (mIsScanWithUUIDs) {
			Log.d(TAG, "恢复搜索");
			mIsScanWithUUIDs = false;
			startScan(mUUIDs);
		}
	}

	/**
	 * Both scan variants use mLeScanCallback, so this single stop call ends either kind.
	 */
	public static void stopScan() {
		Log.d(TAG, "stop scan");
		// Clearing the flags stops a pending scan from starting later.
		mIsScan = false;
		mIsScanWithUUIDs = false;
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/**
	 * Returns the library's result, or false without touching Bluetooth when there is no
	 * peripheral.
	 */
	public static boolean setCharacteristicNotification(String serviceUUID,
			String charaUUID, boolean enabled) {
		if (checkPeripheral()) {
			return mPeripheral.setNotify(UUID.fromString(serviceUUID),
					UUID.fromString(charaUUID), enabled);
		}
		return false;
	}

	public static int getState() {
		// With no peripheral this returns STATE_DISCONNECTED without asking the library.
		return mPeripheral != null ? mPeripheral.getState()
				: Peripheral.STATE_DISCONNECTED;
	}

	/**
	 * Shared guard for the read, write and notify calls: logs an error and returns false when no
	 * peripheral is stored.
	 */
	public static boolean checkPeripheral() {
		if (mPeripheral == null) {
			Log.e(TAG, "peripheral is null");
			return false;
		}
		return true;
	}
}
