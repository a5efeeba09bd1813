package com.weldazo.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The labels and icons a map view asks for.
 */
public interface MapResources {

    /**
     * Keys of the map's labels; the format_distance keys are format strings of one value.
     */
    enum LabelKey {
        mapmyindia, mapmyindia_retina_256, mapmyindia_retina,
        format_distance_meters, format_distance_kilometers, format_distance_miles,
        format_distance_nautical_miles, format_distance_feet
    }

    /**
     * Kinds of the map's icons.
     */
    enum IconKind {
        marker_default, current_location, direction_arrow
    }

    String getLabel(LabelKey labelKey);

    String formatLabel(LabelKey labelKey, Object... stringArgs);

    Bitmap getIconBitmap(IconKind iconKind);

    Drawable getIconDrawable(IconKind iconKind);

    float getDensity();
}
