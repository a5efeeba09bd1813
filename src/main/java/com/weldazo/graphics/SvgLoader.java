package com.weldazo.graphics;

import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Parses SVG text with androidsvg.
 */
public class SvgLoader {

    /**
     * Records the document into a Picture at its own width and height, which
     * {@link PictureWrapper#renderPicture(int, int)} then scales.
     *
     * @throws IllegalArgumentException if the text is not a valid SVG document
     */
    public static SvgParser load(String svg) {
        try {
            Picture picture = SVG.getFromString(svg).renderToPicture();
            return new SvgParser(picture, new RectF(0, 0, picture.getWidth(), picture.getHeight()));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("Invalid SVG", e);
        }
    }
}
