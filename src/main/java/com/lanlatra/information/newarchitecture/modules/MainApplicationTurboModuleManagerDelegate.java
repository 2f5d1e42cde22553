/*
 * Supplies a TurboModule manager delegate whose setup and module lookup run in native code. The
 * nested builder creates the delegate from a context and a package list, and
 * maybeLoadOtherSoLibraries loads the extra xinformation_appmodules library before that native
 * code is needed.
 */
package com.lanlatra.information.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplicationTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {

  /**
   * Static, so it is shared by every delegate instance; volatile makes a write from one thread
   * visible to reads on others.
   */
  private static volatile boolean sIsSoLibraryLoaded;

  protected MainApplicationTurboModuleManagerDelegate(ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
      super(reactApplicationContext, packages);
  }

  @Override
  protected native HybridData initHybrid();

  /**
   * Native check of whether this delegate can build the module with the given name.
   */
  native boolean canCreateTurboModule(String moduleName);

  public static class DelegateBuilder extends ReactPackageTurboModuleManagerDelegate.Builder {

      @Override
      protected MainApplicationTurboModuleManagerDelegate build(
              ReactApplicationContext context,
              List<ReactPackage> packages) {
          return new MainApplicationTurboModuleManagerDelegate(context, packages);
      }
  }

  @Override
  protected synchronized void maybeLoadOtherSoLibraries() {
      // Once the flag is set, later calls skip the load and do nothing.
      if (!sIsSoLibraryLoaded) {
          SoLoader.loadLibrary("xinformation_appmodules");
          sIsSoLibraryLoaded = true;
      }
  }
}
