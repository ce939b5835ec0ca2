package com.qualezo.msoft.mplussf.Interfaces;

/**
 * Activities implement this so their field setup lives in initiliaze.
 */
public interface IActivity {

    /*
    * Implement this method with fields initiliaze
    * */
    public void initiliaze();
}
