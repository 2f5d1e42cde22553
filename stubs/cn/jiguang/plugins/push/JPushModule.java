// Stand-in for the JPush React Native plug-in's native module (its Java needs the JPush SDK, which no
// registry serves): only what the banner receiver reads. React Native's construction of the module sets
// the static reactContext; isAppForeground follows the host's resume and pause.
package cn.jiguang.plugins.push;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class JPushModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    public static ReactApplicationContext reactContext;
    public static boolean isAppForeground = false;

    public JPushModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        reactContext = reactApplicationContext;
        reactApplicationContext.addLifecycleEventListener(this);
    }

    @Override
    @NonNull
    public String getName() {
        return "JPushModule";
    }

    @Override
    public void onHostResume() {
        isAppForeground = true;
    }

    @Override
    public void onHostPause() {
        isAppForeground = false;
    }

    @Override
    public void onHostDestroy() {
        isAppForeground = false;
    }
}
