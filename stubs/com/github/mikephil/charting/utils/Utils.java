// Stand-in for MPAndroidChart's Utils (the library is not served by the registry): only the
// members the app calls, written from their use.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    /** Density-independent pixels to pixels, with the system display's density. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
