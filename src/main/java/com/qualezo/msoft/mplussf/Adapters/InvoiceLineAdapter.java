/*
 * Shows invoice lines in a list view, using a row layout chosen by the caller. When that layout is
 * the full invoice-line layout, each row shows product, pricing, discount, VAT and scan-count
 * fields. Any other layout is bound as a compact counting row with only a name and an amount.
 * Product names are read from the product repository on every bind, while the currency text is
 * read once in the constructor.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ProductRepository;

import java.util.List;

public class InvoiceLineAdapter extends BaseAdapter {

    private List<InvoiceLine> lines;
    private Context context;
    /**
     * Fixed for the adapter's life; getView both inflates it and compares it with the full line
     * layout to decide which fields exist.
     */
    private int layoutId;

    private ProductRepository productRepository;
    private String currency;

    public InvoiceLineAdapter(Context mcontext, List<InvoiceLine> data, int layouId) {
        layoutId = layouId;
        context = mcontext;
        lines = data;
        productRepository = new ProductRepository();
        // Cached so rows don't re-read the currency setting on each bind.
        currency = Utils.getCurrencyAsString(context);
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public InvoiceLine getItem(int i) {
        return lines.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the line's stored id, not its position.
        return lines.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);

        InvoiceLine line = getItem(i);
        // Looked up before the layout branch because both row styles show the product name.
        String productName = productRepository.GetNameById(line.getProductId());

        // Any layout other than this one must contain the counting row views, since the else
        // branch looks them up and sets their text.
        if (layoutId == R.layout.layout_invoice_line_list_item) {
            TextView productNameTextView = view.findViewById(R.id.invoice_line_product_textView);
            TextView discount = view.findViewById(R.id.invoice_line_discount_textView);
            TextView discounts = view.findViewById(R.id.invoice_line_discounts_textView);
            TextView amount = view.findViewById(R.id.invoice_line_amount_TextView);
            TextView price = view.findViewById(R.id.invoice_line_price_textView);
            TextView sum = view.findViewById(R.id.invoice_line_total_textView);
            TextView productId = view.findViewById(R.id.invoice_line_productId_textView);
            TextView productCode = view.findViewById(R.id.invoice_line_productCode_textView);
            TextView vat = view.findViewById(R.id.invoice_line_vat_textView);
            TextView scanCount = view.findViewById(R.id.invoice_line_scancount_textView);

            productId.setText(String.valueOf(line.getProductId()));
            discount.setText(String.valueOf(line.getDiscount()));
            // When the configuration hides the discounts text, this view is not set and keeps its
            // inflated or recycled text.
            if (Configuration.Factory(context).isShowDiscountsText())
                discounts.setText(String.valueOf(line.getAllDiscounts()));

            // Amount is rounded to three places; price and total are shown as stored with the
            // currency appended, and VAT with a percent sign.
            amount.setText(String.valueOf(Utils.Round(line.getAmount(), 3)));
            price.setText(String.valueOf(line.getPrice()) + " " + currency);
            sum.setText(String.valueOf(line.getTotal()) + " " + currency);
            vat.setText(String.valueOf(line.getVat()) + "%");
            productCode.setText(line.getProductCode());
            productNameTextView.setText(productName);
            scanCount.setText(String.valueOf(line.getScanCount()));
        } else {
            TextView productNameTextView = view.findViewById(R.id.counting_line_product_name_textView);
            TextView amountTextView = view.findViewById(R.id.counting_line_amount_textView);
            // Scan count and name are joined by a bar; a count of 3 for a product named Bolt shows
            // "3|Bolt".
            productNameTextView.setText(String.valueOf(line.getScanCount()) + "|" + productName);
            amountTextView.setText(String.valueOf(Utils.Round(line.getAmount(), 3)));
        }

        return view;
    }
}
