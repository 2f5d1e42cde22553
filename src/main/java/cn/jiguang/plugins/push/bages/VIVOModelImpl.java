/*
 * Sets the icon badge through a launcher broadcast that carries the package name, the launch
 * activity's class and the count. The notification is returned unchanged, so the badge never
 * travels inside it.
 */
package cn.jiguang.plugins.push.bages;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * vivo手机，首页设置角标的类
 */
public class VIVOModelImpl implements IconBadgeNumModel {
    private static final String NOTIFICATION_ERROR = "not support : vivo";

    /**
     * The lint suppression covers the raw flag value passed to addFlags below.
     */
    @SuppressLint("WrongConstant")
    @Override
    public Notification setIconBadgeNum(@NonNull Context context, Notification notification, int badgeNum) {
        // 通过vivo约定的launcher广播设置角标
        Intent intent = new Intent();
        intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        // The app must declare a launch activity for this lookup to yield a component class name.
        intent.putExtra("className", context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        intent.putExtra("notificationNum", badgeNum);
        intent.addFlags(0x01000000);
        context.sendBroadcast(intent);
        return notification;
    }
}
