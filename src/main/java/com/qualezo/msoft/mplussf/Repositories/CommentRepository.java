/*
 * Reads and writes Comment rows through Sugar ORM, looking them up by id, by name, or by module
 * with an optional comment type.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.ICommentRepository;
import com.qualezo.msoft.mplussf.Models.Comment;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class CommentRepository implements ICommentRepository {
    @Override
    public void RemoveAll() {
        Comment.deleteAll(Comment.class);
    }

    @Override
    public void Add(Comment entity) {
        entity.save();
    }

    @Override
    public Comment FindById(long id) {
        Comment entity = Comment.findById(Comment.class, id);
        return entity;
    }

    @Override
    public Comment FindByName(String name) {
        // Returns the first row whose name equals the argument, or null when none matches.
        Comment entity = Select.from(Comment.class).where(Condition.prop("name").eq(name)).first();
        return entity;
    }

    @Override
    public List<Comment> GetCommentsByModule(Constants.Modules modules, Constants.CommentTypes type) {
        // Both enums are compared by their toString() text against the module and type columns, so
        // stored values must match those names exactly.
        List<Comment> entity = Comment.find(Comment.class, " module='" + modules.toString() + "' AND type='" + type.toString() + "' ");
        return entity;
    }

    public List<Comment> getCommentsByModule(Constants.Modules modules) {
        List<Comment> entity = Comment.find(Comment.class, " module='" + modules.toString() + "'");
        return entity;
    }
}
