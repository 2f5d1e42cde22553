package cn.jiguang.plugins.push.bages;

import android.app.Notification;
import android.content.Context;

/**
 * 每台手机设置角标的接口, 方法实现不同
 */
public interface IconBadgeNumModel {
    /**
     * 每台手机设置角标的方法
     *
     * @param context   上下文
     * @param badgeNum 数字
     */
    Notification setIconBadgeNum(Context context, Notification notification, int badgeNum) throws Exception;
}
