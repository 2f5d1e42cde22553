// Stand-in for the JPush React Native plug-in's logger.
package cn.jiguang.plugins.push.common;

import android.util.Log;

public class JLogger {
    public static void e(String msg) {
        Log.e("JPushModule", msg);
    }
}
