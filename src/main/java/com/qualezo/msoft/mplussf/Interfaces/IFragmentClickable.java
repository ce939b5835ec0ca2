/*
 * Contract for a fragment that handles a click passed to it as a View.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import android.view.View;

public interface IFragmentClickable {
    void ClickView(View view);
}
