/*
 * Holds lower-case brand names as public constants; the class is marked deprecated, so any use
 * draws a compiler warning.
 */
package cn.jiguang.plugins.push.bages;

@Deprecated
public class MobileBrand {
    /**
     * All values are lower-case, so a match against another string must lower-case that string
     * first or ignore case.
     */
    public static final String SAMSUNG = "samsung";
    public static final String HUAWEI = "huawei";
    public static final String NOVA = "nova";
    public static final String MEIZU = "meizu";
    public static final String XIAOMI = "xiaomi";
    public static final String SONY = "sony";
    public static final String OPPO = "oppo";
    public static final String VIVO = "vivo";
    public static final String HTC = "htc";
    public static final String GOOGLE = "google";
}
