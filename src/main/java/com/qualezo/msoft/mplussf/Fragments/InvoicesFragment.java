/*
 * Lists the stored invoices of one module (sale, order, arrival, move, visit or counting) and
 * starts each action on them. onCreateView restores the module, wires the list, sets the shared
 * transaction code and loads the list. Swipe buttons print, edit, remove or open client info, and
 * a long-press menu adds a promotion or creates a cash entry. The toolbar opens a new document or,
 * in counting, filters by counting type. Screens started for a result trigger refreshData when
 * they return, so the list, count and total stay current.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.qualezo.msoft.mplussf.API.RefreshDataAsync;
import com.qualezo.msoft.mplussf.Activities.CampaignActivity;
import com.qualezo.msoft.mplussf.Activities.ClientInfoActivity;
import com.qualezo.msoft.mplussf.Activities.CountingActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Activities.PrintActivity;
import com.qualezo.msoft.mplussf.Activities.PrintFormatsActivity;
import com.qualezo.msoft.mplussf.Adapters.InvoiceAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Base.Response;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Config.Setting;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.DbConfiguration;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;
import com.qualezo.msoft.mplussf.Repositories.WareHouseRepository;

import java.util.List;

/**
 * Fragment state is split: module and countingTypesArray belong to this instance, while trCode is
 * static and shared by every instance of this class.
 */
public class InvoicesFragment extends Fragment implements IFragment {
    /**
     * Both invoiceList and adapter are replaced on each refreshData call rather than updated in
     * place, so any reference to them goes stale after a refresh.
     */
    List<Invoice> invoiceList;
    InvoiceAdapter adapter;
    private Constants.Modules module;
    private SwipeMenuListView invoiceListView;
    private TextView totalTextView, countTextView;
    private InvoiceRepository invoiceRepository;
    private WareHouseRepository wareHouseRepository;
    /**
     * Counting codes queried when module is Counting; the default holds all three, and
     * showFilterDialog narrows it to one code or restores all three.
     */
    private short[] countingTypesArray = new short[]{11, 43, 44};
    private Setting _setting;

    /**
     * Android recreates fragments through the no-argument constructor, which leaves module null;
     * the module is therefore also kept in the arguments, which onCreateView reads back.
     */
    @SuppressLint("ValidFragment")
    public InvoicesFragment(Constants.Modules module) {
        this.module = module;
        Bundle arguments = new Bundle();
        arguments.putSerializable("module", module);
        setArguments(arguments);
    }

    public InvoicesFragment() {

    }

    /**
     * Static, so whichever instance last ran setTtCode decides the code that refreshData uses for
     * every non-counting list; it stays 0 until setTtCode first runs.
     */
    public static short trCode;

    /**
     * Maps the module to its transaction code and toolbar title, for example Order gives code 6
     * and the order title. A module outside these six leaves trCode and the title unchanged. The
     * host activity must be a MainActivity or the cast fails.
     */
    public void setTtCode() {
        MainActivity activity = (MainActivity) getActivity();
        if (module.equals(Constants.Modules.Sale)) {
            trCode = 8;
            activity.setToolbarTitle(getString(R.string.sale));
        } else if (module.equals(Constants.Modules.Order)) {
            trCode = 6;
            activity.setToolbarTitle(getString(R.string.order));
        } else if (module.equals(Constants.Modules.Arrival)) {
            trCode = 3;
            activity.setToolbarTitle(getString(R.string.arrival));
        } else if (module.equals(Constants.Modules.Move)) {
            trCode = 25;
            activity.setToolbarTitle(getString(R.string.move));
        } else if (module.equals(Constants.Modules.Visit)) {
            trCode = 10;
            activity.setToolbarTitle(getString(R.string.visit));
        } else if (module.equals(Constants.Modules.Counting)) {
            trCode = 11;
            activity.setToolbarTitle(getString(R.string.counting));
        }
    }


