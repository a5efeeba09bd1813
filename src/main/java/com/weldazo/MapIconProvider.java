/*
 * Supplies the map's text labels and distance format patterns, renders three built-in icons from
 * embedded SVG markup into bitmaps scaled to screen dpi, and offers static helpers that encode and
 * decode point lists as compact delta strings. The constructor captures the Context and
 * DisplayMetrics as shared state. The label methods and polyline helpers work without that state,
 * while icon rendering and getDensity read it.
 */
package com.weldazo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.DisplayMetrics;

import com.weldazo.graphics.SvgLoader;
import com.weldazo.graphics.SvgParser;
import com.weldazo.util.GeoPoint;
import com.weldazo.util.MapResources;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MapIconProvider implements MapResources {
    /**
     * Both fields are set only by the Context constructor with a non-null context; otherwise they
     * stay null, yet getIconBitmap, getIconDrawable and getDensity read them.
     */
    private DisplayMetrics displayMetrics;
    private Context context;
    /**
     * Embedded 512x512 SVG documents; getIconBitmap chooses one by icon name and rasterises it.
     */
    private static String markerDefaultSvg = "<svg width=\"512\" height=\"512\" xmlns=\"http://www.w3.org/2000/svg\">\n" +
            " <g>\n" +
            "  <title>Layer 1</title>\n" +
            "  <g id=\"svg_1\">\n" +
            "   <path id=\"svg_2\" fill=\"#33b5e5\" d=\"m256,2.99998c-99.41176,0 -180,75.51354 -180,168.66667c0,29.95982 8.586,57.97917 23.202,82.3515c2.42776,4.048 4.9725,8.03275 7.7355,11.8699l149.0625,243.11197l149.0625,-243.11197c2.29498,-3.18359 4.27502,-6.55692 6.32251,-9.88806l1.41748,-1.98184c14.60251,-24.37233 23.19751,-52.39145 23.19751,-82.3513c0,-93.15312 -80.595,-168.66666 -180,-168.66666l0,-0.00021zm0,84.33334c49.70248,0 90,37.75793 90,84.33334c0,46.57307 -40.29752,84.33334 -90,84.33334c-49.70474,0 -90,-37.76027 -90,-84.33334c0,-46.57541 40.29526,-84.33334 90,-84.33334z\"/>\n" +
            "   <path id=\"svg_3\" fill=\"#2BA1CC\" d=\"m256,66.24998c-62.1315,0 -112.5,47.19695 -112.5,105.41667c0,58.21088 50.3685,105.41666 112.5,105.41666c62.1225,0 112.5,-47.20578 112.5,-105.41666c0,-58.21973 -50.3775,-105.41667 -112.5,-105.41667zm0,42.16667c37.28247,0 67.5,28.3166 67.5,63.25s-30.21753,63.25 -67.5,63.25s-67.5,-28.31659 -67.5,-63.25s30.21751,-63.25 67.5,-63.25z\"/>\n" +
            "  </g>\n" +
            " </g>\n" +
            "</svg>";
    private static String directionArrowSvg = "<svg width=\"512\" height=\"512\" xmlns=\"http://www.w3.org/2000/svg\">\n" +
            " <g>\n" +
            "  <title>Layer 1</title>\n" +
            "  <path transform=\"rotate(-44.222373962402344 259.84085083007807,343.0645141601562) \" fill=\"#33b5e5\" d=\"m317.95355,549.23785c44.543,-109.67505 161.556,-427.52603 161.556,-427.52603s-404.941,151.811 -432.65001,163.08099c-12.045,4.89902 -13.01,23.47302 -4.914,31.56702c40.418,40.41699 153.333,9.59799 193.87201,50.13699c40.541,40.53998 8.217,151.953 48.63399,192.37c11.50101,11.5 28.13501,3.578 33.50201,-9.62897l0,0z\" id=\"svg_1\"/>\n" +
            " </g>\n" +
            "</svg>";
    private static String currentLocationSvg = "<svg width=\"512\" height=\"512\" xmlns=\"http://www.w3.org/2000/svg\">\n" +
            " <!-- Created with SVG-edit - http://svg-edit.googlecode.com/ -->\n" +
            " <g>\n" +
            "  <title>Layer 1</title>\n" +
            "  <circle fill=\"#ffffff\" stroke=\"#000000\" stroke-width=\"0.75\" cx=\"256\" cy=\"256\" id=\"svg_2\" r=\"250\"/>\n" +
            "  <circle fill=\"#33b5e5\" stroke=\"#000000\" stroke-width=\"0\" stroke-linejoin=\"null\" stroke-linecap=\"null\" cx=\"255\" cy=\"256\" id=\"svg_3\" r=\"175\"/>\n" +
            " </g>\n" +
            "</svg>";

    public MapIconProvider(Context context) {
        if (context == null) return;
        displayMetrics = context.getResources().getDisplayMetrics();
        this.context = context;
    }

    public MapIconProvider() {
    }

    @Override
    public final String getLabel(LabelKey labelKey) {
        // Only these seven keys have fixed text; any other key falls back to its enum constant
        // name.
        switch (labelKey) {
            case mapmyindia:
                return "MapmyIndia";
            case mapmyindia_retina_256:
                return "MapmyIndia 2x 256";
            case mapmyindia_retina:
                return "MapmyIndia 2x";
            case format_distance_meters:
                return "%s m";
            case format_distance_kilometers:
                return "%s km";
            case format_distance_miles:
                return "%s mi";
            case format_distance_nautical_miles:
                return "%s nm";
            case format_distance_feet:
                return "%s ft";
            default:
                return labelKey.name();
        }
    }

    @Override
    public final String formatLabel(LabelKey labelKey, Object... stringArgs) {
        // The label serves as the format pattern, so format_distance_kilometers with the argument
        // "5" gives "5 km"; for a label without placeholders, the arguments are ignored.
        return String.format(getLabel(labelKey), stringArgs);
    }

    @Override
    public final Bitmap getIconBitmap(IconKind iconKind) {
        float size = 0.3f;
        String svg = null;
        
        try {
		// Each case picks both the SVG and a size factor in inches of screen, which the next step
		// multiplies by densityDpi.
		switch(iconKind.name()) {
            case "marker_default":
                svg = markerDefaultSvg;
                size = 0.3f;
                break;

            case "current_location":
                svg = currentLocationSvg;
                size = 0.14f;
                break;

            case "direction_arrow":
                svg = directionArrowSvg;
                size = 0.3f;
                break;

            default:
                break;
        }
                
        // Example: at densityDpi 480, marker_default and direction_arrow give (int)(0.3*480)=144
        // pixels square, and current_location gives (int)(0.14*480)=67.
        int bitmapsize = (int)(size * context.getResources().getDisplayMetrics().densityDpi);
        
        SvgParser svgParser = SvgLoader.load(svg);
		Picture pic = svgParser.renderPicture(bitmapsize, bitmapsize);
		PictureDrawable picDrawable = new PictureDrawable(pic);
		// The picture is drawn onto a fresh ARGB_8888 bitmap sized from the drawable's intrinsic
		// width and height. The bitmap starts fully transparent, so only the icon shapes are
		// opaque.
		Bitmap bitmap = Bitmap.createBitmap(picDrawable.getIntrinsicWidth(), picDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(picDrawable.getPicture());
		
        return bitmap;
        
        }
        catch (OutOfMemoryError ex)	{
        	// On out-of-memory, a garbage collection is requested before the same error is
        	// rethrown to the caller.
        	System.gc();
        	throw ex;
        }  
    }

    /**
     * Builds decode options that scale a default-density image to the device's dpi, reading and
     * writing the density fields through reflection. If a field is missing or inaccessible, it
     * returns null instead of throwing.
     */
    private BitmapFactory.Options createDensityOptions() {
        try {
            Field fDensityDefault = DisplayMetrics.class.getDeclaredField("DENSITY_DEFAULT");
            Field fDensity = BitmapFactory.Options.class.getDeclaredField("inDensity");
            Field fTargetDensity = BitmapFactory.Options.class.getDeclaredField("inTargetDensity");
            Field fDensityDpi = DisplayMetrics.class.getDeclaredField("densityDpi");
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            fDensity.setInt(bitmapOptions, fDensityDefault.getInt(null));
            fTargetDensity.setInt(bitmapOptions, fDensityDpi.getInt(displayMetrics));
            return bitmapOptions;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            return null;
        }
    }

    @Override
    public final Drawable getIconDrawable(IconKind iconKind) {
        // Wraps the rendered bitmap with the context's resources so the drawable reports its size
        // for the screen density.
        return new BitmapDrawable(context.getResources(), getIconBitmap(iconKind));
    }

    @Override
    public final float getDensity() {
        return displayMetrics.density;
    }

    private static StringBuffer encodeSigned(int num) {
        // Doubling frees bit 0, and inverting negatives stores the sign there. So -1 becomes -2
        // and then ~(-2)=1, while +1 becomes 2.
        int shifted = num << 1;
        if (num < 0) {
            shifted = ~shifted;
        }

        return encodeUnsigned(shifted);
    }

    private static StringBuffer encodeUnsigned(int num) {
        StringBuffer sb = new StringBuffer();
        // Emits the value five bits at a time, lowest group first, with 0x20 set on every group
        // except the last, and adds 63 to each chunk. Example: 40 gives (32|8)+63=103, 'g', then
        // 40>>5=1 gives 64, '@', so the output is "g@".
        while (num >= 0x20) {
            int nextValue = (0x20 | (num & 0x1f)) + 63;
            sb.append((char)nextValue);
            num >>= 5;
        }
        num += 63;
        sb.append((char)num);
        return sb;
    }
    public static String encodePolyline(ArrayList<GeoPoint> path, int precision) {
        int lastLat = 0;
        int lastLng = 0;
        StringBuffer result = new StringBuffer();
        // Each point is written as the latitude and then longitude difference from the previous
        // point, starting from zero. The first pair therefore holds absolute E6 values, and later
        // pairs stay short when points are close.
        for (GeoPoint point : path) {
            int lat = point.getLatitudeE6();
            int lng = point.getLongitudeE6();
    
            int dLat = lat - lastLat;
            int dLng = lng - lastLng;
    
            result.append(encodeSigned(dLat));
            result.append(encodeSigned(dLng));
    
            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }
    public static ArrayList<GeoPoint> decodePolyline(String encodedString, int precision, boolean update) {
        int index = 0;
        int len = encodedString.length();
        int lat = 0;
        int lng = 0;
        int result;
        int shift;
        int b;
        int dlat;
        int dlng;
        // len/3 is only an initial capacity; the list grows as points are added.
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>(len / 3);
        while (index < len) {
            result = 0;
            shift = 0;
            // Rebuilds one value by OR-ing five-bit groups into rising positions until a character
            // lacking the 0x20 continuation bit appears, mirroring encodeUnsigned.
            do {
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
    
            // Reverses encodeSigned: an odd value marks a negative, so 1 decodes to ~0 = -1 and 2
            // decodes to 1.
            dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            // Deltas accumulate, so each point depends on every character before it and decoding
            // must start at the beginning of the string.
            lat += dlat;
            result = 0;
            shift = 0;
            do {
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lng += dlng;
            GeoPoint p = new GeoPoint(lat, lng, 0);
            points.add(p);
        }
        return points;
    }

}
