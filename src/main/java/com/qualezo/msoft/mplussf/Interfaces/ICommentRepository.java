/*
 * Declares a standalone comment store outside IRepository: add, look up by id or name, list by
 * module and comment type, and clear all.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Comment;
import com.qualezo.msoft.mplussf.Models.Constants;

import java.util.List;

public interface ICommentRepository {
    void Add(Comment comment);

    Comment FindById(long id);

    Comment FindByName(String name);

    List<Comment> GetCommentsByModule(Constants.Modules module, Constants.CommentTypes type);

    void RemoveAll();
}
