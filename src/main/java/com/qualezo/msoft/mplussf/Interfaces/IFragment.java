/*
 * Contract for fragments that set themselves up from a given View and can reload their data.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import android.view.View;

public interface IFragment {
    void refreshData();
    void Initiliaze(View view);
}
