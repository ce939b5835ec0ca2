/*
 * Extends the generic invoice store with lookups by one trCode or an array of them, by invoice
 * number, and a fetch of an invoice's lines by its id.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;

import java.util.List;

public interface IInvoiceRepository extends IRepository<Invoice> {
    List<Invoice> getInvoicesByTrCode(short trCode);
    List<Invoice> getInvoicesByTrCode(short[] trCodes);
    Invoice getInvoiceByNumber(String number);

    List<InvoiceLine> getLinesByInvoiceId(long invoiceId);
}
