/*
 * Holds no state: its constructor takes an activity and does nothing with it.
 */
package com.bradano.game.plugin.mscvoice;

import android.app.Activity;

public class ApkInstaller {

	public ApkInstaller(Activity activity) {
	}
}
