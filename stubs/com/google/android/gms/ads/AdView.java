// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a banner view that shows
// nothing and logs what it is asked.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "banner loaded");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Log.i("AdView", visibility == VISIBLE ? "banner shown" : "banner hidden");
    }
}
