package com.weldazo.graphics;

import android.graphics.Picture;
import android.graphics.RectF;

/**
 * A parsed SVG document, recorded as a Picture at the document's own size.
 */
public class SvgParser extends PictureWrapper {

    SvgParser(Picture picture, RectF bounds) {
        super(picture, bounds);
    }
}
