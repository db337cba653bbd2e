/*
 * Feeds one solid-colour 8×6 photo through each of ImageFilter's five filters and checks that
 * every result is a new bitmap of the same size and that the photo keeps its colour. The first
 * four results are then checked for the colour shift of their kind; the fifth is checked only for
 * size.
 */
package com.nortedex.f22share;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The photo category's five colour filters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterTest {

    @Test
    public void filtersMakeANewImageOfTheSameSizeAndLeaveThePhoto() {
        // Red 40 and blue 200 give the warm and cool checks a known starting point.
        int blue = Color.rgb(40, 90, 200);
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        photo.eraseColor(blue);
        Bitmap[] out = {ImageFilter.getFilter1(photo), ImageFilter.getFilter2(photo), ImageFilter.getFilter3(photo),
                ImageFilter.getFilter4(photo), ImageFilter.getFilter5(photo)};
        for (Bitmap b : out) {
            assertNotSame(photo, b);
            assertEquals(8, b.getWidth());
            assertEquals(6, b.getHeight());
        }
        // Reading the source pixel after all five calls shows that no filter drew into the photo
        // itself.
        assertEquals(blue, photo.getPixel(3, 3));

        int sepia = out[0].getPixel(3, 3);
        assertTrue(Color.red(sepia) >= Color.green(sepia) && Color.green(sepia) >= Color.blue(sepia));
        int grey = out[1].getPixel(3, 3);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        int warm = out[2].getPixel(3, 3);
        // Warm must both raise red above 40 and lower blue below 200; cool needs only one of the
        // opposite moves.
        assertTrue(Color.red(warm) > 40 && Color.blue(warm) < 200);
        int cool = out[3].getPixel(3, 3);
        assertTrue(Color.red(cool) < 40 || Color.blue(cool) > 200);
        // A null photo gives null back from the grey filter.
        assertNull(ImageFilter.getFilter2(null));
    }
}
