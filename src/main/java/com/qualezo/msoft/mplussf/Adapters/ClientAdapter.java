/*
 * Shows clients in a list with a caller-chosen layout: a colored round badge, the client fields
 * and a balance with the currency label. In route mode each row also shows the route row and
 * counts stored invoices and cash records for that client. Any match paints the badge a fixed
 * color instead of the client's own. The list passed in is kept and changed in place by addNewData
 * and clearData, so caller and adapter share one list object.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;

import java.util.List;

public class ClientAdapter extends BaseAdapter {
    private Activity context;
    private List<Client> clients;
    /**
     * When true, each bind runs the two count queries and appends the route line to the
     * description.
     */
    private boolean isRoute;
    /**
     * Layout inflated for new rows; it must contain every view id looked up in getView.
     */
    private int layoutId;
    private ClientRepository clientRepository;
    private String currency;

    public ClientAdapter(Activity mcontext, List<Client> data,boolean _isRoute,int _layoutId) {
        this.context = mcontext;
        this.clients = data;
        this.isRoute = _isRoute;
        this.layoutId = _layoutId;
        this.clientRepository = new ClientRepository();

        currency =  Utils.getCurrencyAsString(context);
    }

    @Override
    public int getCount() {
        return this.clients.size();
    }

    @Override
    public Client getItem(int i) {
        return this.clients.get(i);
    }

    @Override
    public long getItemId(int i) {
        return this.clients.get(i).getId();
    }

    /**
     * Returns the client's getClientId value, which is separate from getId used as the row id.
     */
    public long getClientId(int i) {
        return this.clients.get(i).getClientId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            view= LayoutInflater.from(context).inflate(layoutId,viewGroup,false);
        }
        Client client = getItem(i);
        boolean isEnabledColor = true;
        TextView _nameTextView = (TextView) view.findViewById(R.id.client_name_textView);
        TextView _codeTextView = (TextView) view.findViewById(R.id.client_code_textView);
        TextView _riskLimitTextView = (TextView) view.findViewById(R.id.client_riskLimit_textView);
        TextView _debtTextView = (TextView) view.findViewById(R.id.client_debt_textView);
        TextView _agentCodeTextView = (TextView) view.findViewById(R.id.client_agentCode_textView);
        TextView _discountTextView = (TextView) view.findViewById(R.id.client_discount_textView);
        TextView _typeTextView = (TextView) view.findViewById(R.id.client_type_textView);
        TextView _idTextView = (TextView) view.findViewById(R.id.client_id_textView);
        TextView descriptionTextView = (TextView)view.findViewById(R.id.client_description_textView);
        ImageButton _imageButton = (ImageButton) view.findViewById(R.id.client_imageButton);

        // mutate() so that each row gets its own color instead of sharing one drawable state
        GradientDrawable backgroundColor = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.oval_layout_background).mutate();

        String routeText = "";
        if(isRoute)
        {
            // Counts invoices with TRCODE 8 or 10 and all cash records that reference this
            // client's id; both queries run on every bind of a route row.
            long invoice_count = Invoice.count(Invoice.class, " CLIENTREF=" + client.getId() + " AND  TRCODE in (8,10)", null);
            long cash_count = Cash.count(Cash.class," CLIENTREF=" + client.getId(),null);

            routeText = "\n"+context.getString(R.string.route)+" : "+ client.getRouteRow();

            // One matching invoice or cash record is enough to mark the row, and clearing
            // isEnabledColor keeps the client's own color from overriding the mark.
            if((invoice_count+cash_count)>0) {
                backgroundColor.setColor(parseColor("#FF0066"));
                isEnabledColor = false;
            }
        }

        // The client color applies only when no route mark was set and the stored color string is
        // non-empty; otherwise the drawable keeps its default color.
        if(isEnabledColor && !Utils.stringIsNullOrEmpty(client.getColor())){
           backgroundColor.setColor(parseColor(client.getColor()));
        }

        _imageButton.setBackgroundDrawable(backgroundColor);

        if(client.getIsNew()) {
            _imageButton.setImageResource(R.mipmap.newkey);
        } else {
            _imageButton.setImageResource(R.mipmap.person);
        }

        _nameTextView.setText(client.getName());
        _codeTextView.setText(client.getCode());
        _riskLimitTextView.setText(String.valueOf(client.getRiskLimit()));
         _agentCodeTextView.setText(client.getAgentCode());
        _discountTextView.setText(String.valueOf(client.getDiscount()));
        _typeTextView.setText(client.getAdress());
        _idTextView.setText(String.valueOf(client.getId()));

        descriptionTextView.setText(client.getDescription()+ routeText);

        // The repository computes the balance shown from the stored balance and the client id.
        float locBalance = clientRepository.getClientLocBalance(context,client.getLocBalance(),client.getId());

        _debtTextView.setText(String.valueOf(locBalance) + " " + currency);

        return view;
    }

    /**
     * Any string Color.parseColor rejects, for example one without a leading '#', yields the fixed
     * fallback #15A085 instead of an exception.
     */
    private int parseColor(String colorCode){
        int defaultColor =  Color.parseColor("#15A085");

        int clientColor =0;

        try{
            clientColor = Color.parseColor(colorCode);
        }catch (Exception ex){
            clientColor = defaultColor;
        }

        return clientColor;
    }

    /**
     * Appends each client in order to the shared list, with no duplicate check, then refreshes the
     * list view.
     */
    public void addNewData(List<Client> data){

        for (int i = 0; i <data.size(); i++) {
            clients.add(data.get(i));
        }

        this.notifyDataSetChanged();
    }

    public List<Client> getClients(){
        return this.clients;
    }

    /**
     * Empties the list without notifyDataSetChanged, so the view learns of it only on the next
     * refresh, such as the one addNewData triggers.
     */
    public void clearData(){
        this.clients.clear();
    }
}
