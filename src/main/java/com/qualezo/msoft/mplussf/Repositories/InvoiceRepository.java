/*
 * Stores and queries invoices and their lines through Sugar ORM record methods, linking each line
 * to its invoice by the STFICHEREF column, which holds the invoice id. Deletion cascades by hand:
 * the bulk removal methods delete every matching line before the invoice itself.
 * removeLinesAndRestoreWarehouse also adjusts a product stock column by each line amount while it
 * deletes. Two methods mark records that have a non-empty GUID as Readonly and then set a progress
 * dialog to 100. Each row is saved or deleted on its own, so a failure partway leaves the earlier
 * changes in place.
 */
package com.qualezo.msoft.mplussf.Repositories;

import android.app.ProgressDialog;

import com.qualezo.msoft.mplussf.Interfaces.IInvoiceRepository;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswer;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class InvoiceRepository  implements IInvoiceRepository {
    @Override
    public void add(Invoice entity) {
        entity.save();
    }

    @Override
    public void update(Invoice entity) throws Exception {
        // Only an invoice whose id is already stored gets saved; on a miss the caller gets an
        // Exception and nothing is written.
        Invoice _invoice = findById(entity.getId());
        if (_invoice != null) {
            entity.save();
        } else throw new Exception("Invoice not found");
    }

    @Override
    public void remove(long id) throws Exception {
        Invoice entity = Invoice.findById(Invoice.class, id);
        if (entity != null) {
            entity.delete();
        } else throw new Exception("Invoice not found");
    }

    /**
     * Deletes the lines of the invoice with this id one by one but leaves the invoice row; an id
     * with no lines does nothing.
     */
    public void removeLines(long id) {
        List<InvoiceLine> lines = InvoiceLine.find(InvoiceLine.class," STFICHEREF=" + String.valueOf(id));
        for (InvoiceLine line : lines) {
            line.delete();
        }
    }


    /**
     * Deletes an invoice's lines and applies each line amount to the product column named by
     * warehouseCode: Arrival documents subtract, every other module adds. For example, a sales
     * line of amount 3 on product 7 with warehouseCode W1 runs UPDATE PRODUCT SET W1=W1+3 WHERE
     * PRODUCT_ID=7.
     */
    public void removeLinesAndRestoreWarehouse(long id, Constants.Modules module, String warehouseCode)
    {
        List<InvoiceLine> lines = InvoiceLine.find(InvoiceLine.class," STFICHEREF=" + String.valueOf(id));
        String op="+";
        if(module== Constants.Modules.Arrival)
            op="-";
        for (InvoiceLine line : lines) {
            // warehouseCode is placed twice into the SQL text as a column name, so it must name an
            // existing PRODUCT column.
            Product.executeQuery("UPDATE PRODUCT SET " +warehouseCode +"=" +warehouseCode +op + String.valueOf(line.getAmount()) + " WHERE PRODUCT_ID=" + line.getProductId());
            line.delete();
        }

    }

    /**
     * Deletes every invoice whose GUID is listed in DOCUMENT_GUID or is empty, removing its lines
     * first. It then blanks the GUID of question answers that match the same condition instead of
     * deleting them.
     */
    public void removeByGuid()
    {
        List<Invoice> invoices = Invoice.find(Invoice.class,
               " GUID IN (SELECT GUID FROM DOCUMENT_GUID) OR GUID='' ");
        for (Invoice invoice : invoices) {
            List<InvoiceLine> lines = InvoiceLine.find(InvoiceLine.class," STFICHEREF=" + invoice.getId());
            for (InvoiceLine line : lines) {
                line.delete();
            }
            invoice.delete();
        }

        List<QuestionAnswer> questionAnswers = QuestionAnswer.find(QuestionAnswer.class,
                " GUID IN (SELECT GUID FROM DOCUMENT_GUID) OR GUID='' ");
        for (QuestionAnswer questionAnswer : questionAnswers) {
            // A blank GUID keeps matching GUID='' on later calls and drops the answer out of the
            // GUID<>'' filter used by doReadOnlyAllQuestions.
            questionAnswer.setGuid("");
            questionAnswer.save();
        }

    }

    /**
     * Sets Readonly on every invoice with a non-empty GUID, saving each one. The dialog is moved
     * to 100 only after the loop, with no intermediate steps, so it must not be null.
     */
    public  void doReadOnlyAllInvoices(ProgressDialog mProgressDialog){
        List<Invoice> invoices = Invoice.find(Invoice.class, "GUID<>''");
        for (Invoice invoice : invoices) {
            invoice.setStatus(Constants.Statuses.Readonly);
            invoice.save();
        }
        mProgressDialog.setProgress(100);

    }

    /**
     * Same pattern as doReadOnlyAllInvoices, applied to question answers with a non-empty GUID.
     */
    public  void doReadOnlyAllQuestions(ProgressDialog mProgressDialog){
        List<QuestionAnswer> questionAnswers = QuestionAnswer.find(QuestionAnswer.class, "GUID<>''");
        for (QuestionAnswer questionAnswer : questionAnswers) {
            questionAnswer.setStatus(Constants.Statuses.Readonly);
            questionAnswer.save();
        }
        mProgressDialog.setProgress(100);

    }

    public void removeByDate(String dateEpoch)
    {
        // dateEpoch is bound as a query argument and compared with DATE_ using <=, so invoices
        // dated exactly at the cutoff are removed too.
        List<Invoice> invoices = Invoice.find(Invoice.class,"  DATE_<=? ", dateEpoch);
        for (Invoice invoice : invoices) {
            List<InvoiceLine> lines = InvoiceLine.find(InvoiceLine.class," STFICHEREF=" + invoice.getId());
            for (InvoiceLine line : lines) {
                line.delete();
            }
            invoice.delete();
        }
    }

    @Override
    public void removeAll()
    {
        // Both tables are emptied without any condition, lines before invoices.
        InvoiceLine.deleteAll(InvoiceLine.class);
        Invoice.deleteAll(Invoice.class);
    }

    @Override
    public Invoice findById(long id) {
        Invoice entity = Invoice.findById(Invoice.class,id);
        return entity;
    }

    @Override
    public List<InvoiceLine> getLinesByInvoiceId(long invoiceId) {
        // Returns the lines whose STFICHEREF equals the invoice id, in whatever order the query
        // yields; an unknown id gives an empty list.
        List<InvoiceLine> entity = InvoiceLine.find(InvoiceLine.class, " STFICHEREF=" + String.valueOf(invoiceId),null);
        return entity;
    }
    /**
     * Same as getLinesByInvoiceId, but keeps only lines with LINETYPE=2.
     */
    public List<InvoiceLine> getPromoLinesByInvoiceId(long invoiceId) {
        List<InvoiceLine> entity = InvoiceLine.find(InvoiceLine.class, " STFICHEREF=" + String.valueOf(invoiceId) +" AND LINETYPE=2",null);
        return entity;
    }

    public short getLineCountByInvoiceId(long invoiceId) {
       // Counts the invoice's LINETYPE=2 lines; casting the long count to short makes any count
       // above 32767 wrap to a negative number.
       return (short) InvoiceLine.count(InvoiceLine.class, " STFICHEREF=" + String.valueOf(invoiceId) +" AND LINETYPE=2",null);
    }

    @Override
    public List<Invoice> getInvoicesByTrCode(short trCode) {
        // The ORDER BY appended to the where clause sorts the results by DATE_ in ascending order.
        List<Invoice> invoices = Invoice.find(Invoice.class," TRCODE=" + String.valueOf(trCode) + " ORDER BY DATE_");
        return invoices;
    }

    /**
     * Builds a comma list such as 1,8,9 from the array and queries TRCODE IN (...) ordered by
     * DATE_. An empty array skips the query and returns an empty list, which also keeps the trim
     * below from running on an empty string.
     */
    @Override
    public List<Invoice> getInvoicesByTrCode(short[] trCodeArray) {
        List<Invoice> invoices = new ArrayList<Invoice>();
        if(trCodeArray.length>0){

            String trCodeJoinString="";
            for (int i=0;i<trCodeArray.length;i++){
                trCodeJoinString+=String.valueOf(trCodeArray[i])+",";
            }
            // Drops the comma added after the last code: for {3, 5} the text goes from 3,5, to
            // 3,5.
            trCodeJoinString=trCodeJoinString.substring(0,trCodeJoinString.length()-1);

            invoices = Invoice.find(Invoice.class," TRCODE IN (" + trCodeJoinString + ") ORDER BY DATE_");
        }

        return invoices;
    }

    @Override
    public List<Invoice> getAll() {
        return Invoice.listAll(Invoice.class);
    }

    @Override
    public Invoice getInvoiceByNumber(String number) {
        // Returns the first invoice whose number equals the argument, or null when none matches;
        // if numbers repeat, the query does not fix which one comes first.
        Invoice entity = Select.from(Invoice.class).where(Condition.prop("number").eq(number)).first();
        return entity;
    }
}
