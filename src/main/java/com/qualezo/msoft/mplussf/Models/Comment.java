/*
 * Persists reference comment entries in the "RefComments" table through Sugar ORM. Each row pairs
 * a name with an index, a comment slot from Constants.CommentTypes and the module from
 * Constants.Modules that it belongs to.
 */
package com.qualezo.msoft.mplussf.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "RefComments")
public class Comment extends SugarRecord {
    private String name;
    /**
     * A plain int kept alongside the type and module, and nothing here checks its range or
     * uniqueness.
     */
    private int commentIndex;
    private Constants.CommentTypes type;
    private Constants.Modules module;

    /**
     * Sugar ORM builds records through this constructor when it reads rows.
     */
    public Comment() {

    }

    public Comment(String name, int commentIndex, Constants.CommentTypes type, Constants.Modules module) {
        this.name = name;
        this.commentIndex = commentIndex;
        this.type = type;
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

    public Constants.CommentTypes getType() {
        return type;
    }

    public void setType(Constants.CommentTypes type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
