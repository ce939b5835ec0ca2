/*
 * Base activity holding a toolbar field that subclasses must assign before calling
 * setToolbarTitle.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar baseToolBar;


    public void setToolbarTitle(String title){

        baseToolBar.setTitle(title);
    }
}
