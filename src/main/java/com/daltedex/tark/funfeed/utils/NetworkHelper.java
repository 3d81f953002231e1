/*
 * Reports the device's connection as a short label for requests: "none" when no network is
 * connected, "WIFI" when the active network is Wi-Fi, and otherwise a 2G, 3G, 4G or "mobile" label
 * from the telephony network type. One shared instance is built when the class loads. The
 * connectivity checks turn any exception into false.
 */
package com.daltedex.tark.funfeed.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkHelper {

    private Boolean wifiCache;
    private Boolean connectedCache;

    private static NetworkHelper instance = new NetworkHelper();

    private NetworkHelper() {
        clearCache();
    }

    static public NetworkHelper getInstance() {
        if (instance == null) {
            instance = new NetworkHelper();
        }
        return instance;
    }

    synchronized public void clearCache() {
        connectedCache = null;
        wifiCache = null;
    }

    synchronized public boolean isNetworkAvailable(final Context context) {
        return hasConnectedNetwork(context);
    }

    /**
     * Example: connected LTE without Wi-Fi gives "4G", and a connected NR network gives "mobile"
     * because the switch does not list it.
     */
    public String getNetworkTypeName(Context context) {
        String type = "none";
        if (isNetworkAvailable(context)) {
            if (isWifiConnected(context))
                type = "WIFI";
            else
                type = getMobileNetworkType(context);
        }
        return type;
    }

    /**
     * True only when an active network exists and is Wi-Fi; a missing service or any exception
     * gives false.
     */
    private boolean isWifiConnected(Context context) {
        boolean wifi = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null)
                return false;

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                    wifi = true;
                }
            }
        } catch (IllegalArgumentException e1) {
        } catch (Exception e2) {
        }

        return wifi;
    }

    /**
     * Any network in CONNECTED state counts, not just the active one; a null list or any exception
     * gives false.
     */
    private boolean hasConnectedNetwork(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networks = null;
            try {
                networks = connectivityManager.getAllNetworkInfo();
            } catch (Exception e) {
            }

            if (networks == null) {
                return false;
            }

            for (int i = 0; i < networks.length; i++) {
                if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Groups telephony types into generations; any type not listed falls to "mobile".
     */
    private static String getMobileNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            default:
                return "mobile";
        }
    }
}
