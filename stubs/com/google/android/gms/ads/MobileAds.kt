// Stand-in for the Google Mobile Ads SDK: there is no ad network here, so nothing ever loads.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** With no ad network to reach, initialization never completes. */
object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {}
}
