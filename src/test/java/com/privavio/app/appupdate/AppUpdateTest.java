/*
 * Robolectric tests of the update check that AppActivity starts on launch. A JDK HttpServer on a
 * free local port takes the place of the default https update URL. Each test sets the body to
 * serve, launches the activity and joins the checker thread. It then inspects the dialog, toasts,
 * DownloadManager requests and the install intent. The network is shadowed as Wi-Fi unless a test
 * switches it.
 */
package com.privavio.app.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privavio.game.paqiangCar.AppActivity;
import com.privavio.game.paqiangCar.AppTestBase;
import com.privavio.game.paqiangCar.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** The update server, served from this machine; the installed app is versionCode 1. */
public class AppUpdateTest extends AppTestBase {
	/**
	 * Never fetched; it is only compared with the URI of the DownloadManager request.
	 */
	private static final String APK = "http://127.0.0.1/paqiangCar.apk";

	private HttpServer server;
	/**
	 * Counts hits on the version endpoint, so a test can prove that no request was made.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * The body served to every request; set before each launch.
	 */
	private String answer;

	@Before
	public void serveUpdates() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the update
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The path is the update base URL, then the package id, then /apk/version, the form
		// AppInfo's endpoint takes.
		server.createContext("/api/app/" + app.getPackageName() + "/apk/version", exchange -> {
			requests.incrementAndGet();
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// AppTestBase's @Before runs first and clears the singleton, so the instance made and
		// redirected here is the same one AppActivity gets from getInstance.
		assertTrue(AppUpdate.getInstance(app).getUpdateUrl().startsWith("https://"));
		AppUpdate.getInstance(app).setUpdateUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/app/");
		onNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Makes the active network a connected one of the given type; the check makes no request on
	 * mobile data, as tested below.
	 */
	private void onNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private AppActivity launchAndCheck(int onlineVersionCode) throws InterruptedException {
		// A valid answer: code 0, the given versionCode, a name such as "2.0" for 2, and the APK
		// link.
		return launchAndCheck("{\"code\":0,\"versionCode\":" + onlineVersionCode + ",\"versionName\":\""
				+ onlineVersionCode + ".0\",\"download\":\"" + APK + "\"}");
	}

	/** Starts the app and waits for its update check, answered with this body, to end. */
	private AppActivity launchAndCheck(String body) throws InterruptedException {
		answer = body;
		AppActivity activity = launch().get();
		// The check runs on an AppUpdate.UpdateThread. Joining each one, for up to 5 s, waits for
		// the answer so that idle() can run the work it left on the main thread.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof AppUpdate.UpdateThread) {
				thread.join(5000);
			}
		}
		idle();
		return activity;
	}

	@Test
	public void newerVersionIsDownloadedAndInstalledOnOk() throws Exception {
		AppActivity activity = launchAndCheck(2);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_update_title), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.app_update_new_version), shadowOf(dialog).getMessage());
		assertEquals(app.getString(R.string.app_update_later), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// OK shows the start toast and enqueues a download of the APK link.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(app.getString(R.string.app_update_start), ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloads.query(new DownloadManager.Query());
		// Only one download is expected, so the first row holds its id.
		cursor.moveToFirst();
		long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		assertEquals(APK, shadowOf(request).getUri().toString());

		// Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with its id
		// makes the app start an ACTION_VIEW intent with the APK MIME type.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void laterEnqueuesNothing() throws Exception {
		launchAndCheck(2);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_update_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		assertFalse(dialog.isShowing());
		assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void noRequestOnMobileAndNoDialogForTheInstalledVersion() throws Exception {
		// On mobile data no request is made even though 2 is newer. Back on Wi-Fi, version 1 is
		// fetched, but it equals the installed versionCode 1, so no dialog appears.
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		launchAndCheck(2);
		assertEquals(0, requests.get());

		onNetwork(ConnectivityManager.TYPE_WIFI);
		launchAndCheck(1);
		assertEquals(1, requests.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void emptyOrBrokenAnswersLeaveLaterChecksWorking() throws Exception {
		// An empty body and truncated JSON each still count as a request. The third, valid answer
		// must still bring up a dialog, so a failed parse leaves later checks working.
		launchAndCheck("");
		launchAndCheck("{\"code\":0,");
		launchAndCheck(2);

		assertEquals(3, requests.get());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
