/*
 * Collects the intent action names and extra keys used to pass GATT events around the app as
 * broadcasts, and builds one IntentFilter that matches every event action. Receivers register with
 * that filter and read the event data back from the intent through the EXTRA_ keys.
 */
package com.bradano.game.plugin.ble;

import android.content.IntentFilter;

public class BluetoothActions {
	
	  /**
	   * Action names are plain strings under the package prefix, so the filter below matches them
	   * only by exact string equality.
	   */
	  public static final String ACTION_GATT_SCAN= "com.bradano.game.plugin.ble.ACTION_GATT_SCAN";
	  public static final String ACTION_GATT_CONNECTED = "com.bradano.game.plugin.ble.ACTION_GATT_CONNECTED";
	  public static final String ACTION_GATT_DISCONNECTED = "com.bradano.game.plugin.ble.ACTION_GATT_DISCONNECTED";
	  public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.bradano.game.plugin.ble.ACTION_GATT_SERVICES_DISCOVERED";
	  public static final String ACTION_DATA_READED = "com.bradano.game.plugin.ble.ACTION_DATA_READED";
	  public static final String ACTION_DATA_WRITED = "com.bradano.game.plugin.ble.ACTION_DATA_WRITED";
	  public static final String ACTION_DATA_CHANGED = "com.bradano.game.plugin.ble.ACTION_DATA_CHANGED";

	  /**
	   * Extra keys are never added to the filter, because an IntentFilter matches actions, not
	   * extras; they only name fields inside an intent that matched.
	   */
	  public static final String EXTRA_DATA = "com.bradano.game.plugin.ble.EXTRA_DATA";
	  public static final String EXTRA_BYTES = "com.bradano.game.plugin.ble.EXTRA_BYTES";

	  public static final String EXTRA_UUID = "com.bradano.game.plugin.ble.EXTRA_UUID";
	  public static final String EXTRA_STATUS = "com.bradano.game.plugin.ble.EXTRA_STATUS";
	  public static final String EXTRA_DEVICE_ADDR = "com.bradano.game.plugin.ble.EXTRA_DEVICE_ADDR";
	  public static final String EXTRA_DEVICE_NAME = "com.bradano.game.plugin.ble.EXTRA_DEVICE_NAME";

	  /**
	   * Builds a fresh filter on every call, holding all seven ACTION_ constants and nothing else,
	   * so adding a new action constant also needs a line here.
	   */
	  public static IntentFilter makeGattUpdateIntentFilter() {
			final IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction(ACTION_GATT_SCAN);
		    intentFilter.addAction(ACTION_GATT_CONNECTED);
		    intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		    intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		    intentFilter.addAction(ACTION_DATA_READED);
		    intentFilter.addAction(ACTION_DATA_WRITED);
		    intentFilter.addAction(ACTION_DATA_CHANGED);
			return intentFilter;
		}

}
