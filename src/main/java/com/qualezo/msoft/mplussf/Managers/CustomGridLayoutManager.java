package com.qualezo.msoft.mplussf.Managers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The catalogue grid: a vertical grid with spanCount columns.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
