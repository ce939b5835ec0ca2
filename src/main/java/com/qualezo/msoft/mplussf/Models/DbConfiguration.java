/*
 * Persists a counter of sends and compares it with the send limit read from Configuration.
 */
package com.qualezo.msoft.mplussf.Models;

import android.content.Context;

import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.orm.SugarRecord;

public class DbConfiguration extends SugarRecord {
    public int countSent;

    public int getCountSent() {
        return countSent;
    }

    public void setCountSent(int countSent) {
        this.countSent = countSent;
    }

    public void resetSendCount() {
        this.countSent = 0;
    }

    public void increaseSendCount() {
        this.countSent++;
    }

    /**
     * A limit of 0 or below means no limit, so this returns false. With a limit of 5, a count of 5
     * returns true.
     */
    public boolean isLimitedSendCount(Context ctx) {
        Configuration configuration = Configuration.Factory(ctx);
        int sendLimit = configuration.getSendLimit();
        return (this.countSent >= sendLimit) && (sendLimit > 0);
    }

    /**
     * The result can go negative: a limit of 10 with 12 sent gives -2.
     */
    public int getRestLimit(int laststLimit) {
        return laststLimit - this.countSent;
    }
}
