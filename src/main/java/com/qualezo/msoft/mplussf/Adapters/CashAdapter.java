/*
 * Feeds a list widget with cash records, one row per record, inflating a row only when no recycled
 * view is passed in. The currency label is read once at construction and appended to each amount.
 * Each bind looks up the record's client through a repository to fill the client name and code.
 * Row ids are the record ids, and getClientId gives callers the client behind a row by position.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;

import java.util.Date;
import java.util.List;

public class CashAdapter extends BaseAdapter {
    private Context context;
    private List<Cash> cashes;
    /**
     * Read once in the constructor, so a later change of currency shows only in an adapter built
     * after it.
     */
    private String currency;

    public CashAdapter(Context mcontext, List<Cash> data) {
        this.context = mcontext;
        this.cashes = data;

        currency =  Utils.getCurrencyAsString(context);
    }

    @Override
    public int getCount() {
        return this.cashes.size();
    }

    @Override
    public Cash getItem(int i) {
        return this.cashes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the cash record's own id, so item-id callbacks receive that id rather than
        // the position.
        return this.cashes.get(i).getId();
    }

    /**
     * Extra accessor outside the adapter contract; returns the client id of the record at position
     * i, which must be below getCount().
     */
    public long getClientId(int i) {
        return this.cashes.get(i).getClientId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The text views are looked up and rewritten on every bind, so a recycled row shows
        // nothing from the record it held before.
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.layout_cash_list_item,viewGroup,false);
        }

        TextView _clientTextView = (TextView) view.findViewById(R.id.cash_client_textView);
        TextView _dateTextView = (TextView) view.findViewById(R.id.cash_date_textView);
        TextView _cashCardTextView = (TextView) view.findViewById(R.id.cash_card_textVIew);
        TextView _amountTextView = (TextView) view.findViewById(R.id.cash_amount_textView);
        TextView _idTextView = (TextView) view.findViewById(R.id.cash_id_textView);
        TextView _statusTextView = (TextView) view.findViewById(R.id.cash_status_textView);
        TextView _clientCodeTextView = (TextView) view.findViewById(R.id.cash_clientCode_textVIew);

        Cash cash = getItem(i);

        ClientRepository clientRepository = new ClientRepository();

        // Amount and currency are joined with a single space, so 12.5 becomes "12.5 " followed by
        // the label.
        _amountTextView.setText(String.valueOf(cash.getAmount())+" "+currency);
        _cashCardTextView.setText(cash.getCashCard());
        _idTextView.setText(String.valueOf(cash.getId()));
        // The status is turned into a localized name by Utils rather than shown as its raw value.
        _statusTextView.setText( Utils.getStatusNameByLocalization(context,cash.getStatus()));

        // A fresh repository is created on every bind and queried once for this record's client
        // id.
        Client client  = clientRepository.findById(cash.getClientId());

        // Client code and name are written only when the lookup finds a client for the record's
        // client id; otherwise they are emptied, so a recycled row keeps no other record's client.
        if(client!=null){
            _clientCodeTextView.setText(cash.getClientCode());
            _clientTextView.setText(client.getName());
        } else {
            _clientCodeTextView.setText("");
            _clientTextView.setText("");
        }

        // A null operation date leaves the date text empty.
        Date date = cash.getOperationDate();
        if(date!=null){
            _dateTextView.setText(Utils.getDateAsFormat(date,"dd.MM.yyyy HH:mm:ss"));
        } else {
            _dateTextView.setText("");
        }

        return view;
    }
}
