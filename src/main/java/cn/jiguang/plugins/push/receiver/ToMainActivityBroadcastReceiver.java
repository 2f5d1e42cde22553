/*
 * Handles a tapped banner broadcast. When the React bridge exists, it brings the app forward if
 * the app is in the background and emits the extras string to JavaScript as a JumpBannerEvent. It
 * then cancels the notification whose id came with the intent.
 */
package cn.jiguang.plugins.push.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.plugins.push.JPushModule;
import cn.jiguang.plugins.push.common.JLogger;
import cn.jiguang.plugins.push.helper.JPushHelper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ToMainActivityBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取广播中的额外数据

        String extras = intent.getStringExtra("extras");
        if(JPushModule.reactContext != null){
            if(!JPushModule.isAppForeground){
                JPushHelper.launchApp(context);
            }
            // Emit errors are logged and swallowed, so the notification is still cancelled below.
            try {
                JPushModule.reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("JumpBannerEvent", extras);
            } catch (Throwable e) {
                JLogger.e("sendEvent error:" + e.getMessage());
            }
        }


        // 在接收器中取消通知
        // 通过获取通知的 ID 来取消通知
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing id falls back to -1, which is then passed to cancel as is.
        int notificationId = intent.getIntExtra("notificationId", -1); // 获取要取消的通知 ID
        notificationManager.cancel(notificationId);


    }
}
