/*
 * Badge setter that does nothing: it returns the notification it receives, so no badge count is
 * shown.
 */
package cn.jiguang.plugins.push.bages;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 魅族手机设置角标的类（不支持，原样返回通知）
 */
public class MeizuModelImpl implements IconBadgeNumModel {
    private static final String NOTIFICATION_ERROR = "not support : meizu";

    @Override
    public Notification setIconBadgeNum(@NonNull Context context, Notification notification, int badgeNum) {
        return notification;
    }

}
