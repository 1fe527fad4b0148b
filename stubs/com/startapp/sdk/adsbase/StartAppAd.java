// Stand-in for the ad SDK's interstitial, which no registry here serves: it loads no ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }
}
