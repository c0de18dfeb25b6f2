/*
 * Works out the package type and the channel id from manifest meta-data. A channel saved in
 * SharedPreferences takes precedence over the built-in one.
 */
package com.galnovio.sdk.util;

import android.content.Context;

/**
 * 渠道统计工具类
 */
public class StatisticUtil {
    private static final String PACKAGE_TYPE = "gfan_package_type";
    private static final String CHANNEL = "gfan_channel";
    private static final String SP_STATISTIC = "gfan_statistic";
    private static final String SP_CHANNEL = "channel_tag";

    /**
     * 包类型：空包、标识包（需邀请码）、渠道包
     */
    public enum PackageType {
        Empty, Status, Channel
    }

    /**
     * @return meta-data gfan_package_type 对应的包类型，没有或无法识别时为Empty
     */
    public static PackageType getPackageType(Context context) {
        String type = Util.getMetaData(context, PACKAGE_TYPE);
        // Enum names are matched case-insensitively, so "channel" gives Channel; a null or unknown
        // type matches nothing and falls through to Empty.
        for (PackageType t : PackageType.values()) {
            if (t.name().equalsIgnoreCase(type)) {
                return t;
            }
        }
        return PackageType.Empty;
    }

    /**
     * @return 保存的渠道号，没有则返回内置渠道号（meta-data gfan_channel），都没有返回null
     */
    public static String getChannel(Context context) {
        String channel = context.getSharedPreferences(SP_STATISTIC, Context.MODE_PRIVATE)
                .getString(SP_CHANNEL, null);
        // An empty saved string counts as absent, so the meta-data value is used.
        return StringUtils.isEmpty(channel) ? Util.getMetaData(context, CHANNEL) : channel;
    }

    public static void setChannel(Context context, String channel) {
        // commit writes synchronously. Putting null removes the key, so getChannel falls back to
        // meta-data again.
        context.getSharedPreferences(SP_STATISTIC, Context.MODE_PRIVATE).edit()
                .putString(SP_CHANNEL, channel).commit();
    }
}