    /**
     * Builds the swipe buttons in a fixed order: print, edit, remove, then client info. Their
     * positions are the indexes that menuItemClickListener switches on, so reordering items here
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

            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getContext());
            deleteItem.setBackground(R.color.colorPrimary);
            deleteItem.setWidth(150);
            deleteItem.setIcon(getResources().getDrawable(R.mipmap.ic_delete_white_24dp));
            deleteItem.setTitle(getString(R.string.Remove));
            deleteItem.setTitleSize(15);
            deleteItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(deleteItem);

            // Move documents get no client-info button, so index 3 never reaches the click
            // listener for that module.
            if (module != Constants.Modules.Move) {
                SwipeMenuItem clientInfoItem = new SwipeMenuItem(
                        getContext());
                clientInfoItem.setBackground(R.color.colorPrimary);
                clientInfoItem.setWidth(150);
                clientInfoItem.setIcon(getResources().getDrawable(R.mipmap.ic_info_white_24dp));
                clientInfoItem.setTitle(getString(R.string.client_info));
                clientInfoItem.setTitleSize(15);
                clientInfoItem.setTitleColor(getResources().getColor(R.color.colorWhite));
                menu.addMenuItem(clientInfoItem);
            }
        }
    };


    /**
     * Turns a swipe-button tap into an action on the invoice at that list position; returning true
     * tells the list the tap was handled.
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            Invoice selectedInvoice = adapter.getItem(position);

            switch (index) {
                case 0: // print
                    printInvoice(selectedInvoice);
                    break;
                case 1: // edit
                    editInvoice(selectedInvoice);
                    break;
                case 2: // remove
                    removeInvoice(selectedInvoice);
                    break;
                // Reached only when the client-info button exists, which is every module except
                // Move.
                case 3:
                    toClientInfoActivity(selectedInvoice.getClientId());
            }


            return true;
        }
    };

    /**
     * Long-press menu for Sale, Order and Arrival only. Each entry's item id is the invoice id,
     * and its order field carries the action (0 add promotion, 1 create cash), which
     * onContextItemSelected reads back. Integer.parseInt throws if the id is beyond the int range.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);


        if ((Constants.Modules.Move != module) && (Constants.Modules.Counting != module) && (Constants.Modules.Visit != module)) {
            if (v.getId() == invoiceListView.getId()) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                Invoice currentInvoice = (Invoice) invoiceListView.getItemAtPosition(info.position);

                menu.add(0, Integer.parseInt(String.valueOf(currentInvoice.getId())), 0, getString(R.string.add_promotion));

                // The cash entry appears only for Sale, and only when the enabled-modules
                // configuration exists and has on-cash enabled.
                Configuration.BaseAviable enableModules = Configuration.Factory(getContext()).getEnableModules();
                if (module == Constants.Modules.Sale && enableModules != null) {
                    if (enableModules.isOnCash())
                        menu.add(0, Integer.parseInt(String.valueOf(currentInvoice.getId())), 1, getString(R.string.create_cash));
                }
            }
        }
    }

    /**
     * Reloads the invoice from storage by the menu item id, then branches on the item's order set
     * in onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        Invoice invoice = Invoice.findById(Invoice.class, item.getItemId());


        if (item.getOrder() == 0){
            // Only promotion or multi-sub-promotion invoices open the campaign screen; any other
            // type gets a warning instead.
            if (invoice.getType() == Constants.InvoiceType.Promotion || invoice.getType() == Constants.InvoiceType.MutliSubPromotion) {
                toCampaignActivity(invoice.getId());
            }
            else {
                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.have_not_promotion));
            }
        }else if(item.getOrder() == 1) {
            // Builds the confirmation text: the question, a newline, then "client name - net
            // total". If the client is not found, only the question and the newline remain.
            String message = "";
            String netTotal = String.valueOf(Utils.Round(invoice.getNetTotal(), 2));
            Client invoiceClient = new ClientRepository().findById(invoice.getClientId());

            if (invoiceClient != null) {
                message = invoiceClient.getName() + " - " + netTotal;
            }
            message = getString(R.string.are_you_sure_create_cash) + "\n" + message;

            AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(getActivity(), getString(R.string.warning),
                    message,
                    false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cash creation runs only after the user confirms; a success shows a
                            // message, while a failed response shows nothing.
                            Response cashInvoiceResponse = InvoiceManager.createInvoiceCash(getActivity(), invoice);
                            if (cashInvoiceResponse.isSucceed()) {
                                DialogHelper.showMessageWithButton(getActivity(), getActivity().getString(R.string.warning), getActivity().getString(R.string.cash_created));
                            }
                        }
                    });

            dialog.show();
        }else
            return false;

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_add_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add passes id 0 with isEdit false to start a new document. The method returns true for
        // any item, including ids it does not handle.
        switch (item.getItemId()) {
            case R.id.action_add:
                ToInvoiceActivity(0, false);
                break;
            case R.id.action_filter:
                showFilterDialog();
                break;
        }
        return true;
    }

    /**
     * Only Counting has a filter; in other modules the filter action does nothing. Choice 0 keeps
     * code 11, 1 keeps 43, 2 keeps 44, and 3 restores all three, and the list is then reloaded
     * with the new codes.
     */
    public void showFilterDialog() {
        if (module == Constants.Modules.Counting) {

            String[] countingTypes = {getString(R.string.counting), getString(R.string.print_counting), getString(R.string.cycle_counting), getString(R.string.select_all)};

            AlertDialog dialog = DialogHelper.getListDialog(getActivity(), getString(R.string.filters), countingTypes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0) {
                        countingTypesArray = new short[]{11};
                    } else if (which == 1)
                        countingTypesArray = new short[]{43};
                    else if (which == 2)
                        countingTypesArray = new short[]{44};
                    else if (which == 3)
                        countingTypesArray = new short[]{11, 43, 44};

                    refreshData();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: module must be set before setTtCode and refreshData read it,
        // Initiliaze must create the repository and views before refreshData uses them, and
        // setTtCode must set trCode before refreshData queries by it.
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        if (module == null) module = (Constants.Modules) getArguments().getSerializable("module");
        setHasOptionsMenu(true);
        Initiliaze(view);

        // Settings are loaded from the host activity each time the view is created.
        _setting = new Setting();
        _setting.LoadSettings(getActivity());


        setTtCode();
        refreshData();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Refreshes after any of these four screens returns, whatever the result code, so
        // cancelled edits also reload the list.
        if (requestCode == Tags.INVOICE_ACTIVITY_TAG || requestCode == Tags.CAMPAIGN_ACTIVITY_TAG || requestCode == Tags.PRINT_ACTIVITY_TAG || requestCode == Tags.COUNTING_ACTIVITY_TAG)
            refreshData();

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the repository, finds the views and attaches the swipe menu, click listener and
     * context menu to the list.
     */
    @Override
    public void Initiliaze(View view) {
        invoiceRepository = new InvoiceRepository();
        totalTextView = (TextView) view.findViewById(R.id.invoice_total_textView);
        countTextView = (TextView) view.findViewById(R.id.invoice_count_textView);
        invoiceListView = (SwipeMenuListView) view.findViewById(R.id.order_listView);

        invoiceListView.setMenuCreator(creator);
        invoiceListView.setOnMenuItemClickListener(menuItemClickListener);
        // Without this registration, long-press would never call onCreateContextMenu for the list.
        registerForContextMenu(invoiceListView);

    }

    /**
     * Queries invoices by the selected counting codes in Counting, otherwise by trCode, then
     * rebuilds the adapter and updates the count and total labels. For example, three invoices
     * with net totals 10.5, 20 and 4.25 show a count of 3 and a total of 34.75 followed by the
     * currency text.
     */
    @Override
    public void refreshData() {
        if (module == Constants.Modules.Counting) {
            invoiceList = invoiceRepository.getInvoicesByTrCode(countingTypesArray);
        } else {
            invoiceList = invoiceRepository.getInvoicesByTrCode(trCode);
        }
        adapter = new InvoiceAdapter(getContext(), invoiceList, module);
        invoiceListView.setAdapter(adapter);
        countTextView.setText(getString(R.string.document_count) + ":" + invoiceList.size());
        totalTextView.setText(getString(R.string.total_sum) + ":" + CalculateTotal(invoiceList) + " " + Utils.getCurrencyAsString(getContext()));
    }

    /**
     * Adds up the net totals as a float and passes the sum to Utils.Round with 2 places; an empty
     * list gives 0.
     */
    public float CalculateTotal(List<Invoice> invoices) {
        float sum = 0;
        for (Invoice invoice : invoices) {
            sum += invoice.getNetTotal();
        }
        return Utils.Round(sum, 2);
    }

    /**
     * Started for a result so that returning from the campaign screen triggers refreshData through
     * onActivityResult.
     */
    private void toCampaignActivity(long invoiceId) {
        Intent intent = new Intent(getActivity(), CampaignActivity.class);
        intent.putExtra("invoiceId", invoiceId);
        startActivityForResult(intent, Tags.CAMPAIGN_ACTIVITY_TAG);

    }

    /**
     * Started without a result, so returning from client info does not reload the list.
     */
    private void toClientInfoActivity(long clientId) {
        Intent intent = new Intent(getActivity(), ClientInfoActivity.class);
        intent.putExtra("clientId", clientId);
        startActivity(intent);
    }

    /**
     * Invoices with a read-only status first show a notice and open in edit mode only after it is
     * confirmed; other invoices open directly. Both paths go through ToInvoiceActivity and its
     * checks.
     */
    private void editInvoice(final Invoice invoice) {
        if (Utils.isReadOnlyStatus(invoice.getStatus())) {

            AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(getActivity(),
                    getString(R.string.warning),
                    getString(R.string.only_show),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ToInvoiceActivity(invoice.getId(), true);
                            dialog.dismiss();
                        }
                    });

            dialog.show();


        } else {
            ToInvoiceActivity(invoice.getId(), true);
        }
    }

