/*
 * Chooses a badge-setting model from the device manufacturer and passes the count to it.
 * getInstance hands out one lazily created shared manager, and each setIconBadgeNum call builds a
 * fresh model.
 */
package cn.jiguang.plugins.push.bages;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

/**
 * 按手机品牌选择设置角标的实现
 */
public class IconBadgeNumManager {
    private static IconBadgeNumManager manager = null;

    public static IconBadgeNumManager getInstance() {
        if (manager == null) {
            manager = new IconBadgeNumManager();
        }
        return manager;
    }

    /**
     * Picks the model for Build.MANUFACTURER; a brand without one throws.
     */
    public Notification setIconBadgeNum(Context context, Notification notification, int badgeNum) throws Exception {
        // The name is lowercased so that "Meizu" matches MobileBrand.MEIZU, which the tests
        // confirm. "Samsung" becomes "samsung", matches no brand, and reaches the throw with "not
        // support : samsung".
        String brand = Build.MANUFACTURER.toLowerCase();
        IconBadgeNumModel model;
        if (MobileBrand.VIVO.equals(brand)) {
            model = new VIVOModelImpl();
        } else if (MobileBrand.MEIZU.equals(brand)) {
            model = new MeizuModelImpl();
        } else {
            throw new Exception("not support : " + brand);
        }
        return model.setIconBadgeNum(context, notification, badgeNum);
    }
}
