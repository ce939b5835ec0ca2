/*
 * Shows the stored cash records in a swipeable list with their count and summed amount, and sends
 * each action on them to other screens. onCreateView binds the views, loads the list and then
 * reads the agent settings that creating a record needs. The toolbar menu either adds a record or
 * picks a CashCard filter, which is kept in searchValue and reused by every reload. Each row's
 * swipe menu prints, edits, removes or opens the client of that record. Returning from the edit or
 * print screens reloads the list, so the totals follow any change made there.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.qualezo.msoft.mplussf.API.MainService;
import com.qualezo.msoft.mplussf.Activities.CashActivity;
import com.qualezo.msoft.mplussf.Activities.ClientInfoActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Activities.PrintActivity;
import com.qualezo.msoft.mplussf.Activities.PrintFormatsActivity;
import com.qualezo.msoft.mplussf.Adapters.CashAdapter;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Config.Setting;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class CashesFragment extends Fragment {

    private int scrollCount = 0;
    private SwipeMenuListView cashListView;
    private TextView totalSumTextView, totalCountTextView;
    /**
     * Rebuilt on every reload; the swipe listener reads rows from it by position, so it must
     * belong to the list currently shown.
     */
    private CashAdapter adapter;
    /**
     * Loaded at the end of onCreateView, after the first reload; CreateCash reads the agent code
     * from it.
     */
    private Setting _setting;
    /**
     * CashCard value the list is narrowed to; it starts empty and is replaced when a filter is
     * picked.
     */
    private String searchValue="";
    /**
     * Must run before RefreshData, since that fills the list view and text views bound here. The
     * host must be a MainActivity, or the cast fails.
     */
    public void Initiliaze(View view) {
        totalSumTextView = (TextView) view.findViewById(R.id.cash_amount_sum_textView);
        totalCountTextView = (TextView) view.findViewById(R.id.cash_count_textView);
        cashListView = (SwipeMenuListView) view.findViewById(R.id.cashListView);
        cashListView.setMenuCreator(creator);
        SetOnSwipeButtonClick();
        MainActivity activity = (MainActivity) getActivity();
        activity.setToolbarTitle(getString(R.string.cash));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cash_add:
                CreateCash();
                break;
            case R.id.action_cash_filter:
                ShowFilterDialog();
                break;
        }
        // Returns true for any item id, so the event counts as handled even when it matches
        // neither case.
        return true;
    }

    /**
     * Offers each distinct CashCard found in the CASHES table as a filter choice; picking one
     * narrows the list to that card and reloads it.
     */
    private void ShowFilterDialog() {

        String[][] drw_cards =  SugarManager.GetDataTable(getActivity(), "SELECT DISTINCT CashCard FROM CASHES");
        final CharSequence[] filters = new CharSequence[drw_cards.length];
        for(int i =0;i<filters.length;i++){
            // Only the first column of each result row is used, which holds the card value itself.
            filters[i]=drw_cards[i][0];
        }

        AlertDialog dialog = DialogHelper.getListDialog(getActivity(),getString(R.string.filters), filters, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same array the dialog was built from, so the chosen label is
                // the exact value later matched in RefreshData.
                searchValue = filters[which].toString();
                RefreshData();
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cashes, container, false);
        // Views are bound before the first load, and the options menu is enabled so the add and
        // filter actions appear.
        Initiliaze(view);
        RefreshData();
        setHasOptionsMenu(true);
        _setting = new Setting();
        _setting.LoadSettings(getActivity());
        return view;
    }

    /**
     * Opens an empty CashActivity unless MainService reports that this agent has left the system;
     * in that case the user can only acknowledge a warning, which closes the host activity.
     */
    private void CreateCash() {

        boolean exitFromSystem = MainService.getExitSystem(getActivity(),_setting.getAgentCode());
        if(!exitFromSystem){
            Intent intent = new Intent(getActivity(), CashActivity.class);
            // isEdit false tells CashActivity to create a new record rather than load one by id.
            intent.putExtra("isEdit", false);
            // Started for a result so that onActivityResult reloads the list when it returns.
            startActivityForResult(intent, Tags.CASH_ACTIVITY_TAG);
        }
        else{

            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.you_exit_system), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_cash_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void RefreshData() {
        // Both placeholders get searchValue: the first matches rows with that card, and the second
        // makes the clause true for every row while searchValue is still empty. Rows come back
        // ordered by DATE_.
        List<Cash> cashes = Cash.find(Cash.class, " CashCard=? OR ?='' ORDER BY DATE_", searchValue, searchValue);
        // A new adapter is set each time instead of updating the old one, so the swipe handler
        // always reads from the current rows.
        adapter = new CashAdapter(getContext(), cashes);
        cashListView.setAdapter(adapter);
        totalCountTextView.setText(getString(R.string.total_count) + " : " + String.valueOf(cashes.size()));
        // The sum is shown as the raw float with a fixed AZN suffix, so amounts 12.5 and 7.25
        // display as 19.75 AZN.
        totalSumTextView.setText(getString(R.string.total_sum) + " : " + String.valueOf(GetTotalSum(cashes)) + " AZN");
    }

    /**
     * Adds getAmount of each record in list order; an empty list gives 0. The total is kept in a
     * float, so large or many amounts can show rounding.
     */
    public float GetTotalSum(List<Cash> oCash) {
        float totalSum = 0;
        for (int i = 0; i < oCash.size(); i++) {
            totalSum += oCash.get(i).getAmount();
        }

        return totalSum;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the cash editor or the print flow reloads the list, whatever its result
        // code, since printing may also have switched a record to read-only.
        if (requestCode == Tags.CASH_ACTIVITY_TAG || requestCode == Tags.PRINT_ACTIVITY_TAG)
            RefreshData();
    }

    /**
     * Builds four buttons for each row; their order fixes the index each one reports to
     * SetOnSwipeButtonClick (0 print, 1 edit, 2 remove, 3 client info), so reordering them here
     * must be mirrored there.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {

            SwipeMenuItem printItem = new SwipeMenuItem(
                    getContext());
            printItem.setBackground(R.color.colorPrimary);
            printItem.setWidth(150);
            printItem.setIcon(getResources().getDrawable(R.mipmap.ic_print_white_24dp));
            printItem.setTitle(getString(R.string.print));
            printItem.setTitleSize(15);
            printItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(printItem);

            SwipeMenuItem openItem = new SwipeMenuItem(
                    getContext());
            openItem.setBackground(R.color.colorPrimary);
            openItem.setWidth(150);
            openItem.setIcon(getResources().getDrawable(R.mipmap.ic_mode_edit_white_24dp));
            openItem.setTitle(getString(R.string.edit));
            openItem.setTitleSize(15);
            openItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(openItem);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setBackground(R.color.colorPrimary);
            deleteItem.setWidth(150);
            deleteItem.setIcon(getResources().getDrawable(R.mipmap.ic_delete_white_24dp));
            deleteItem.setTitle(getString(R.string.Remove));
            deleteItem.setTitleSize(15);
            deleteItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(deleteItem);

            SwipeMenuItem clientInfoItem = new SwipeMenuItem(getContext());
            clientInfoItem.setBackground(R.color.colorPrimary);
            clientInfoItem.setWidth(150);
            clientInfoItem.setIcon(getResources().getDrawable(R.mipmap.ic_info_white_24dp));
            clientInfoItem.setTitle(getString(R.string.client_info));
            clientInfoItem.setTitleSize(15);
            clientInfoItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(clientInfoItem);
        }
    };

    private void SetOnSwipeButtonClick() {
        cashListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position is looked up in the adapter of the current list, which RefreshData
                // replaces on each reload.
                final Cash cash = adapter.getItem(position);
                switch (index) {
                    case 0:
                        PrintCash(cash);
                        break;
                    case 1:
                        EditCash(cash);
                        break;
                    case 2:
                        RemoveCash(cash);
                        break;
                    case 3:
                        ToClientInfoActivity(cash.getClientId());
                        break;
                }
                // Returning false lets the swipe library close the row's menu after the action.
                return false;
            }
        });
    }

    private void ToClientInfoActivity(long clientId) {
        Intent intent = new Intent(getActivity(), ClientInfoActivity.class);
        // Passed as a long extra, so the receiver must read it as a long.
        intent.putExtra("clientId", clientId);
        startActivity(intent);
    }

    /**
     * The target record and its client are handed to PrintActivity through static fields, as
     * strings, before the format screen opens.
     */
    private void PrintCash(Cash cash) {
        PrintActivity.stficheref = String.valueOf(cash.getId());
        PrintActivity.clientref = String.valueOf(cash.getClientId());

        // Records that came from the system are left as they are; others become read-only before
        // printing when the configuration asks for it, and the save stores that even if printing
        // is then cancelled.
        if (cash.getStatus() != Constants.Statuses.FromSystem && Configuration.Factory(getActivity()).isReadOnlyAfterPrint()) {
            cash.setStatus(Constants.Statuses.Readonly);
            cash.save();
        }

        Intent intent = new Intent(getActivity(), PrintFormatsActivity.class);
        intent.putExtra("module", Constants.Modules.Cash);
        // PRINT_ACTIVITY_TAG makes onActivityResult reload the list afterwards, showing the new
        // status.
        startActivityForResult(intent, Tags.PRINT_ACTIVITY_TAG);
    }

    private void EditCash(final Cash cash) {
        // Read-only records still open in CashActivity, but only after the user presses the button
        // on a warning that the record can just be viewed.
        if (Utils.isReadOnlyStatus(cash.getStatus())) {
            AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(getActivity(),
                    getString(R.string.warning), getString(R.string.only_show), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ToCashActivity(cash.getId());
                            dialogInterface.dismiss();
                        }
                    });
            dialog.show();
        } else {
            ToCashActivity(cash.getId());
        }
    }

    private void ToCashActivity(long cashID) {
        Intent intent = new Intent(getActivity(), CashActivity.class);
        // isEdit true together with cashId makes CashActivity load that existing record.
        intent.putExtra("isEdit", true);
        intent.putExtra("cashId", cashID);
        startActivityForResult(intent, Tags.CASH_ACTIVITY_TAG);
    }

    /**
     * Deletes a record after confirmation, along with the sale invoice it links to, unless a
     * printed invoice or a read-only record without an invoice blocks it.
     */
    private void RemoveCash(final Cash cash) {

        // Example: a read-only record with invoiceId 0 is refused at once, while a read-only one
        // with invoiceId 7 still reaches the confirmation, where the status of invoice 7 decides.
        if (Utils.isReadOnlyStatus(cash.getStatus()) && cash.getInvoiceId()<=0) {
            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.cannot_remove_invoice));
        } else {
            AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(getContext(),
                    getContext().getString(R.string.warning), getContext().getString(R.string.do_you_want_delete_data), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The invoice is looked up only after the user confirms, so its status
                            // is checked as it stands at that moment.
                            final Invoice invoice = Invoice.findById(Invoice.class, Long.valueOf(cash.getInvoiceId()));
                            if (invoice != null && invoice.getStatus() == Constants.Statuses.Printed)
                                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.cannot_remove_invoice));
                            else {
                                // The record is deleted before the invoice, and the invoice is
                                // removed through InvoiceManager under the Sale module; when no
                                // invoice is found, only the record is removed.
                                cash.delete();
                                if (invoice != null)
                                    InvoiceManager.removeInvoice(Constants.Modules.Sale, invoice);

                                // Reload so the list and both totals drop the deleted record.
                                RefreshData();
                            }
                        }
                    });
            dialog.show();
        }


    }
}
