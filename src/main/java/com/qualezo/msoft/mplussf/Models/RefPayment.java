/*
 * Persists reference payment entries in the "RefPayments" table through Sugar ORM. Each entry
 * pairs a name with an index and the module from Constants.Modules that it belongs to.
 */
package com.qualezo.msoft.mplussf.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "RefPayments")
public class RefPayment extends SugarRecord {
    private String name;
    /**
     * Kept as given, and nothing here checks its range.
     */
    private int commentIndex;
    private Constants.Modules module;

    /**
     * Sugar ORM builds records through this constructor when it reads rows.
     */
    public RefPayment() {

    }

    public RefPayment(String name, int commentIndex, Constants.Modules module) {
        this.name = name;
        this.commentIndex = commentIndex;
        this.module = module;
    }

    public int getCommentIndex() {
        return commentIndex;
    }

    public void setCommentIndex(int commentIndex) {
        this.commentIndex = commentIndex;
    }

    public Constants.Modules getModule() {
        return module;
    }

    public void setModule(Constants.Modules module) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
