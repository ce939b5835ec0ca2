/*
 * Handles invoice-related actions on local storage and server checks. It checks whether the system
 * is blocked, which can wipe local clients, products and invoices, and starts or declines an auto
 * refresh under a send limit. It also builds SQL assignment fragments, applies a client's
 * sale-case prices and discounts to products, creates one cash record per invoice, and removes
 * invoices along with their lines. The agent code comes from the static MainActivity.setting, and
 * the configuration flags come from Configuration.Factory.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qualezo.msoft.mplussf.API.MainService;
import com.qualezo.msoft.mplussf.API.RefreshDataAsync;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Models.Base.Response;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Cash.CashCard;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.DbConfiguration;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.SaleCase;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;
import com.qualezo.msoft.mplussf.Repositories.SaleCaseRepository;
import com.qualezo.msoft.mplussf.Repositories.WareHouseRepository;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InvoiceManager {

    /**
     * The server is asked only when the configuration enables the block check; a blocked answer
     * deletes every local Client, Product and Invoice row.
     */
    public static void checkSystemBlocked(final Activity context) {
        boolean isSystemBlocked = false;
        Configuration configuration = Configuration.Factory(context);
        if (configuration.getSystemBlocked()) {
            isSystemBlocked = MainService.getSystemBlockedValue(context, MainActivity.setting.getAgentCode());
            if (isSystemBlocked) {
                Client.deleteAll(Client.class);
                Product.deleteAll(Product.class);
                Invoice.deleteAll(Invoice.class);
            }
        }
    }

    /**
     * Same server check without deleting anything; returns false when the check is disabled in the
     * configuration.
     */
    public static boolean checkSystemBlocked1(final Activity context) {
        Configuration configuration = Configuration.Factory(context);
        if (configuration.getSystemBlocked()) {
            return MainService.getSystemBlockedValue(context, MainActivity.setting.getAgentCode());
        }else
            return false;
    }

    /**
     * If auto refresh is off, the activity just finishes. When sending is limited, refresh starts
     * on confirmation and the send count is left unchanged; otherwise confirmation also counts the
     * send.
     */
    public static void checkAutoRefresh(final Activity activity){
        final Configuration configuration = Configuration.Factory(activity);
        if (configuration.hasAutoRefresh()) {
            final DbConfiguration dbConfiguration = DbConfiguration.first(DbConfiguration.class);
            // In the limited case the user can only confirm a refresh, and the send count is not
            // increased.
            if (dbConfiguration.isLimitedSendCount(activity)) {
                DialogHelper.showMessageWithButtonAsync(activity,
                        activity.getString(R.string.warning),
                        activity.getString(R.string.send_count_is_limited),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                RefreshDataAsync refreshDataAsync = new RefreshDataAsync(activity,MainActivity.setting.getAgentCode());
                                refreshDataAsync.execute();
                            }
                        });
            } else {
                AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(activity,
                        activity.getString(R.string.warning),
                        activity.getString(R.string.send_limit_count) + " " + String.valueOf(dbConfiguration.getRestLimit(configuration.getSendLimit())),
                        false,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            // The send count is stored, and saveRefSystem and refreshData run,
                            // before the async refresh starts.
                            dbConfiguration.increaseSendCount();
                            dbConfiguration.save();
                            configuration.saveRefSystem(activity);
                            configuration.refreshData(activity);
                            RefreshDataAsync refreshDataAsync = new RefreshDataAsync(activity,MainActivity.setting.getAgentCode());
                            refreshDataAsync.execute();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Declining the refresh closes the dialog and finishes the
                                // activity.
                                activity.finish();
                            }
                        });
                dialog.show();
            }
        } else {
            activity.finish();
        }
    }


    /**
     * Builds one column update for a SQL SET clause; for example, ("REST", "5", "-", true) gives
     * ",REST=REST-5".
     */
    public static String GetRestQuery(String rest, String value, String sign, boolean isComma) {
        return (isComma ? "," : "") + rest + "=" + rest + sign + value;
    }

    /**
     * Changes the given products in place and returns the same list; if several sale cases match
     * one product, the last one's price wins.
     */
    public static List<Product> ApplySaleCases(long clientId, List<Product> _products) {
        SaleCaseRepository saleCaseRepository = new SaleCaseRepository();
        List<SaleCase> saleCases = saleCaseRepository.GetSaleCasesByClient(clientId);
        for (SaleCase saleCase : saleCases) {
            for (Product product : _products) {
                if (saleCase.getProductId() == product.getProductId()) {
                    product.setSaleCasePrice(saleCase.getPrice());
                    product.setIsSaleCase(true);
                }
            }
        }
        return _products;
    }

    /**
     * Adds each matching sale case's discount to the stored DISCOUNT column with SQL, so a second
     * call adds the discount again instead of setting it.
     */
    public static void ApplySaleCaseDiscount(long clientId, float discount) {
        SaleCaseRepository saleCaseRepository = new SaleCaseRepository();

        List<SaleCase> saleCases = saleCaseRepository.GetSaleCasesByClient(clientId);

        // With no sale cases for the client, the product table is not loaded.
        if (saleCases.size() > 0) {
            List<Product> products = Product.listAll(Product.class);

            for (SaleCase saleCase : saleCases) {

                for (Product product : products) {


                    if (saleCase.getProductId() == product.getProductId()) {
                        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=DISCOUNT+'" + String.valueOf(saleCase.getDiscount()) + "' WHERE Id='" + product.getId() + "' ");
                    }
                }
            }
        }
    }

    /**
     * Loads every invoice and returns true as soon as one has the MutliSubPromotion type.
     */
    public static boolean hasMultiSelectInvoice() {
        List<Invoice> invoiceList = Invoice.listAll(Invoice.class);
        boolean hasInvoice = false;
        for (Invoice invoice: invoiceList){
            if (invoice.getType() == Constants.InvoiceType.MutliSubPromotion){
                hasInvoice = true;
                break;
            }
        }
        return hasInvoice;
    }



    /**
     * Pays the invoice's net total into the first cash card's code. With no cash cards, nothing is
     * created and the response still reports success.
     */
    public static Response createInvoiceCash(Activity activity,Invoice invoice) {
        final Response response = new Response();
        response.setSucceed(true);
        try {
            List<CashCard> cashCards = CashCard.GetCashCards(activity);
            if (cashCards.size() > 0) {
                final String cashCode = cashCards.get(0).code;

                // Looks for cash already linked through STFICHEREF, so each invoice gets at most
                // one cash record.
                final List<Cash> invoiceCashList = Cash.find(Cash.class, " STFICHEREF=" + invoice.getId());

                if (invoiceCashList.size() == 0) {
                    final Cash cash = new Cash(0L, UUID.randomUUID().toString(), invoice.getNetTotal(), invoice.getClientId(),
                            invoice.getId(), true, "", "",
                            cashCode, new Date(), "", "",
                            Constants.Statuses.Readonly, invoice.getClientCode());
                    cash.save();
                    // Invoices with status FromSystem keep it; any other invoice becomes Readonly
                    // once its cash is saved.
                    if (invoice.getStatus() != Constants.Statuses.FromSystem) {
                        invoice.setStatus(Constants.Statuses.Readonly);
                        invoice.save();
                    }
                } else {
                    response.setSucceed(false);
                    DialogHelper.showMessageWithButton(activity,activity.getString(R.string.warning),activity.getString(R.string.invoice_has_cash));
                }
            }
        }catch (Exception exc){
            // Any exception message is returned through the response's failure result.
            response.setFailureResult(new String[] {exc.getMessage()});
        }
        return response;
    }


    /**
     * Counting removes only the lines, Visit leaves the lines alone, and other modules remove the
     * lines while restoring stock into the rest column. The header is always removed last. Any
     * exception is swallowed, so callers cannot tell whether the removal happened.
     */
    public static void removeInvoice(Constants.Modules module,Invoice invoice) {
        try {
            WareHouseRepository wareHouseRepository = new WareHouseRepository();
            InvoiceRepository invoiceRepository = new InvoiceRepository();
            if (module == Constants.Modules.Counting) {
                invoiceRepository.removeLines(invoice.getId());
            } else if (module != Constants.Modules.Visit) {
                WareHouses currentWareHouse = wareHouseRepository.FindByCode(invoice.getWareHouseCode());
                String restWh = "";
                if (module == Constants.Modules.Move && currentWareHouse==null) {
                    restWh = "ON_MAIN";
                } else {
                    // Picks the warehouse's rest column by its index; for example, index 2 gives
                    // REST_INVENTORY2.
                    restWh = "REST_INVENTORY" + String.valueOf(currentWareHouse.getIndexx());
                }
                invoiceRepository.removeLinesAndRestoreWarehouse(invoice.getId(), module, restWh);
            }
            invoiceRepository.remove(invoice.getId());
        }catch (Exception exc){

        }
    }
}
