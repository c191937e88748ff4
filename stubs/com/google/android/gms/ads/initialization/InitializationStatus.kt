// Stand-in for the Google Mobile Ads SDK: there is no ad network here, so nothing ever loads.
package com.google.android.gms.ads.initialization

interface InitializationStatus
