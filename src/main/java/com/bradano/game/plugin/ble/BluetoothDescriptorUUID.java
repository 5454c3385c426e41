/*
 * Holds the standard Client Characteristic Configuration descriptor UUID (0x2902) for enabling
 * notifications.
 */
package com.bradano.game.plugin.ble;

import java.util.UUID;

public class BluetoothDescriptorUUID {
	
	/** Client Characteristic Configuration GattDescriptor */
    public static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
}
