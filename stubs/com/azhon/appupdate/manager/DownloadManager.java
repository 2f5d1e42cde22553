// Small working replacement for the app-update library's DownloadManager, which no registry here serves:
// only the members MainActivity calls. download() fetches apkUrl into the external cache dir as apkName
// on a thread of its own and shows a notification with smallIcon when the file is complete.
package com.azhon.appupdate.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadManager {
  private final Activity activity;
  private final String apkUrl;
  private final String apkName;
  private final int smallIcon;

  private DownloadManager(Builder builder) {
    activity = builder.activity;
    apkUrl = builder.apkUrl;
    apkName = builder.apkName;
    smallIcon = builder.smallIcon;
  }

  /**
   * The library shows a progress notification and then prompts to install the APK, while this stub
   * only notifies once the file is saved and never starts an install.
   */
  public void download() {
    new Thread(() -> {
      File apk = new File(activity.getExternalCacheDir(), apkName);
      try (InputStream in = new URL(apkUrl).openStream(); OutputStream out = new FileOutputStream(apk)) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, n);
        }
      } catch (Exception e) {
        Log.e("DownloadManager", "download failed: " + apkUrl, e);
        apk.delete();
        return;
      }
      NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(new NotificationChannel("appUpdate", "appUpdate", NotificationManager.IMPORTANCE_LOW));
      manager.notify(apkName.hashCode(), new Notification.Builder(activity, "appUpdate")
          .setSmallIcon(smallIcon).setContentTitle(apkName).setContentText(apk.getPath()).build());
    }, "appUpdate").start();
  }

  public static class Builder {
    private final Activity activity;
    private String apkUrl;
    private String apkName;
    private int smallIcon;

    public Builder(Activity activity) {
      this.activity = activity;
    }

    public Builder apkUrl(String apkUrl) {
      this.apkUrl = apkUrl;
      return this;
    }

    public Builder apkName(String apkName) {
      this.apkName = apkName;
      return this;
    }

    public Builder smallIcon(int smallIcon) {
      this.smallIcon = smallIcon;
      return this;
    }

    public DownloadManager build() {
      return new DownloadManager(this);
    }
  }
}
