/*
 * Shows a list of invoice records in an Android list view, with the row layout chosen by the
 * module passed to the constructor. The constructor caches the currency text and, for the Move and
 * Counting modules, every move warehouse. getView reuses those caches on each row while filling
 * the date, the status and the fields for that module. For modules other than Move and Counting,
 * each row bind looks up the client through the client repository.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.WareHouse.MoveWareHouse;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;

import java.util.List;

public class InvoiceAdapter extends BaseAdapter {
    private List<Invoice> invoices;
    private Context context;
    /**
     * Fixed at construction; it picks both the row layout and which fields getView fills.
     */
    private Constants.Modules modules;
    private ClientRepository clientRepository;
    private String currency;
    /**
     * Loaded once in the constructor, only for Move and Counting, which are the only modules whose
     * rows resolve warehouse names through it.
     */
    private List<MoveWareHouse> moveWareHouses;
    private List<WareHouses> wareHouseList;

    public InvoiceAdapter(Context mcontext, List<Invoice> data, Constants.Modules module) {
        context = mcontext;
        modules = module;
        invoices = data;
        clientRepository = new ClientRepository();

        // Loading here rather than per row keeps getView from reading every warehouse on each
        // bind.
        if (modules == Constants.Modules.Move || modules == Constants.Modules.Counting) {
            moveWareHouses = MoveWareHouse.listAll(MoveWareHouse.class);
        } else if (module == Constants.Modules.Counting) {
            wareHouseList = WareHouses.listAll(WareHouses.class);
        }

        // Read once, so every row appends the same currency text to its total.
        currency = Utils.getCurrencyAsString(context);
    }

    @Override
    public int getCount() {
        return invoices.size();
    }

    @Override
    public Invoice getItem(int i) {
        return invoices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the invoice's stored id rather than the row position.
        return invoices.get(i).getId();
    }

    /**
     * Not part of BaseAdapter; gives a caller the client of a row by position.
     */
    public long getClientId(int i) {
        return invoices.get(i).getClientId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Default layout for any module not matched below.
        int layoutId = R.layout.layout_invoice_list_item;

        if (Constants.Modules.Move == modules) {
            layoutId = R.layout.layout_move_list_item;
        } else if (Constants.Modules.Visit == modules) {
            layoutId = R.layout.layout_visit_item;
        } else if (Constants.Modules.Counting == modules) {
            layoutId = R.layout.layout_counting_item;
        }

        // The module never changes after construction, so every row uses the same layout and a
        // recycled view always has the expected fields.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        }

        Invoice invoice = getItem(i);

        TextView date = view.findViewById(R.id.invoice_date_textView);
        date.setText(Utils.getDateAsFormat(invoice.getDate(), "yyyy-MM-dd HH:mm:ss"));

        TextView status = view.findViewById(R.id.invoice_status_textView);
        String statusName = Utils.getStatusNameByLocalization(context, invoice.getStatus());
        // Both promotion invoice types get the localized "with promotion" suffix in parentheses
        // after the status name.
        if (invoice.getType() == Constants.InvoiceType.Promotion || invoice.getType() == Constants.InvoiceType.MutliSubPromotion) {
            statusName += " (" + context.getString(R.string.with_promotion) + ")";
        }

        status.setText(statusName);

        // Satis , Iade ,Tahsilat modulu secildigi zaman ToplamTutar alanini doldur.
        if (modules != Constants.Modules.Counting) {
            // Visit rows show location and time instead of a total.
            if (modules == Constants.Modules.Visit) {
                TextView location = (TextView) view.findViewById(R.id.invoice_location_textView);
                TextView time = (TextView) view.findViewById(R.id.visit_time_textView);
                location.setText(invoice.getLocation());

                // With no date the time falls back to "00:00"; an invoice dated at 14:05 shows
                // "14:05".
                if (invoice.getDate() != null)
                    time.setText(Utils.getDateAsFormat(invoice.getDate(), "HH:mm"));
                else
                    time.setText("00:00");
            } else {
                TextView sum = view.findViewById(R.id.invoice_sum_textView);
                // Net total is passed through Utils.Round to two places, then the cached currency
                // is appended after a space.
                sum.setText(String.valueOf(Utils.Round(invoice.getNetTotal(), 2)) + " " + currency);
            }

        }

        // Tasima modulu secildigi zaman eski tarz cagrilan musteri alanlarini kullanma.
        if (modules == Constants.Modules.Move || modules == Constants.Modules.Counting) {
            // Both the Move and Counting layouts carry an entry-warehouse field, so it is found
            // before branching.
            TextView moveInTextView = (TextView) view.findViewById(R.id.invoice_entry_warehouse_textView);

            if (modules != Constants.Modules.Counting) {
                // Entry and exit warehouse codes are shown as names; a code with no match shows as
                // an empty string.
                moveInTextView.setText(getMoveWarehouseNameByCode(invoice.getInWareHouseCode()));

                TextView moveOutTextView = (TextView) view.findViewById(R.id.invoice_out_warehouse_textView);
                moveOutTextView.setText(getMoveWarehouseNameByCode(invoice.getWareHouseCode()));
            }else {
                TextView typeNameTextView = (TextView) view.findViewById(R.id.invoice_type_name_textView);
                String typeName = context.getString(R.string.counting);
                // trCode 43 and 44 each pick their own label; any other value keeps the generic
                // counting label.
                if (invoice.trCode == 43)
                    typeName = context.getString(R.string.print_counting);
                else if (invoice.trCode == 44)
                    typeName = context.getString(R.string.cycle_counting);

                typeNameTextView.setText(typeName);
                moveInTextView.setText(getMoveWarehouseNameByCode(invoice.getInWareHouseCode()));
            }
        } else {
            TextView clientName = (TextView) view.findViewById(R.id.invoice_client_textView);
            TextView clientCode = (TextView) view.findViewById(R.id.invoice_clientCode_textVIew);

            // One repository lookup per bind; if no client is found, the name and code views keep
            // whatever text they already had.
            Client client = clientRepository.findById(invoice.getClientId());
            if (client != null) {
                clientName.setText(client.getName());
                clientCode.setText(client.getCode());
            }
        }

        return view;
    }

    /**
     * Linear search over the warehouse list; the first code match wins, and "" is returned when
     * none matches.
     */
    private String getWareHouseNameByCode(String code) {
        for (WareHouses item : wareHouseList) {
            if (item.getCode().equals(code)) {
                return item.getName();
            }
        }

        return "";
    }

    /**
     * Compares the code with each move warehouse's number and returns the first name found, or ""
     * when none matches, so an unknown code blanks the field.
     */
    private String getMoveWarehouseNameByCode(String code) {
        for (MoveWareHouse item : moveWareHouses) {
            if (item.getNumber().equals(code)) {
                return item.getName();
            }
        }

        return "";
    }
}
