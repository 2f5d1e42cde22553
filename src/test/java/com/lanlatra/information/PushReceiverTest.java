/*
 * Sends banner broadcasts to ToMainActivityBroadcastReceiver and checks three effects. The extras
 * string reaches JS as a JumpBannerEvent, MainActivity is started in a new task only after the
 * host is paused, and the notification named by notificationId is cancelled. Notifications 5 and
 * -1 are posted before each test. A broadcast without notificationId cancels -1, so -1 acts as the
 * default id.
 */
package com.lanlatra.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import cn.jiguang.plugins.push.JPushModule;
import cn.jiguang.plugins.push.receiver.ToMainActivityBroadcastReceiver;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push banner broadcast reaches the JS side and cancels its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
  private static final String BANNER = "{\"bannerId\":7}";
  private RunningApp running;
  private NotificationManager notifications;

  @Before
  public void start() throws Exception {
    running = new RunningApp();
    notifications = (NotificationManager) running.app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Two ids are posted so that each test can tell which one a broadcast cancelled.
    notifications.notify(5, new Notification());
    notifications.notify(-1, new Notification());
  }

  @After
  public void stop() {
    running.destroy();
  }

  private void broadcast(Intent extras) {
    running.app.sendBroadcast(extras.setClass(running.app, ToMainActivityBroadcastReceiver.class));
    // The broadcast is delivered on the main looper, so the looper is idled before asserting.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void bannerIsEmittedAndAppLaunchedWhenInBackground() {
    broadcast(new Intent().putExtra("extras", BANNER));
    assertEquals(Arrays.asList(BANNER), running.emitted("JumpBannerEvent"));
    assertNull(shadowOf(running.app).getNextStartedActivity());
    // With no notificationId given, -1 is cancelled and 5 is left.
    assertNull(shadowOf(notifications).getNotification(-1));
    assertNotNull(shadowOf(notifications).getNotification(5));

    // Pausing the host puts the app in the background, so the next banner also starts
    // MainActivity.
    running.context.onHostPause();
    broadcast(new Intent().putExtra("extras", BANNER).putExtra("notificationId", 5));
    assertEquals(2, running.emitted("JumpBannerEvent").size());
    Intent launched = shadowOf(running.app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
    assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertNull(shadowOf(notifications).getNotification(5));
  }

  @Test
  public void withoutReactContextNothingIsEmittedButNotificationIsCancelled() {
    // With the static context cleared, nothing is emitted, yet notification 5 is still cancelled.
    // -1 survives because an id was given.
    JPushModule.reactContext = null;
    broadcast(new Intent().putExtra("extras", BANNER).putExtra("notificationId", 5));
    assertTrue(running.emitted("JumpBannerEvent").isEmpty());
    assertNull(shadowOf(notifications).getNotification(5));
    assertNotNull(shadowOf(notifications).getNotification(-1));
  }
}
