/*
 * Declares a store whose only operation removes all of its records.
 */
package com.qualezo.msoft.mplussf.Interfaces;

public interface IDocumentGuidRepository {
    void RemoveAll();
}
