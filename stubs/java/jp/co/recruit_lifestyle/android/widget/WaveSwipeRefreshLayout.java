package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Stand-in for the WaveSwipeRefreshLayout widget (its library is not served here): the support
 * library's SwipeRefreshLayout, with the wave colour as its progress background colour and the
 * library's own refresh listener.
 */
public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(int color) {
        setProgressBackgroundColorSchemeColor(color);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /** Refresh listener: onRefresh() is called when the user pulls to refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
