/*
 * Starts the app under Robolectric through RunningApp and checks what the launch left behind. The
 * first child of the activity's content view must be a ReactRootView for the XInformation
 * component on the legacy UI manager. The latest dialog must be showing, and RouteModule and
 * OssModule must be found. A one-line summary is printed before any assertion, so it appears even
 * when a check fails.
 */
package com.lanlatra.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import com.facebook.react.ReactRootView;
import com.facebook.react.uimanager.common.UIManagerType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start, also the README's run command (it prints what is up). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void launcherStartsMainActivityWithRootViewSplashAndModules() throws Exception {
    RunningApp running = new RunningApp();
    ViewGroup content = running.activity.findViewById(android.R.id.content);
    ReactRootView root = (ReactRootView) content.getChildAt(0);
    // The most recent dialog Robolectric recorded is taken as the splash; if none was shown this
    // is null and the println below throws.
    Dialog splash = ShadowDialog.getLatestDialog();
    // getSuperclass reports MainApplication when Robolectric has loaded TestMainApplication by its
    // Test-prefix convention.
    System.out.println("XInformation started: application " + running.app.getClass().getSuperclass().getSimpleName()
        + ", activity " + running.activity.getClass().getSimpleName()
        + ", main component " + root.getJSModuleName()
        + ", legacy root view " + (root.getUIManagerType() == UIManagerType.DEFAULT)
        + ", splash showing " + splash.isShowing()
        + ", native modules RouteModule " + running.modules.hasModule("RouteModule")
        + ", OssModule " + running.modules.hasModule("OssModule")
        + ", SplashScreen " + running.modules.hasModule("SplashScreen")
        + ", JPushModule " + running.modules.hasModule("JPushModule"));
    assertEquals("XInformation", root.getJSModuleName());
    assertEquals(UIManagerType.DEFAULT, root.getUIManagerType());
    assertTrue(splash.isShowing());
    assertNotNull(running.module("RouteModule"));
    assertNotNull(running.module("OssModule"));
    running.destroy();
  }
}
