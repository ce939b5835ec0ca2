/*
 * Lists a client's documents, each row showing date, number, type, total and the client's debt.
 * The currency label is read once at construction and appended to both money figures.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.ClientExtra;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class ClientExtraAdapter extends BaseAdapter {
    private Activity context;

    private List<ClientExtra> extras;
    private String currency;

    private float totalSum;

    public ClientExtraAdapter(Activity mcontext, List<ClientExtra> data,int layoutId) {
        this.context = mcontext;
        this.extras = data;

        currency =  Utils.getCurrencyAsString(context);
    }

    @Override
    public int getCount() {
        return this.extras.size();
    }

    @Override
    public ClientExtra getItem(int i) {
        return this.extras.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if(view==null){
            // Inflated only when no recycled row is passed in; all five texts are rewritten below.
            view= LayoutInflater.from(context).inflate(R.layout.client_extra_item_layout,viewGroup,false);
        }

        TextView dateTextView = (TextView) view.findViewById(R.id.clientExtra_date);
        TextView numberTextView = (TextView) view.findViewById(R.id.clientExtra_number);
        TextView typeTextView = (TextView) view.findViewById(R.id.clientExtra_type);
        TextView totalTextView = (TextView) view.findViewById(R.id.clientExtra_total);
        TextView debtTextView = (TextView) view.findViewById(R.id.clientExtra_debt);

        ClientExtra clientExtra = getItem(i);

        // The debt is prefixed with "B: " and given the currency suffix, so 40.0 shows as "B: 40.0
        // " plus the label; date, number and type are set as the strings stored on the record.
        debtTextView.setText("B: "+ String.valueOf(clientExtra.getClientDebt())+" "+currency);
        dateTextView.setText(clientExtra.getDate());
        numberTextView.setText(clientExtra.getNumber());
        typeTextView.setText(clientExtra.getType());
        // The total gets the same space-and-currency suffix as the debt.
        totalTextView.setText(String.valueOf(clientExtra.getTotal())+" "+currency);

        return view;
    }
}
