/*
 * Drives the app's download paths against a local HttpServer. The server answers any path
 * containing "missing" with a 404 and every other path with the same PDF bytes, and counts each
 * request. Every test gets a fresh server and RunningApp and calls RouteModule as JS would. The
 * tests check the update APK landing in the external cache with a notification, the preview's
 * storage-permission prompt, a preview that downloads once and then reuses its saved copy, and the
 * reader activity adding and removing its file view.
 */
package com.lanlatra.information;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lanlatra.information.route.RouteModule;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app update, the document preview and the reader activity, served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  private static final String LICENCE_REFUSED = "initEngine失败, 无法调用其他接口";
  private final byte[] served = "%PDF-1.4 served from 127.0.0.1".getBytes();
  private HttpServer server;
  /**
   * This is volatile because the server's handler thread increments it while the test thread reads
   * it.
   */
  private volatile int requests;
  private RunningApp running;
  private RouteModule route;

  @Before
  public void start() throws Exception {
    // Port 0 lets the system pick a free port, which url() reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      requests++;
      boolean found = !exchange.getRequestURI().getPath().contains("missing");
      // A length of -1 sends the 404 with no body, while the 200 declares exactly served.length
      // bytes.
      exchange.sendResponseHeaders(found ? 200 : 404, found ? served.length : -1);
      if (found) {
        exchange.getResponseBody().write(served);
      }
      exchange.close();
    });
    server.start();
    running = new RunningApp();
    route = running.module("RouteModule");
  }

  @After
  public void stop() {
    running.destroy();
    server.stop(0);
  }

  private String url(String name) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
  }

  /** Robolectric only records startService: FileDownloader's in-process service is run here. */
  private void untilDismissed(int count) throws InterruptedException {
    // Each pass runs every service recorded as started, in this process, then counts the "dismiss"
    // events sent to JS. loopUntil stops after 20 s, so a shortfall fails the assertion below
    // instead of hanging the test.
    RunningApp.loopUntil(() -> {
      for (Intent i; (i = shadowOf(running.app).getNextStartedService()) != null; ) {
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, i).create().startCommand(0, 1);
      }
      return running.emitted("dismiss").size() >= count;
    });
    assertEquals(count, running.emitted("dismiss").size());
  }

  @Test
  public void startUpdateDownloadsApkAndNotifies() throws Exception {
    route.startUpdate(url("app-release.apk"));
    NotificationManager notifications = (NotificationManager) running.app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The test waits for any notification before reading the APK, and expects the file to be
    // complete by then.
    RunningApp.loopUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
    assertArrayEquals(served, Files.readAllBytes(new File(running.activity.getExternalCacheDir(), "xlabel.apk").toPath()));
    Notification done = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals(R.drawable.ic_launcher_foreground, done.getSmallIcon().getResId());
  }

  @Test
  public void previewWithoutStoragePermissionAsksAndToastsWhenDenied() {
    route.startPreViewOffice(url("report.pdf"));
    // Without the permission, the preview asks with request code 10. Denying it must show a toast
    // and send no request, so requests stays 0.
    assertEquals(10, shadowOf(running.activity).getLastRequestedPermission().requestCode);
    running.activity.onRequestPermissionsResult(10, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
    assertEquals(0, requests);
  }

  @Test
  public void previewDownloadsOnceThenStopsAtTheRefusedLicence() throws Exception {
    // Granting storage first takes the preview past the prompt, and startInit sets up the services
    // the download uses.
    shadowOf(running.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    route.startInit();
    route.startPreViewOffice(url("report.pdf"));
    untilDismissed(1);
    assertArrayEquals(served, Files.readAllBytes(new File(running.activity.getExternalFilesDir("xlabel"), "report.pdf").toPath()));
    // The file is saved, but opening it stops at the refused-licence toast.
    assertEquals(LICENCE_REFUSED, ShadowToast.getTextOfLatestToast());
    int downloadRequests = requests;
    route.startPreViewOffice(url("report.pdf"));
    untilDismissed(2);
    // A second preview of the same name reuses the saved copy. The server sees no new request, a
    // second toast appears, and no activity is started.
    assertEquals(downloadRequests, requests);
    assertEquals(2, ShadowToast.shownToastCount());
    assertNull(shadowOf(running.activity).getNextStartedActivity());

    // A 404 still dismisses, but it saves no file and shows no third toast, so the count stays at
    // 2.
    route.startPreViewOffice(url("missing.pdf"));
    untilDismissed(3);
    assertFalse(new File(running.activity.getExternalFilesDir("xlabel"), "missing.pdf").exists());
    assertEquals(2, ShadowToast.shownToastCount());
  }

  @Test
  public void readerShowsTheFileAndReturnFinishes() throws Exception {
    // The reader is given only the name "report.pdf" and is expected to show this file, so the
    // copy is placed in the "xlabel" external files folder.
    File pdf = new File(running.app.getExternalFilesDir("xlabel"), "report.pdf");
    Files.write(pdf.toPath(), served);
    Intent intent = new Intent(running.app, TbsX5ReadOfficeActivity.class).putExtra("fileUrl", "report.pdf");
    ActivityController<TbsX5ReadOfficeActivity> reader = Robolectric.buildActivity(TbsX5ReadOfficeActivity.class, intent).setup();
    ViewGroup container = reader.get().findViewById(R.id.fileContainer);
    assertTrue(((TextView) container.getChildAt(0)).getText().toString().contains(pdf.getPath()));
    ((ViewGroup) reader.get().findViewById(R.id.tbs_toolbar)).getChildAt(0).performClick();
    assertTrue(reader.get().isFinishing());
    reader.pause().stop().destroy();
    // Destroying the reader must remove the view it added to the container.
    assertEquals(0, container.getChildCount());
  }
}
