// Stand-in for the ad SDK's medium-rectangle view, which no registry here serves: an empty view, no ad.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class Mrec extends FrameLayout {

    public Mrec(Activity activity) {
        super(activity);
    }
}
