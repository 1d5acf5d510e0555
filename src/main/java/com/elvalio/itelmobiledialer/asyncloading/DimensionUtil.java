package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts sizes for the screen.
 */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    /** Density-independent pixels in screen pixels: 150 dp at density 3.0 is 450 px. */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
