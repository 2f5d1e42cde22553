/*
 * Starts a React Native app as the Android Application. It owns one ReactNativeHost, whose package
 * list decides which native modules the JS bundle can reach, and it loads the native libraries
 * when the process starts.
 */
package com.lanlatra.information;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.lanlatra.information.oss.OssPackage;
import com.lanlatra.information.route.RoutePackage;

import cn.jiguang.plugins.push.JPushPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

public class MainApplication extends Application implements ReactApplication {

  /**
   * This host is created together with the Application, so every getReactNativeHost call returns
   * it and its single instance manager.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // A package must be listed here for its modules to be built and found by name, both in the
      // app and in the tests' RunningApp, which walks this same list.
      return Arrays.<ReactPackage>asList(
        new MainReactPackage(),
        new OssPackage(),
        new RoutePackage(),
        new SplashScreenReactPackage(),
        new JPushPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader has to be initialised before React Native loads any native library. The false turns
    // off its native-exopackage mode.
    SoLoader.init(this, false);
  }
}
