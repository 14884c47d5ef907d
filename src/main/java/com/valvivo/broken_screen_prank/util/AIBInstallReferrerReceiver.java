/*
 * Receives the install referrer broadcast, saves the raw referrer string under INSTALL_REFERREDBY
 * in AibPreferences and splits it into key/value pairs in a Bundle.
 */
package com.valvivo.broken_screen_prank.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class AIBInstallReferrerReceiver extends BroadcastReceiver {
    public AIBInstallReferrerReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        AibPreferences.getInstance(context).saveString("INSTALL_REFERREDBY", referrer);
        Bundle bundle = new Bundle();
        bundle.putString("utm_referrer", referrer);
        if (referrer != null) {
            try {
                if (!referrer.equals("")) {
                    // A referrer such as "a=1&b=2" yields the keys a and b; a part with no '='
                    // throws, and the catch ends parsing of the remaining parts.
                    String[] trackingParts = referrer.split("&");
                    for (int i = 0; i < trackingParts.length; i++) {
                        bundle.putString(trackingParts[i].split("=")[0], trackingParts[i].split("=")[1]);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
