/*
 * Exception whose message is the localized cannot_connect_server string, resolved through the
 * given Context when constructed.
 */
package com.qualezo.msoft.mplussf.Models.Exceptions;

import android.content.Context;

import com.qualezo.msoft.mplussf.R;

public class CannotConnectException extends Exception {

    public CannotConnectException(Context context) {
        super(context.getString(R.string.cannot_connect_server));
    }
}
