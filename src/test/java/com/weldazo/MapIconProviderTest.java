/*
 * Checks under Robolectric, at xxhdpi with native graphics, that MapIconProvider, used through the
 * MapResources interface, draws its icons at fixed pixel sizes in BLUE with transparent corners.
 * It also checks that the provider formats distance labels and reports the screen density. One
 * provider is built per test instance from the Robolectric application, and each test only reads
 * from it.
 */
package com.weldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.weldazo.util.MapResources;
import com.weldazo.util.MapResources.IconKind;
import com.weldazo.util.MapResources.LabelKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class MapIconProviderTest {
    /**
     * Opaque colour that each drawn icon must contain at least once; getPixel returns full ARGB,
     * so the alpha byte is part of every match.
     */
    private static final int BLUE = 0xff33b5e5;
    private final MapResources resources = new MapIconProvider(RuntimeEnvironment.getApplication());

    /**
     * Scans column by column and returns on the first exact ARGB match, so a bitmap with no
     * matching pixel, or with zero width or height, gives false.
     */
    private static boolean shows(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void iconsAreDrawnToTheirSizeInTheirColours() {
        Bitmap location = resources.getIconBitmap(IconKind.current_location);
        assertEquals(67, location.getWidth());
        assertEquals(67, location.getHeight());
        // The centre pixel of the 67-pixel square must be filled, and the corner at (0, 0) must be
        // fully transparent, which getPixel reports as 0.
        assertEquals(BLUE, location.getPixel(33, 33));
        assertEquals(0, location.getPixel(0, 0));

        for (IconKind kind : new IconKind[]{IconKind.marker_default, IconKind.direction_arrow}) {
            // Both kinds come back as BitmapDrawable, which the cast relies on; any other drawable
            // type would make the test throw here.
            Bitmap bitmap = ((BitmapDrawable) resources.getIconDrawable(kind)).getBitmap();
            assertEquals(144, bitmap.getWidth());
            assertEquals(144, bitmap.getHeight());
            assertTrue(kind.name(), shows(bitmap, BLUE));
            // The bottom-left pixel of each 144-pixel square must be transparent.
            assertEquals(0, bitmap.getPixel(0, 143));
        }
    }

    @Test
    public void labelsAndDensity() {
        assertEquals("1.5 km", resources.formatLabel(LabelKey.format_distance_kilometers, "1.5"));
        assertEquals("%s ft", resources.getLabel(LabelKey.format_distance_feet));
        // The xxhdpi qualifier gives a density of exactly 3.0, compared with zero tolerance.
        assertEquals(3.0f, resources.getDensity(), 0f);
    }
}
