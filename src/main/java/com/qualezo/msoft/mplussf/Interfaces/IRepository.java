/*
 * Generic storage contract for many repositories here: find by id, list all, add, update, remove
 * by id, and clear; update and remove declare checked exceptions that callers must handle.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import java.util.List;

public interface IRepository<T> {
    T findById(long id);

    List<T> getAll();

    void add(T entity);

    void update(T entity) throws Exception;

    void remove(long id) throws Exception;

    void removeAll();
}
