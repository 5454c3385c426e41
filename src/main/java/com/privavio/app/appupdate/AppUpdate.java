/*
 * Checks a server for a newer APK of the host app, asks the user, downloads it with
 * DownloadManager and opens the system installer. One shared instance from getInstance needs
 * setAppID before checkUpdate. checkUpdate reads the installed version and deletes a cached
 * download once that version is installed, then starts at most one UpdateThread, guarded by
 * mUpdating. The thread fetches version JSON into AppInfo and posts a dialog to the main thread.
 * Accepting reuses a saved APK or enqueues a new download, and mDownloadReceiver installs it on
 * completion. The download id and its version code persist in SharedPreferences across runs.
 */
package com.privavio.app.appupdate;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AppUpdate {
  private static final String PREF_DOWNLOAD_ID = "pref_download_id";
  /**
   * Holds the online version code of the most recently enqueued download, despite the key text.
   */
  private static final String PREF_ONLINE_VERSION_CODE = "pref_prev_version_code";

  private static final String TAG = AppUpdate.class.getSimpleName();
  private static final String DEFAULT_UPDATE_URL = "https://updates.example/api/app/";

  /**
   * Shared instance; getInstance creates it on the first call.
   */
  private static AppUpdate mInstance;
  private Context mContext;

  private String mUpdateUrl = DEFAULT_UPDATE_URL;

  private String mAppID;
  private String mAppName;
  private int mVersionCode;
  private String mVersionName;
  /**
   * Stays true while a check, dialog or download is in progress so checkUpdate won't start a
   * second thread; it is cleared on each early exit, on "later" and on download completion.
   */
  private boolean mUpdating;

  private DownloadManager mDownloadManager;
  private Handler mHandler;

  // 缓存下载请求
  private long mDownloadId;

  private AppUpdate() {

  }

  /**
   * Looks up a string resource by name in the host app's package at runtime. An unknown name gives
   * id 0, and getString then throws Resources.NotFoundException.
   */
  private String getString(String key) {
    int id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
    return mContext.getResources().getString(id);
  }

  /**
   * Each call replaces the context, so dialogs, toasts and preferences use the most recent
   * caller's context.
   */
  public static AppUpdate getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new AppUpdate();
    }

    mInstance.setContext(context);

    return mInstance;
  }

  public Context getContext() {
    return mContext;
  }

  /**
   * The DownloadManager and the main-thread handler are rebuilt from each new context.
   */
  public void setContext(Context context) {
    mContext = context;
    // Get the DownloadManager instance
    mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    mHandler = new Handler(mContext.getMainLooper());
  }

  public String getAppID() {
    return mAppID;
  }

  /**
   * Returns the shared instance so calls can be chained, for example
   * getInstance(ctx).setAppID(id).checkUpdate().
   */
  public AppUpdate setAppID(String appID) {
    mAppID = appID;

    return mInstance;
  }

  public void checkUpdate() {
    Log.d(TAG, "开始检查App更新");

    if (mAppID == null) {
      Log.e(TAG, "请先设置AppID");
      return;
    }

    // Checks run only on Wi-Fi; on mobile data or with no network the method returns without
    // contacting the server.
    if (!isWifi()) {
      Log.e(TAG, "移动网络");
      return;
    }

    // 获取当前版本信息
    PackageManager pkgManager = mContext.getPackageManager();
    try {
      PackageInfo packageInfo = pkgManager.getPackageInfo(mContext.getPackageName(), 0);
      mVersionCode = packageInfo.versionCode;
      mVersionName = packageInfo.versionName;
      mAppName = packageInfo.applicationInfo.loadLabel(pkgManager).toString();

      Log.d(TAG, "current versionCode " + mVersionCode);
      Log.d(TAG, "current versionName " + mVersionName);

      // -1 means no download was ever recorded.
      int preOnlineVersionCode = getSharedPreferences().getInt(PREF_ONLINE_VERSION_CODE, -1);

      Log.d(TAG, "preOnlineVersionCode " + preOnlineVersionCode);

      // 上次下载的版本号和当前版本号相等，说明已经安装了
      if (preOnlineVersionCode == mVersionCode) {
        // 判断安装包是否存在
        Uri uri = checkIfAlreadyExist();

        // Example: saved code 12 and installed code 12 means the downloaded APK was installed, so
        // DownloadManager removes its file. The saved preferences are kept.
        if (uri != null) {
          // 删除缓存文件
          deleteApk(getSharedPreferences().getLong(PREF_DOWNLOAD_ID, -1));
        }
      }

    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "package info not found");
      return;
    }


    // 开启线程
    synchronized (this) {
      if (!mUpdating) {
        mUpdating = true;
        new UpdateThread().start();
      }
    }

  }

  public String getUpdateUrl() {
    return mUpdateUrl;
  }

  public void setUpdateUrl(String updateUrl) {
    this.mUpdateUrl = updateUrl;
  }

  private boolean isWifi() {
    ConnectivityManager connectionManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connectionManager.getActiveNetworkInfo();

    // getActiveNetworkInfo returns null with no active network, which counts as not Wi-Fi.
    return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  private SharedPreferences getSharedPreferences() {
    return mContext.getSharedPreferences("HNAppUpdate", Context.MODE_PRIVATE);
  }

  private SharedPreferences.Editor getSharedPreferencesEditor() {
    return getSharedPreferences().edit();
  }

  class UpdateThread extends Thread {

    private Gson mGson = new Gson();
    private AppInfo mOnlineAppInfo;

    public UpdateThread() {
    }

    @Override
    public void run() {
      getOnlineVersion();

      if (mOnlineAppInfo == null) {
        mUpdating = false;
        return;
      }

      // A nonzero code from the server counts as no usable answer.
      if (mOnlineAppInfo.getCode() != 0) {
        mUpdating = false;
        return;
      }

      // Example: online 12 against installed 11 continues; online 11 or lower stops the check.
      if (mOnlineAppInfo.getVersionCode() <= mVersionCode) {
        mUpdating = false;
        return;
      }

      Log.d(TAG, "有新版本可以更新");

      // 有新版本可以更新哦
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          // The dialog is built inside the Runnable posted to mHandler, so it runs on the main
          // thread, not this worker thread.
          AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
          alertBuilder.setTitle(getString("app_update_title"));
          alertBuilder.setMessage(getString("app_update_new_version"));

          alertBuilder.setPositiveButton(getString("app_update_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // mUpdating stays true here; it is cleared when the download completes.
              startUpdate();
            }
          });

          alertBuilder.setNegativeButton(getString("app_update_later"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              mUpdating = false;
            }
          });

          AlertDialog alertDialog = alertBuilder.create();
          alertDialog.show();
        }
      });
    }

    public void getOnlineVersion() {
      // The check URL is the base URL, the app id and "/apk/version", so for app id abc the path
      // ends in abc/apk/version.
      String checkVersionUrl = mUpdateUrl + mAppID + "/apk/version";

      InputStream is = null;
      try {
        URL url = new URL(checkVersionUrl);
        URLConnection conn = url.openConnection();
        is = conn.getInputStream();
        byte[] buf = new byte[1024];
        int len;
        byte[] retBuf = new byte[0];
        byte[] bufTemp;

        while ((len = is.read(buf)) != -1) {
          // 扩容
          bufTemp = new byte[retBuf.length + len];

          System.arraycopy(retBuf, 0, bufTemp, 0, retBuf.length);
          System.arraycopy(buf, 0, bufTemp, retBuf.length, len);
          retBuf = bufTemp;
        }

        // Decoding once after the full read keeps a multi-byte UTF-8 character split across two
        // chunks intact.
        String jsonStr = new String(retBuf, "utf-8");

        Log.d(TAG, "online version json " + jsonStr);
        // Gson returns null for empty input. Any caught exception also leaves this null, and run()
        // treats that as no update.
        mOnlineAppInfo = mGson.fromJson(jsonStr, AppInfo.class);
        if (mOnlineAppInfo == null) {
          return;
        }

        Log.d(TAG, "online versionCode " + mOnlineAppInfo.getVersionCode());
        Log.d(TAG, "online versionName " + mOnlineAppInfo.getVersionName());
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JsonParseException e) {
        e.printStackTrace();
      } finally {
        // The stream is closed on both success and failure paths.
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    public void startDownload() {
      // Registered on the application context before enqueueing, so the completion broadcast can't
      // arrive before the receiver exists; onReceive unregisters it.
      mContext.getApplicationContext().registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
      Toast.makeText(mContext, getString("app_update_start"), Toast.LENGTH_LONG).show();

      // 开始下载
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mOnlineAppInfo.getDownload()));
      request.setTitle(mAppName);

      // The id and version code are saved so later runs can reuse this APK in startUpdate or
      // delete it in checkUpdate.
      mDownloadId = mDownloadManager.enqueue(request);

      // 记录版本号
      SharedPreferences.Editor editor = getSharedPreferencesEditor();
      editor.putInt(PREF_ONLINE_VERSION_CODE, mOnlineAppInfo.getVersionCode());
      editor.putLong(PREF_DOWNLOAD_ID, mDownloadId);

      editor.apply();
    }

    public void startUpdate() {
      int saveVersionCode = getSharedPreferences().getInt(PREF_ONLINE_VERSION_CODE, -1);

      // The saved APK is reused only if it belongs to the same online version and DownloadManager
      // still reports it complete; otherwise it is downloaded again.
      if (saveVersionCode == mOnlineAppInfo.getVersionCode()) {
        // 判断安装包是否存在
        Uri uri = checkIfAlreadyExist();

        if (uri != null) {
          Log.d(TAG, "使用已经存在的安装包");
          installApk(uri);
        } else {  // 否则重新下载更新
          startDownload();
        }
      } else {
        startDownload();
      }
    }
  }

  BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The receiver unregisters on the first completion broadcast it receives, whether or not the
      // id matches.
      if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
        mContext.getApplicationContext().unregisterReceiver(mDownloadReceiver);

        long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadID == mDownloadId) {
          Log.d(TAG, "下载完成");
          mUpdating = false;

          // 提示安装，
          DownloadManager.Query downloadQuery = new DownloadManager.Query().setFilterById(mDownloadId);
          //  query the DownloadManager about this download
          Cursor c = mDownloadManager.query(downloadQuery);

          if (c != null && c.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)))
          {
            String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            Log.d(TAG, "filename " + filename);
            Uri uri = Uri.parse("file://" + filename);

            installApk(uri);
          }
          if (c != null) {
            c.close();
          }
        }
      }
    }
  };

  /**
   * ACTION_VIEW with the APK MIME type opens the system package installer for the file.
   */
  private void installApk(Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    Log.d(TAG, "uri " + uri);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    mContext.startActivity(intent);
  }

  private void deleteApk(long downloadID) {
    Log.d(TAG, "删除安装包");

    mDownloadManager.remove(downloadID);
  }

  /**
   * Returns a file URI for the saved download if DownloadManager reports it successful, otherwise
   * null. With no saved id, the query uses -1.
   */
  private Uri checkIfAlreadyExist() {
    Uri uri = null;

    long downloadID = getSharedPreferences().getLong(PREF_DOWNLOAD_ID, -1);

    // query the DownloadManager about this download
    Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadID));

    if (cursor != null && cursor.moveToFirst()
        && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
      String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

      Log.d(TAG, "filename " + filename);

      uri = Uri.parse("file://" + filename);
    }
    if (cursor != null) {
      cursor.close();
    }

    return uri;
  }
}
