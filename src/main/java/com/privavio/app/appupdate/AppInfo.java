package com.privavio.app.appupdate;

/**
 * The update server's answer at {@code <update url><app id>/apk/version}, filled by Gson.
 */
public class AppInfo {
  // 0 means the answer is good
  private int code;
  private int versionCode;
  private String versionName;
  // the APK's link
  private String download;

  public int getCode() {
    return code;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public String getVersionName() {
    return versionName;
  }

  public String getDownload() {
    return download;
  }
}
