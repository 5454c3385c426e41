/*
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: a plain Activity with
 * runOnGLThread. The stand-in has no GL thread; the main looper takes its place, so, as with the
 * engine's queued GL events, the Runnable runs later, in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(final Runnable pRunnable) {
		new Handler(getMainLooper()).post(pRunnable);
	}
}
