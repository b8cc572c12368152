/*
 * Decides whether usable data connectivity exists. Background data must be allowed, and the active
 * network must be Wi-Fi, or UMTS mobile while not roaming; it then reports that network's
 * connected state.
 */
package com.zenritia.caraudio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionManager {
	Context context;
    
    ConnectionManager(Context context) {
        this.context = context;
    }

    private boolean isConnected() {
        boolean connected = false;
        
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
         
        if (info!=null && mConnectivity.getBackgroundDataSetting()) {

            int netType = info.getType();
            int netSubtype = info.getSubtype();

            // Example: a connected HSDPA or EDGE mobile network returns false, because only the
            // UMTS subtype is accepted.
            if (netType==ConnectivityManager.TYPE_WIFI)
            	connected = info.isConnected();
            else if (netType==ConnectivityManager.TYPE_MOBILE && netSubtype==TelephonyManager.NETWORK_TYPE_UMTS && !mTelephony.isNetworkRoaming())
                connected = info.isConnected();
        }
        
        return connected;
    }
}
