/*
 * Exposes native actions to JavaScript as the module "RouteModule". Some methods act directly:
 * they store and show the launcher badge count, end the process, or open an activity of this
 * package by class name. Others only post an event object on the default EventBus and leave the
 * work to subscribers. Those events cover the screenshot setting, initialisation, an update
 * download URL, an office file preview URL and the file picker. None of the exposed methods
 * returns a value to JavaScript.
 */
package com.lanlatra.information.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import cn.jiguang.plugins.push.bages.IconBadgeNumManager;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lanlatra.information.DownloadUrlEvent;
import com.lanlatra.information.FileUrlEvent;
import com.lanlatra.information.ScreenSecureEvent;

import event.FilePickerTask;
import event.InitTask;

import org.greenrobot.eventbus.EventBus;

public class RouteModule extends ReactContextBaseJavaModule {
    public ReactApplicationContext reactContext;

    public RouteModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.reactContext = reactApplicationContext;
    }

    @Override
    @NonNull
    public String getName() {
        return "RouteModule";
    }

    @ReactMethod
    public void setBadge(int num) {
        // The count is written synchronously with commit to the "Badge" preferences before the
        // launcher badge is set, so it is kept even when the badge manager throws, which is only
        // printed.
        SharedPreferences sp = reactContext.getSharedPreferences("Badge", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("Badge", num);
        ed.commit();
        try {
            IconBadgeNumManager.getInstance().setIconBadgeNum(reactContext, null, num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @ReactMethod
    public void startActivityFromJS(String activityName, String jsonString) {
        try {
            Activity currentActivity = getCurrentActivity();
            // With no activity in the foreground the call silently does nothing.
            if (null != currentActivity) {
                // activityName is a simple class name under com.lanlatra.information, e.g.
                // "SettingsActivity" gives com.lanlatra.information.SettingsActivity. The JSON string
                // travels as the "params" extra.
                Class<?> toActivity = Class.forName("com.lanlatra.information" + "." + activityName);
                Intent intent = new Intent(currentActivity, toActivity);
                intent.putExtra("params", jsonString);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, such as an unknown class name, reaches JavaScript as an argument error
            // whose message carries the cause.
            throw new JSApplicationIllegalArgumentException(
                    "不能打开Activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void enableScreenshots(boolean isScreenShotsEnabled) {
        // This posts through EventBus and returns at once, and nothing comes back to JS.
        EventBus.getDefault().post(new ScreenSecureEvent(isScreenShotsEnabled));
    }

    @ReactMethod
    public void startInit() {
        EventBus.getDefault().post(new InitTask());
    }

    @ReactMethod
    public void startUpdate(String url) {
        // The URL is passed on unchecked inside the event.
        EventBus.getDefault().post(new DownloadUrlEvent(url));
    }
    @ReactMethod
    public void startPreViewOffice(String url) {
        EventBus.getDefault().post(new FileUrlEvent(url));
    }
    private void openAppMarket(String packageName) {
        // 构造打开应用市场的Intent
        String marketUri = "market://details?id=" + packageName;

        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(marketUri));
            reactContext.startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // If no store app handles the market link, the package name itself is tried as a link
            // for the system to open.
            openLinkBySystem(packageName);
        }
    }

    private void openLinkBySystem(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        reactContext.startActivity(intent);
    }

    public void gotoActivityNotClose(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(reactContext, clz);
        // A null bundle just means the intent carries no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // NEW_TASK is set because the start comes from the React context rather than an Activity;
        // the calling screen is not finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    @ReactMethod
    public void selectFile() {
        EventBus.getDefault().post(new FilePickerTask());
    }
}
