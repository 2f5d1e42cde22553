/*
 * Calls RouteModule as the JS bundle does and checks what reaches Android: badge preferences and
 * broadcasts for each manufacturer, activities started by name or class, the window's secure flag,
 * and the file and image pickers whose results MainActivity copies and emits to JS. Each test
 * builds a fresh RunningApp and takes RouteModule from its registry.
 */
package com.lanlatra.information;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.WindowManager;
import cn.jiguang.plugins.push.bages.IconBadgeNumManager;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.lanlatra.information.route.RouteModule;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** RouteModule called as the JS bundle calls it, and MainActivity's results. */
@RunWith(RobolectricTestRunner.class)
public class RouteModuleTest {
  private static final String BADGE_ACTION = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";
  private RunningApp running;
  private RouteModule route;

  @Before
  public void start() throws Exception {
    running = new RunningApp();
    route = running.module("RouteModule");
  }

  @After
  public void stop() {
    running.destroy();
  }

  private int storedBadge() {
    // The default of -1 tells a missing value apart from a stored count of 0.
    return running.app.getSharedPreferences("Badge", 0).getInt("Badge", -1);
  }

  @Test
  public void setBadgeOnVivoStoresCountAndBroadcastsForThisApp() {
    ShadowBuild.setManufacturer("vivo");
    // The count is saved under "Badge" and broadcast with this package name, MainActivity as the
    // class and the count as notificationNum.
    route.setBadge(7);
    assertEquals(7, storedBadge());
    Intent sent = shadowOf(running.app).getBroadcastIntents().get(0);
    assertEquals(BADGE_ACTION, sent.getAction());
    assertEquals("com.lanlatra.information", sent.getStringExtra("packageName"));
    assertEquals(MainActivity.class.getName(), sent.getStringExtra("className"));
    assertEquals(7, sent.getIntExtra("notificationNum", -1));
  }

  @Test
  public void badgeOnOtherBrands() throws Exception {
    ShadowBuild.setManufacturer("Meizu");
    Notification notification = new Notification();
    // The model chosen for "Meizu" hands back the same Notification it was given.
    assertSame(notification, IconBadgeNumManager.getInstance().setIconBadgeNum(running.app, notification, 3));
    ShadowBuild.setManufacturer("Samsung");
    // For an unsupported manufacturer, setBadge still stores the count, sends no broadcast and
    // does not throw, while the manager itself throws with the lowercased name.
    route.setBadge(4);
    assertEquals(4, storedBadge());
    assertTrue(shadowOf(running.app).getBroadcastIntents().isEmpty());
    try {
      IconBadgeNumManager.getInstance().setIconBadgeNum(running.app, notification, 4);
      fail();
    } catch (Exception e) {
      assertEquals("not support : samsung", e.getMessage());
    }
  }

  @Test
  public void startActivityFromJsStartsNamedActivityWithParams() {
    // The name resolves to an activity class, and the JSON string is passed through unchanged as
    // "params". An unknown name throws JSApplicationIllegalArgumentException with this message
    // prefix.
    route.startActivityFromJS("TbsX5ReadOfficeActivity", "{\"id\":1}");
    Intent started = shadowOf(running.activity).getNextStartedActivity();
    assertEquals(TbsX5ReadOfficeActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("{\"id\":1}", started.getStringExtra("params"));
    try {
      route.startActivityFromJS("NoSuchActivity", "{}");
      fail();
    } catch (JSApplicationIllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("不能打开Activity : "));
    }
  }

  @Test
  public void enableScreenshotsSetsAndClearsFlagSecure() {
    // Passing true sets FLAG_SECURE on the activity window, and passing false clears it.
    route.enableScreenshots(true);
    assertTrue((running.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    route.enableScreenshots(false);
    assertEquals(0, running.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
  }

  @Test
  public void selectFileCopiesPickedContentAndEmitsItsPath() throws Exception {
    // This leads MainActivity to open ACTION_GET_CONTENT with request code 3333, restricted to
    // openable items and twelve MIME types, including both Excel types.
    route.selectFile();
    ShadowActivity.IntentForResult picker = shadowOf(running.activity).getNextStartedActivityForResult();
    assertEquals(3333, picker.requestCode);
    assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
    assertTrue(picker.intent.hasCategory(Intent.CATEGORY_OPENABLE));
    List<String> mimeTypes = Arrays.asList(picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    assertEquals(12, mimeTypes.size());
    assertTrue(mimeTypes.containsAll(Arrays.asList("application/vnd.ms-excel", "application/x-excel")));

    Uri picked = Uri.parse("content://picker/docs/report.pdf");
    byte[] bytes = "%PDF-1.4 report".getBytes("UTF-8");
    shadowOf(running.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
    // The picked content is copied under its name report.pdf, and the copy's path is emitted once
    // as "select_file".
    shadowOf(running.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    List<Object> paths = running.emitted("select_file");
    assertEquals(1, paths.size());
    File copy = new File((String) paths.get(0));
    assertEquals("report.pdf", copy.getName());
    assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

    // No stream is registered for this Uri, so it can't be read and nothing more is emitted.
    running.activity.onActivityResult(3333, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://picker/docs/unreadable.pdf")));
    assertEquals(1, running.emitted("select_file").size());
  }

  @Test
  public void pickedImageIsCopiedAndEmittedAsBase64AndPath() throws Exception {
    Uri picked = Uri.parse("content://media/images/photo.png");
    byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    shadowOf(running.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
    // Request code 1 is the image pick. The image is copied into the external Pictures folder, and
    // a JSON object with its file: path and base64 bytes is emitted as "insert_image".
    running.activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
    JSONObject pic = JSONObject.parseObject((String) running.emitted("insert_image").get(0));
    assertArrayEquals(bytes, Base64.decode(pic.getString("base64"), Base64.DEFAULT));
    File copy = new File(Uri.parse(pic.getString("path")).getPath());
    assertTrue(pic.getString("path").startsWith("file:"));
    assertEquals(running.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), copy.getParentFile());
    assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
  }

  @Test
  public void gotoActivityNotCloseStartsClassAsNewTaskWithExtras() {
    Bundle extras = new Bundle();
    extras.putString("fileUrl", "a.pdf");
    // The class is started through the application as a new task, carrying the bundle's extras,
    // and nothing is started through the activity.
    route.gotoActivityNotClose(TbsX5ReadOfficeActivity.class, extras);
    Intent started = shadowOf(running.app).getNextStartedActivity();
    assertEquals(TbsX5ReadOfficeActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("a.pdf", started.getStringExtra("fileUrl"));
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertNull(shadowOf(running.activity).getNextStartedActivity());
  }
}
