/*
 * Returns true only for null or the empty string; spaces count as content.
 */
package com.qualezo.msoft.mplussf.Managers;

public class ValidationManager {

    public static  boolean IsEmptyOrNull(String data){
        return data==null || data.equals("");
    }
}
