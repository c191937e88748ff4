// Stand-in for the Google Mobile Ads SDK: there is no ad network here, so nothing ever loads.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(val context: Context) {
    var adUnitId: String? = null

    /** Stays false: no ad is ever loaded, so show() is never reached. */
    val isLoaded: Boolean = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}
