// Stand-in for the ad service's error; the interstitial stand-in never fails to show.
package com.google.android.gms.ads;

public class AdError {
}
