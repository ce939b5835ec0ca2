/*
 * Clears the DocumentGuid table, whose GUID list CashRepository.removeByGuid reads to choose which
 * Cash rows to delete.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IDocumentGuidRepository;
import com.qualezo.msoft.mplussf.Models.DocumentGuid;

public class DocumentGuidRepository implements IDocumentGuidRepository {


    @Override
    public void RemoveAll() {
        DocumentGuid.deleteAll(DocumentGuid.class);
    }
}