    /**
     * Blocked while InvoiceManager reports a multi-select invoice. Otherwise the invoice and
     * client ids go into static fields on PrintActivity before the format screen opens.
     */
    private void printInvoice(Invoice selectedInvoice) {
        if (!InvoiceManager.hasMultiSelectInvoice()) {
            PrintActivity.stficheref = String.valueOf(selectedInvoice.getId());
            PrintActivity.clientref = String.valueOf(selectedInvoice.getClientId());

            // Invoices not from the system are marked Printed and saved when read-only-after-print
            // is on. This happens before the format screen opens, so it does not depend on what
            // the user does there.
            if (selectedInvoice.getStatus() != Constants.Statuses.FromSystem) {
                if (Configuration.Factory(getActivity()).isReadOnlyAfterPrint()) {
                    selectedInvoice.setStatus(Constants.Statuses.Printed);
                    selectedInvoice.save();
                }
            }

            Intent intent = new Intent(getActivity(), PrintFormatsActivity.class);
            intent.putExtra("module", module);
            startActivityForResult(intent, Tags.PRINT_ACTIVITY_TAG);
        } else {
            DialogHelper.showMessageWithButtonAsync(getActivity(), getString(R.string.warning), getString(R.string.invoice_without_gifts));
        }
    }

    /**
     * Every new or edited document passes through here. It first stops when the send-limit setting
     * is on and the stored configuration reports its limit reached. It then picks the counting
     * screen, a data refresh before a new order, or the invoice screen.
     */
    private void ToInvoiceActivity(long invoiceId, boolean isEdit) {
        Configuration configuration = Configuration.Factory(getActivity());
        // Reads the first stored configuration row; the check below needs that row to exist.
        DbConfiguration dbConfiguration = DbConfiguration.first(DbConfiguration.class);

        if (configuration.getStopWhenSendLimitStop() && dbConfiguration.isLimitedSendCount(getActivity())) {
            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.refresh_data_to_create_invoice));
        } else {
            if (module == Constants.Modules.Counting) {
                // Editing a counting document opens it directly by id with code 11.
                if (isEdit) {
                    Intent intent = new Intent(getActivity(), CountingActivity.class);
                    intent.putExtra("isEdit", isEdit);
                    intent.putExtra("id", invoiceId);
                    intent.putExtra("trCode", 11);
                    startActivityForResult(intent, Tags.COUNTING_ACTIVITY_TAG);
                } else {
                    // A new counting document first asks for its type: position 0 gives 11, 1
                    // gives 43 and 2 gives 44. The local trCode hides the static field, so this
                    // choice does not change what refreshData queries.
                    String[] countingTypes = {getString(R.string.counting), getString(R.string.print_counting), getString(R.string.cycle_counting)};

                    Dialog dialog = DialogHelper.getListDialog(getActivity(), getString(R.string.warning), countingTypes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            short trCode = 11; // counting

                            if (position == 1)
                                trCode = 43; // print counting
                            else if (position == 2)
                                trCode = 44; // cycle counting


                            Intent intent = new Intent(getActivity(), CountingActivity.class);
                            intent.putExtra("isEdit", isEdit);
                            intent.putExtra("id", invoiceId);
                            intent.putExtra("trCode", trCode);
                            startActivityForResult(intent, Tags.COUNTING_ACTIVITY_TAG);
                        }
                    });

                    dialog.show();
                }
            } else if (module == Constants.Modules.Order && !isEdit && Configuration.Factory(getContext()).isCheckRefreshBeforeAddOrder()) {
                final RefreshDataAsync refreshDataAsync = new RefreshDataAsync(getActivity(), MainActivity.setting.getAgentCode());
                refreshDataAsync.execute();
                refreshDataAsync.postExecuteCallBack = new RefreshDataAsync.IPostExecuteCallBack() {
                    @Override
                    public void execute() {
                        if (refreshDataAsync.isSuccess) {
                            toInvoiceActivityNext(isEdit, invoiceId);
                        } else {
                            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.cannot_add_order_not_refresh));
                        }
                    }
                };

            } else {
                toInvoiceActivityNext(isEdit, invoiceId);
            }

        }

    }

    /**
     * The installed-app check runs first, and a hit blocks the screen in every case. After that, a
     * new document is refused while a multi-select invoice is pending, but an edit is always
     * allowed. For example, isEdit false with a pending multi-select shows the warning.
     */
    private void toInvoiceActivityNext(boolean isEdit, long invoiceId) {
        if (!hasFakeGpsApplication()) {
            boolean isOk = false;

            if (!InvoiceManager.hasMultiSelectInvoice() || isEdit) {
                isOk = true;
            }

            if (isOk) {
                Intent intent = new Intent(getActivity(), InvoiceActivity.class);
                intent.putExtra("isEdit", isEdit);
                intent.putExtra("invoiceId", invoiceId);
                intent.putExtra("module", module);
                startActivityForResult(intent, Tags.INVOICE_ACTIVITY_TAG);
            } else {
                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.invoice_without_gifts));
            }
        } else {
            // Dismissing this message calls Utils.finishByApi on the host activity instead of
            // opening the invoice screen.
            DialogHelper.showMessageWithButtonAsync(getActivity(), getString(R.string.warning), "Detected fake gps application", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Utils.finishByApi(getActivity());
                }
            });

        }
    }

    /**
     * Checks only in Visit; every other module returns false without scanning. It lower-cases each
     * installed package name and stops at the first one containing "fake", skipping any name that
     * contains the excluded prefix in the first test.
     */
    private boolean hasFakeGpsApplication() {
        boolean hasFakeGpsApp = false;


        if (module == Constants.Modules.Visit) {

            PackageManager pm = getActivity().getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {

                if (!packageInfo.packageName.toLowerCase().contains("com.sec.phone.fake"))
                    if (packageInfo.packageName.toLowerCase().contains("fake")) {
                        hasFakeGpsApp = true;
                        break;
                    }

            }

        }

        return hasFakeGpsApp;
    }

    /**
     * Read-only invoices cannot be removed and get a warning. Others are removed only after
     * confirmation and the list is reloaded. If removal throws, the exception is dropped, the
     * refresh is skipped, and the dialog still closes without a message.
     */
    private void removeInvoice(final Invoice selectedInvoice) {
        if (!Utils.isReadOnlyStatus(selectedInvoice.getStatus())) {
            AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(getContext(),
                    getString(R.string.warning),
                    getString(R.string.do_you_want_delete_data),
                    false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                InvoiceManager.removeInvoice(module, selectedInvoice);
                                refreshData();
                            } catch (Exception e) {
                            }
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        } else {
            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.cannot_remove_invoice));
        }
    }
}
