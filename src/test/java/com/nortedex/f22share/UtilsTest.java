/*
 * Checks the text Utils makes for durations, distances and weights on the share images, and that
 * createScaledBitmap fits inside or crops to a target size while its source keeps its size.
 */
package com.nortedex.f22share;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** The number formats drawn on the share images, and the bitmap scaling the photo path uses. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void workoutValuesAreFormattedForTheImages() {
        Context context = RuntimeEnvironment.getApplication();
        String min = context.getString(R.string.category_min);
        String hr = context.getString(R.string.category_hr);
        // 45 min 7 s plus 999 ms shows as 45:07, so leftover milliseconds are cut, not rounded;
        // under an hour the minutes unit follows.
        assertEquals("45:07 " + min, Utils.getDurationAsString(context, (45 * 60 + 7) * 1000L + 999));
        assertEquals("0:00 " + min, Utils.getDurationAsString(context, 0));
        // 3930 s reaches an hour, so the form becomes h:mm:ss with the hour unit.
        assertEquals("1:05:30 " + hr, Utils.getDurationAsString(context, (3600 + 5 * 60 + 30) * 1000L));

        assertEquals("5.2", Utils.getTextForDistance(5.2));
        // Distances keep at most two decimals, 3.14159 giving 3.14, and 10.0 drops its trailing
        // zero.
        assertEquals("3.14", Utils.getTextForDistance(3.14159));
        assertEquals("10", Utils.getTextForDistance(10.0));

        assertEquals("72.5", Utils.getWeightAsString(72.5, true));
        assertEquals("80", Utils.getWeightAsString(80.0, true));
        // With false the weight has no decimal, 160.4 showing as 160; with true, 72.5 keeps its
        // one decimal.
        assertEquals("160", Utils.getWeightAsString(160.4, false));
    }

    @Test
    public void scaledBitmapFitsInsideOrCropsToTheTarget() {
        Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // Fit keeps the 2:1 shape inside 400×400, so 800×400 halves to 400×200.
        Bitmap fit = Utils.createScaledBitmap(wide, 400, 400, Utils.SCALING_LOGIC_FIT, Bitmap.CompressFormat.PNG, 100);
        assertEquals(400, fit.getWidth());
        assertEquals(200, fit.getHeight());
        // Crop returns exactly the target size, 300×300, from the 2:1 source.
        Bitmap crop = Utils.createScaledBitmap(wide, 300, 300, Utils.SCALING_LOGIC_CROP, Bitmap.CompressFormat.PNG, 100);
        assertEquals(300, crop.getWidth());
        assertEquals(300, crop.getHeight());
        // A different bitmap comes back and the source stays 800 wide.
        assertNotSame(wide, crop);
        assertEquals(800, wide.getWidth());
    }
}
