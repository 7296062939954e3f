/*
 * Builds a fixed 86 by 60 dp tile with an icon, a one-line uppercase title pinned to the bottom
 * and a small colored value label near the top left. The constructor creates and positions the
 * three child views once. setBadge or setBadgeText then fill them, and onMeasure forces the fixed
 * size whatever the parent offers.
 */
package org.telegram.ui.badge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

public class BadgeView extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView valueView;

    public BadgeView(Context context) {
        super(context);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon fills the frame except for a 12 dp bottom margin, which leaves room for the
        // title row below it.
        addView(iconView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0.0f, 0.0f, 0.0f, 12.0f));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title spans the width with 4 dp side insets and is cut off with an ellipsis, so a
        // long title never wraps up into the icon area.
        addView(titleView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 4.0f, 0.0f, 4.0f, 0.0f));

        valueView = new TextView(context);
        valueView.setTextColor(0xff6cc3ff);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        valueView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // The value label sits 57 dp from the left and 3 dp down, over the right part of the icon.
        addView(valueView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 57.0f, 3.0f, 0.0f, 0.0f));
    }

    /**
     * Formats the value as a signed whole number. 0 shows nothing, 3.7 shows "+3" and -2.9 shows
     * "-2", because the int cast truncates toward zero. A value like 0.4 is not zero, so it shows
     * "+0". title must not be null, since it is upper-cased.
     */
    public void setBadge(int iconRes, String title,  float value) {
        iconView.setImageResource(iconRes);
        titleView.setText(title.toUpperCase());

        if(value == 0){
            valueView.setText("");
        } else if(value > 0) {
            valueView.setText("+" + (int)value);
        } else {
            valueView.setText("" + (int)value);
        }
    }

    /**
     * Like setBadge, but the value text is shown exactly as given.
     */
    public void setBadgeText(int iconRes, String title, String value) {
        iconView.setImageResource(iconRes);
        titleView.setText(title.toUpperCase());
        valueView.setText(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored, so the badge always measures exactly 86 by 60 dp,
        // converted to pixels by AndroidUtilities.dp.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(86.0f), View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(60.0f), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
