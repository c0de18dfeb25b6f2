/*
 * Collects Android helpers for screens, input errors, countdowns, pixel sizes and device data. The
 * only shared state is the cached simulationIMEI, from which getVisitorName and getVisitorPsd are
 * both derived. The visitor credentials therefore stay the same only as long as the PathUtil.UUID
 * file survives.
 */
package com.galnovio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.UUID;

/**
 * 通用工具类
 */
public class Util {
    /**
     * Filled lazily by getSimulationIMEI and then kept for the life of the process.
     */
    private static String simulationIMEI;

    /**
     * 结束页面，带退出动画
     */
    public static void exitActivity(Activity activity) {
        activity.finish();
        // This call must come right after finish so that the animation applies to this closing
        // transition.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * 固定为当前的屏幕方向
     */
    public static void fixedOrientation(Activity activity) {
        // Any orientation other than landscape, including undefined, locks the screen to portrait.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 验证码倒计时：每秒发送一次 msg.what = what，msg.arg1 = 剩余秒数，最后一次 arg1 = 0
     */
    public static void startVerifyTimer(final Handler handler, final int what) {
        handler.post(new Runnable() {
            // Each call posts its own Runnable with its own counter, so two calls run two
            // independent countdowns on the same handler.
            private int left = Constant.CODE_VALID_TIME;

            @Override
            public void run() {
                Message msg = handler.obtainMessage(what);
                msg.arg1 = left;
                handler.sendMessage(msg);
                // The decrement happens after the comparison: with a start value of 3, the
                // messages carry 3, 2, 1 and 0, and the Runnable stops after sending 0.
                if (left-- > 0) {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * 在target上显示错误信息，并清除others的错误信息
     */
    public static void setErrorMessage(EditText target, String msg, EditText... others) {
        for (EditText other : others) {
            other.setError(null);
        }
        // The target's error is set after the others are cleared, so it keeps its message even if
        // it also appears in others.
        target.setError(msg);
        target.requestFocus();
    }

    /**
     * @return 游客用户名，每台设备固定
     */
    public static String getVisitorName() {
        // The two-character prefix plus fourteen hex characters gives a 16-character name.
        return "gf" + DigestUtils.md5Hex(getSimulationIMEI()).substring(0, 14);
    }

    /**
     * @return 游客密码，每台设备固定（32位）
     */
    public static String getVisitorPsd() {
        return DigestUtils.md5Hex(getSimulationIMEI() + "_visitor");
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
        // which gives 17 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return application下的meta-data值，没有则返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                // String.valueOf turns non-string meta-data, such as a number, into its text form.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both count as
        // unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 模拟的设备号：首次随机生成并保存在PathUtil.UUID文件中，之后不变
     */
    public static synchronized String getSimulationIMEI() {
        // The method is synchronized so that two threads cannot each generate and save a different
        // id.
        if (simulationIMEI == null) {
            simulationIMEI = IOUtil.readFile(PathUtil.UUID);
            if (TextUtils.isEmpty(simulationIMEI)) {
                // The id is a random UUID with the dashes removed, 32 hex characters. If the write
                // fails, the id still holds for this process, but a new one is generated on the
                // next start.
                simulationIMEI = UUID.randomUUID().toString().replace("-", "");
                IOUtil.writeFile(PathUtil.UUID, simulationIMEI);
            }
        }
        return simulationIMEI;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getMAC(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // Returns a fixed placeholder when the wifi service, the connection info or the address is
        // unavailable.
        return mac == null ? "00:00:00:00:00:00" : mac;
    }
}
