/*
 * Lists a client's debt documents, one row each with the document type, date and sum, taken from
 * the ClientDebt list given at construction.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.ClientDebt;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class ClientDebtAdapter extends BaseAdapter {
    private Context context;
    private List<ClientDebt> debts;

    public ClientDebtAdapter(Context mcontext, List<ClientDebt> data) {
        this.context = mcontext;
        this.debts = data;
    }

    @Override
    public int getCount() {
        return this.debts.size();
    }

    @Override
    public ClientDebt getItem(int i) {
        return this.debts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the debt record's id.
        return this.debts.get(i).getId();
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            // A row is inflated only when no recycled one is passed in; all three texts are
            // overwritten below.
            view= LayoutInflater.from(context).inflate(R.layout.layout_client_debt_item,viewGroup,false);
        }

        TextView _docType = (TextView) view.findViewById(R.id.client_info_debt_type_textView);
        TextView _docDate = (TextView) view.findViewById(R.id.client_info_debt_date_textView);
        TextView _docSum = (TextView) view.findViewById(R.id.client_info_debt_sum_textView);

        ClientDebt debt = getItem(i);

            _docType.setText(String.valueOf(debt.getType()));
            // The date is shown as day.month.year with 24-hour time and seconds; type and sum go
            // through String.valueOf without other formatting.
            _docDate.setText(Utils.getDateAsFormat(debt.getDate(),"dd.MM.yyyy HH:mm:ss"));
            _docSum.setText(String.valueOf(debt.getSum()));

        return view;
    }
}
