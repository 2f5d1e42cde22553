/*
 * Exposes OssModule to React Native as a package with no view managers. React Native calls
 * createNativeModules with its context, and each call builds a new OssModule bound to that
 * context.
 */
package com.lanlatra.information.oss;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OssPackage implements ReactPackage {
    public OssPackage() {
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list holding just this one module.
        return Arrays.asList(new NativeModule[]{new OssModule(reactContext)});
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // No custom views, so an immutable empty list is returned.
        return Collections.emptyList();
    }
}
