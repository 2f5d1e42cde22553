// Stand-in for the JPush React Native plug-in's helper: launchApp starts the app's launcher activity.
package cn.jiguang.plugins.push.helper;

import android.content.Context;
import android.content.Intent;

public class JPushHelper {
    public static void launchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
