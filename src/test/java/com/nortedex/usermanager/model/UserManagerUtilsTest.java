package com.nortedex.usermanager.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The profile's unit conversions: values are kept in kg and cm and shown in lbs or ft/in. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerUtilsTest {

    @Test
    public void heightConvertsBetweenCentimetresAndFeetAndInches() {
        // 180 cm ÷ 2.54 = 70.87 in, rounded to 71: 5 ft 11 in.
        assertArrayEquals(new int[]{5, 11}, UserManagerUtils.calculateCmToFoot(180));
        // 71.5 in rounds up to a whole 6 ft, no "5 ft 12 in"
        assertArrayEquals(new int[]{6, 0}, UserManagerUtils.calculateCmToFoot(181.61));
        assertArrayEquals(new int[]{5, 0}, UserManagerUtils.calculateCmToFoot(152.4));
        // 71 in × 2.54 = 180.34 cm; with true the result lands on a half step, 180.5.
        assertEquals(180.34, UserManagerUtils.calculateFootToCm(5, 11, false), 1e-9);
        assertEquals(180.5, UserManagerUtils.calculateFootToCm(5, 11, true), 1e-9);
        assertEquals(152.5, UserManagerUtils.calculateFootToCm(5, 0, true), 1e-9);
    }

    @Test
    public void weightConvertsBetweenKilogramsAndPounds() {
        // 70 kg ≈ 154.32 lb; true puts it on a half step, 154.5.
        assertEquals(154.32, UserManagerUtils.calculateKgToLbs(70, false), 0.005);
        assertEquals(154.5, UserManagerUtils.calculateKgToLbs(70, true), 1e-9);
        assertEquals(70.307, UserManagerUtils.calculateLbsToKg(155, false), 0.001);
        assertEquals(70.5, UserManagerUtils.calculateLbsToKg(155, true), 1e-9);
        // a stored weight read back in pounds gives the pounds that were entered
        assertEquals(160.5, UserManagerUtils.calculateKgToLbs(UserManagerUtils.calculateLbsToKg(160.5, false), true), 1e-9);
    }
}
