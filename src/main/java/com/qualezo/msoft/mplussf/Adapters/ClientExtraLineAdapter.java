/*
 * Lists the product lines of a client document, showing name, code, price, amount, first discount,
 * net total and VAT for each. The currency label is read once at construction. The second discount
 * column switches between the bracketed second discount and a combined discount text, following a
 * configuration flag read on each bind.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.ClientExtraLine;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class ClientExtraLineAdapter extends BaseAdapter {
    private Activity context;
    private Configuration configuration;

    private List<ClientExtraLine> extraLines;
    private String currency;

    public ClientExtraLineAdapter(Activity mcontext, List<ClientExtraLine> data) {
        this.context = mcontext;
        this.extraLines = data;

        currency =  Utils.getCurrencyAsString(context);
        // Built once here with the activity as context.
        configuration = Configuration.Factory(mcontext);
    }

    @Override
    public int getCount() {
        return this.extraLines.size();
    }

    @Override
    public ClientExtraLine getItem(int i) {
        return this.extraLines.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Always 0, so rows are identified only by position.
        return  0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if(view==null){
            // Inflated only when no recycled row is passed in; every text view is rewritten below.
            view= LayoutInflater.from(context).inflate(R.layout.client_extra_line_item_layout,viewGroup,false);
        }

        TextView productNameTextView = (TextView) view.findViewById(R.id.extra_line_product_name);
        TextView productCodeTextView = (TextView) view.findViewById(R.id.extra_line_product_code);
        TextView priceTextView = (TextView) view.findViewById(R.id.extra_line_price);
        TextView amountTextView = (TextView) view.findViewById(R.id.extra_line_amount);
        TextView discount1TextView = (TextView) view.findViewById(R.id.extra_line_discount1);
        TextView discount2TextView = (TextView) view.findViewById(R.id.extra_line_discount2);
        TextView totalTextView = (TextView) view.findViewById(R.id.clientExtraLine_total);
        TextView vatTextView = (TextView) view.findViewById(R.id.extra_line_vat);

        ClientExtraLine clientExtraLine = getItem(i);

        productNameTextView.setText(clientExtraLine.getProductName());
        productCodeTextView.setText(clientExtraLine.getProductCode());
        // Price and net total carry the currency label, while VAT gets a percent sign, so 18.0
        // shows as "18.0 %".
        priceTextView.setText(String.valueOf(clientExtraLine.getPrice())+" "+currency);
        amountTextView.setText(String.valueOf(clientExtraLine.getAmount()));
        discount1TextView.setText(String.valueOf(clientExtraLine.getDiscount1()));
        totalTextView.setText(String.valueOf(clientExtraLine.getNetTotal())+" "+currency);
        vatTextView.setText(String.valueOf(clientExtraLine.getVat())+" %");


        // By default the second discount is shown in brackets, so 5.0 becomes "[5.0]".
        String discountText = "[" + String.valueOf(clientExtraLine.getDiscount2()) +  "]";

        // When the configuration enables discount text, the unbracketed getAllDiscounts value
        // replaces the bracketed default.
        if (Configuration.Factory(context).isShowDiscountsText()){
            discountText = String.valueOf(clientExtraLine.getAllDiscounts());
        }

        discount2TextView.setText(discountText);

        return view;
    }
}
