// Stand-in for the ad service's entry point: there is no service to start or mute.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
