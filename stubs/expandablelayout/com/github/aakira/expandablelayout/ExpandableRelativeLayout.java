/*
 * Stand-in for the expandable-layout library, which no reachable registry serves; written from this
 * app's calls.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose toggle() hides it when shown and shows it when hidden. Its first state is
 * whatever the layout XML gives (android:visibility).
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
