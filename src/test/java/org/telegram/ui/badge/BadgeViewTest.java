/*
 * Sets badges on a single BadgeView under Robolectric and checks its second and third children,
 * the title and value text views.
 */
package org.telegram.ui.badge;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {
    // The title shows upper-cased; the value signed: a gain with "+", a loss with one "-", cut toward zero, exactly 0 shows nothing.
    @Test
    public void signedValue() {
        BadgeView badge = new BadgeView(RuntimeEnvironment.getApplication());
        float[] values = {25f, -2.7f, 2.7f, 0.4f, -0.4f, 0f};
        String[] expected = {"+25", "-2", "+2", "+0", "0", ""};
        for (int i = 0; i < values.length; i++) {
            badge.setBadge(android.R.drawable.star_on, "coins", values[i]);
            assertEquals("COINS", ((TextView) badge.getChildAt(1)).getText().toString());
            // The message is the input value, so a failure names its case. Reusing one badge also
            // checks that each call overwrites the previous text.
            assertEquals(String.valueOf(values[i]), expected[i], ((TextView) badge.getChildAt(2)).getText().toString());
        }
    }
}
