// Stand-in for the Telegram client's LayoutHelper: FrameLayout parameters from sizes and margins in dp
// (a negative size is MATCH_PARENT / WRAP_CONTENT as it is).
package org.telegram.ui.Components;

import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;

public class LayoutHelper {

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    private static int size(float size) {
        return size < 0 ? (int) size : AndroidUtilities.dp(size);
    }
}
