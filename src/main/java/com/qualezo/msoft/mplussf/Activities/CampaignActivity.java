/*
 * Lets the user pick gift products for a promotion invoice, checks the picks and writes them as
 * new lines on that invoice. onCreate sets up views and repositories, then loads the invoice whose
 * id arrives in the intent and fills the list with products chosen by the invoice type. The weight
 * total reads picked quantities from the loaded product list, while validation and saving query
 * product rows whose CURRENT_AMOUNT is above zero. Saving adds one line per such product, makes
 * the invoice a read-only standard one, sets every CURRENT_AMOUNT back to zero and closes the
 * activity.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Adapters.ProductSimpleAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Base.ResponseModel;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.MultiSelectSubPromo;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;
import com.qualezo.msoft.mplussf.Repositories.ProductRepository;
import com.qualezo.msoft.mplussf.Repositories.WareHouseRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CampaignActivity extends AppCompatActivity implements IActivity {

    /**
     * Copied from the loaded invoice and stamped on every promo line saved.
     */
    private short trCode;
    private short wareHouseIndex;
    /**
     * Set only for trCode 8 (Sale) or 6 (Order); any other code leaves it null when it is passed
     * to the adapter.
     */
    private Constants.Modules module;
    /**
     * Filter for promotion products; the empty string means no filter.
     */
    private String searchValue;

    private List<Product> productList;
    private ProductRepository productRepository;
    private InvoiceRepository invoiceRepository;

    private Invoice invoice;

    private ListView itemsListView;

    private TextView weightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);

        // Must run first: refreshData uses the repositories and views created here.
        initiliaze();
        refreshData();
    }

    @Override
    public void initiliaze() {
        searchValue = "";

        itemsListView = (ListView) findViewById(R.id.campaign_items_listView);
        weightTextView = (TextView) findViewById(R.id.campaign_weight_textView);

        productRepository = new ProductRepository();
        invoiceRepository = new InvoiceRepository();
    }

    /**
     * Any exception here, such as from missing intent extras or an unknown warehouse code, is
     * shown in a dialog, and the activity finishes when its button is pressed.
     */
    private void refreshData() {
        try {
            // An absent id falls back to 0.
            long invoiceId = getIntent().getExtras().getLong("invoiceId", 0);
            invoice = Invoice.findById(Invoice.class, invoiceId);
            trCode = invoice.getTrCode();
            if (invoice.getTrCode() == 8) {
                module = Constants.Modules.Sale;
            } else if (invoice.getTrCode() == 6) {
                module = Constants.Modules.Order;
            }
            wareHouseIndex = getWareHouseIndex(invoice.getWareHouseCode());
            refreshListView();
        } catch (Exception exc) {
            DialogHelper.showMessageWithButton(this, getString(R.string.warning), exc.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    private void refreshListView() {
        List<String> productIdList = new ArrayList<String>();
        // Promotion invoices list manual-campaign products filtered by the search text;
        // multi-sub-promotion invoices list the products already on the invoice's lines, limited
        // to the groups in its promo data and ignoring the search text. Any other type leaves
        // productList as it was.
        if (invoice.getType() == Constants.InvoiceType.Promotion) {
            productList = productRepository.getManualCampProducts(searchValue);
        } else if (invoice.getType() == Constants.InvoiceType.MutliSubPromotion) {
            List<InvoiceLine> invoiceLines = invoiceRepository.getLinesByInvoiceId(invoice.getId());
            for (InvoiceLine line : invoiceLines) {
                productIdList.add(String.valueOf(line.getProductId()));
            }
            productList = productRepository.getAllByIdList(productIdList, getGroupString(invoice.getPromoData()));
        }

        ProductSimpleAdapter adapter = new ProductSimpleAdapter(this, productList, wareHouseIndex, module);
        itemsListView.setAdapter(adapter);
        calculateTotalWeight();
    }

    /**
     * Each product's amount times weight is rounded to two decimals before being summed, e.g.
     * amount 3 and weight 0.333 give 0.999, which rounds to 1.0. The sum itself is not rounded
     * again.
     */
    public void calculateTotalWeight() {
        float totalWeight = 0;
        for (Product product : productList) {
            totalWeight += Utils.Round((product.getCurrentAmount() * product.getWeight()), 2);
        }
        weightTextView.setText(getString(R.string.total) + " " + String.valueOf(totalWeight) + " kg");
    }

    /**
     * promoData holds entries split by ';', each "groups:weight". "A,B:10;C:5" yields "A,B,C".
     * Empty input gives "," after the loop, which the trim turns into "".
     */
    private String getGroupString(String promoData) {
        String[] array = promoData.split(";");
        String result = "";
        for (int i = 0; i < array.length; i++) {
            String groupList = array[i].split(":")[0];
            result += groupList + ",";
        }
        if (!Utils.stringIsNullOrEmpty(result))
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Parses the same format into group-list and weight pairs: "A,B:10;C:5" gives ("A,B", 10) and
     * ("C", 5). An entry without ':' throws ArrayIndexOutOfBoundsException, and a non-numeric
     * weight throws NumberFormatException.
     */
    private List<MultiSelectSubPromo> getMultiSelectSubList(String promoData) {
        String[] array = promoData.split(";");
        List<MultiSelectSubPromo> result = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            String[] data = array[i].split(":");
            String groupList = data[0];
            String weight = data[1];
            result.add(new MultiSelectSubPromo(groupList, Float.parseFloat(weight)));
        }
        return result;
    }

    /**
     * Returning false in both callbacks lets the SearchView carry on with its default handling.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            searchValue = query;
            refreshListView();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // Typing does not refresh the list; only clearing the text resets the filter, so the
            // full list returns without a submit.
            if (Utils.stringIsNullOrEmpty(newText)) {
                searchValue = "";
                refreshListView();
            }
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the shared menu and links its search action to this activity's searchable
        // configuration.
        getMenuInflater().inflate(R.menu.menu_standart, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setOnQueryTextListener(searchListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                if (invoice.getType() == Constants.InvoiceType.Promotion) {
                    saveManualCamp();
                } else {
                    saveMultiSelectSub();
                }
                break;
        }
        return true;
    }

    private void saveManualCamp() {

        // The write happens only after the user confirms the dialog.
        String dialogMessage = CampaignActivity.this.getString(R.string.gifts_added);

        AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(CampaignActivity.this, CampaignActivity.this.getString(R.string.warning), dialogMessage, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                CampaignActivity.this.setResult(Tags.CAMPAIGN_ACTIVITY_TAG);
                try {
                    // Picked products are found through the stored CURRENT_AMOUNT column, not the
                    // list held in memory.
                    List<Product> selectedProducts = Product.find(Product.class, "CURRENT_AMOUNT>0");
                    // Numbering carries on after the invoice's existing lines: with 4 lines the
                    // first promo line is 5.
                    short lineNumber = new InvoiceRepository().getLineCountByInvoiceId(invoice.getId());
                    InvoiceLine promoLine;
                    lineNumber += 1;
                    for (Product product : selectedProducts) {
                        // Each line gets its id from SugarManager under the "STLINE" key.
                        long id = SugarManager.GetId(CampaignActivity.this.getApplicationContext(), "STLINE");
                        float total = product.getPrice1() * product.getCurrentAmount();
                        promoLine = new InvoiceLine(id, product.getProductId(), product.getCode(), product.getName(), (short) 2,
                                trCode, new Date(), invoice.getId(), lineNumber, product.getCurrentAmount(), 100, product.getPrice1(), total, (short) 1, 0f, 0f, "", 0f, "", 0f, 0f,0f,0f,0f, 0);
                        setPromoDiscounts(promoLine);
                        promoLine.save();
                        lineNumber++;
                    }
                    // Turning the invoice into a read-only standard one means a later load of it
                    // takes neither promotion branch in refreshListView.
                    invoice.setType(Constants.InvoiceType.Standart);
                    invoice.setStatus(Constants.Statuses.Readonly);
                    invoice.save();
                    // Clears the picks so the next campaign screen starts from zero.
                    Product.executeQuery("UPDATE PRODUCT SET CURRENT_AMOUNT=0");
                    finish();
                } catch (Exception exc) {
                    DialogHelper.showMessageWithButton(CampaignActivity.this, CampaignActivity.this.getString(R.string.warning), exc.getMessage());
                }
            }
        });
        dialog.show();
    }

    /**
     * All six discounts are cleared, then the slot named by the manualCampToDiscount setting is
     * set to 100. A setting of 3 sets only discount3; -1 acts like 1, and any other value leaves
     * all six at 0.
     */
    public void setPromoDiscounts(InvoiceLine promoLine) {
        promoLine.setDiscount(0);
        promoLine.setDiscount2(0);
        promoLine.setDiscount3(0);
        promoLine.setDiscount4(0);
        promoLine.setDiscount5(0);
        promoLine.setDiscount6(0);
        int manualCampToDiscount = Configuration.Factory(CampaignActivity.this.getApplicationContext()).getManualCampToDiscount();
        switch (manualCampToDiscount) {
            case 1:
                promoLine.setDiscount(100);
                break;
            case 2:
                promoLine.setDiscount2(100);
                break;
            case 3:
                promoLine.setDiscount3(100);
                break;
            case 4:
                promoLine.setDiscount4(100);
                break;
            case 5:
                promoLine.setDiscount5(100);
                break;
            case 6:
                promoLine.setDiscount6(100);
                break;
            case -1:
                promoLine.setDiscount(100);
                break;
        }
    }

    /**
     * Lines are written only when every group weight matches. Unlike the manual path,
     * setPromoDiscounts is not applied to these lines.
     */
    private void saveMultiSelectSub() {

        ResponseModel response = validateMultiSelectSubWeight();
        if (response.isSucceed()) {
            String dialogMessage = this.getString(R.string.gifts_added);

            AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(CampaignActivity.this, CampaignActivity.this.getString(R.string.warning), dialogMessage, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    CampaignActivity.this.setResult(Tags.CAMPAIGN_ACTIVITY_TAG);
                    try {
                        List<Product> selectedProducts = Product.find(Product.class, "CURRENT_AMOUNT>0 ");
                        short lineNumber = new InvoiceRepository().getLineCountByInvoiceId(invoice.getId());
                        InvoiceLine promoLine;
                        lineNumber += 1;
                        for (Product product : selectedProducts) {
                            long id = SugarManager.GetId(CampaignActivity.this.getApplicationContext(), "STLINE");
                            float total = product.getPrice1() * product.getCurrentAmount();
                            promoLine = new InvoiceLine(id, product.getProductId(), product.getCode(), product.getName(), (short) 2,
                                    trCode, new Date(), invoice.getId(), lineNumber, product.getCurrentAmount(), 100, product.getPrice1(), total, (short) 1,0f,0f,"",0f,"",0f,0f,0f,0f,0f, 0);
                            promoLine.save();
                            lineNumber++;
                        }
                        invoice.setType(Constants.InvoiceType.Standart);
                        invoice.setStatus(Constants.Statuses.Readonly);
                        invoice.save();
                        Product.executeQuery("UPDATE PRODUCT SET CURRENT_AMOUNT=0");
                        finish();
                    } catch (Exception exc) {
                        DialogHelper.showMessageWithButton(CampaignActivity.this, CampaignActivity.this.getString(R.string.warning), exc.getMessage());
                    }
                }
            });
            dialog.show();
        } else {
            DialogHelper.showMessageWithButton(this, getString(R.string.warning), response.getError());
        }
    }

    /**
     * For each "groups:weight" entry, sums the rounded weight of picked products in those
     * sub-groups and compares both sides rounded to two decimals. The first mismatch fails the
     * result, names that group list and its weight, and stops the loop; an empty list of entries
     * succeeds.
     */
    private ResponseModel validateMultiSelectSubWeight() {
        ResponseModel responseModel = new ResponseModel();
        responseModel.setSucceed(true);
        List<MultiSelectSubPromo> multiSelectSubPromoList = getMultiSelectSubList(invoice.getPromoData());
        for (MultiSelectSubPromo promo : multiSelectSubPromoList) {
            // The -1 limit keeps trailing empty strings, so "A," gives ["A", ""] and two
            // placeholders.
            String[] groups = promo.getGroupList().split(",", -1);
            // One '?' per group, e.g. "?,?" for "A,B", so the group names are passed as bound
            // arguments.
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < groups.length; i++) {
                if (i > 0)
                    placeholders.append(",");
                placeholders.append("?");
            }
            List<Product> productList = Product.find(Product.class, "CURRENT_AMOUNT>0 AND SUB_GROUP IN (" + placeholders.toString() + ") ", groups);
            float totalWeight = 0;
            for (Product product : productList) {
                totalWeight += Utils.Round(product.getWeight() * product.getCurrentAmount(), 2);
            }
            if (Utils.Round(totalWeight, 2) != Utils.Round(promo.getWeight(), 2)) {
                responseModel.setSucceed(false);
                responseModel.setError(getString(R.string.enter_valid_weight) + promo.getGroupList() + " : " + String.valueOf(promo.getWeight()));
                break;
            }
        }
        return responseModel;
    }

    /**
     * Maps the invoice's warehouse code to the index the adapter uses, throwing when no warehouse
     * has that code.
     */
    private short getWareHouseIndex(String code) throws Exception {
        WareHouseRepository repository = new WareHouseRepository();
        WareHouses wareHouse = repository.FindByCode(code);
        if (wareHouse == null) {
            throw new Exception("Cannot found warehouse");
        } else {
            return (short) wareHouse.getIndexx();
        }
    }
}
