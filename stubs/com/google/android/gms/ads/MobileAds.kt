// Stand-in for the Google Mobile Ads SDK, which is not served here: nothing is fetched or shown.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /** There is no ad service to start, so initialization completes at once. */
    fun initialize(context: Context, listener: () -> Unit) = listener()
}
