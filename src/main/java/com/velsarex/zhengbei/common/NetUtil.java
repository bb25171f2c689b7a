package com.velsarex.zhengbei.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

/**
 * Answers simple questions about the device's connectivity and runtime permissions through static
 * methods that need only a Context. getNetWorkState reduces the active network to one of three
 * ints. The permission helpers each compare one ContextCompat check against PERMISSION_GRANTED.
 */
public class NetUtil {
    //网络连接状态
    private static final int NETWORK_NONE = -1;
    /**
     * The state codes are private, so callers compare the raw values: -1 for none, 0 for mobile, 1
     * for Wi-Fi.
     */
    private static final int NETWORK_MOBILE = 0;
    private static final int NETWORK_WIFI = 1;

    /**
     * A network that is connected but neither Wi-Fi nor mobile also yields -1, as does having no
     * active network.
     */
    public static int getNetWorkState(Context mContext){
        //得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }else{
                return NETWORK_NONE;
            }
        }else{
            return NETWORK_NONE;
        }
    }

    /**
     * Covers WRITE_EXTERNAL_STORAGE and returns true only for an explicit grant.
     */
    public static boolean hasPermission(Context mContext){
        int i = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return  (i == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasCallPermission(Context mContext){
        int i = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
        return  (i == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Tests the same CALL_PHONE permission as hasCallPermission, so the two always return the same
     * result.
     */
    public static boolean hasTelPermission(Context mContext){
        int i = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
        return  (i == PackageManager.PERMISSION_GRANTED);
    }
}
