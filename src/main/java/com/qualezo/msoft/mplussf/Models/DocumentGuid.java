package com.qualezo.msoft.mplussf.Models;

import com.orm.SugarRecord;

/**
 * GUID of a document the server already holds, stored in DOCUMENT_GUID.GUID. Local invoices and
 * cashes with these GUIDs are removed before the server's copies are imported.
 */
public class DocumentGuid extends SugarRecord {
    private String guid;

    public DocumentGuid() {
    }

    public DocumentGuid(String guid) {
        this.guid = guid;
    }
}
