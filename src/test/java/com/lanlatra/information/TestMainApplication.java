/*
 * Robolectric uses this Test-prefixed subclass in place of MainApplication, and SoLoader test mode
 * is set before super.onCreate runs.
 */
package com.lanlatra.information;

import com.facebook.soloader.SoLoader;

/** The host's part under Robolectric: no native libraries load on the JVM, so SoLoader runs in test mode. */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    SoLoader.setInTestMode();
    super.onCreate();
  }
}
