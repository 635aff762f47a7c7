// Stand-in for the Google Mobile Ads SDK, which is not served here: nothing is fetched or shown.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
