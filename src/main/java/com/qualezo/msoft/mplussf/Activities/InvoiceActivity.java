/*
 * Runs the invoice screen, or a single visit tab when the module is Visit, and keeps the invoice's
 * working state in the PRODUCT table. onCreate reads the module, invoice id and edit flag from the
 * intent. When editing, it writes each saved line's amount, discounts, price and a stock
 * adjustment back into PRODUCT before the tabs are built, because that pass decides whether a
 * promotion tab appears. On a confirmed back press, restoreData zeroes those PRODUCT fields and
 * applies the opposite stock sign. Static fields hold the module, sign, edit flag, invoice id and
 * warehouse index.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.qualezo.msoft.mplussf.Adapters.MViewPager;
import com.qualezo.msoft.mplussf.Adapters.ViewPagerAdapter;
import com.qualezo.msoft.mplussf.Fragments.InvoiceFragment;
import com.qualezo.msoft.mplussf.Fragments.InvoiceLineFragment;
import com.qualezo.msoft.mplussf.Fragments.PromoLineFragment;
import com.qualezo.msoft.mplussf.Fragments.VisitFragment;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.SaleCase;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;
import com.qualezo.msoft.mplussf.Repositories.SaleCaseRepository;
import com.qualezo.msoft.mplussf.Repositories.WareHouseRepository;

import java.util.List;

public class InvoiceActivity extends BaseActivity implements IActivity {
    private TabLayout tabLayout;
    private MViewPager viewPager;
    private InvoiceFragment invoiceFragment;
    private InvoiceLineFragment lineFragment;
    private VisitFragment visitFragment;
    private WareHouseRepository wareHouseRepository;
    /**
     * Module read from the intent extra "module". It chooses the tabs, the stock sign, and which
     * fragment gets results and the save call.
     */
    public static Constants.Modules modules;
    /**
     * Set in initiliaze to "-", or "+" for Arrival, which matches the sign restoreData uses.
     */
    public static String operationSign;
    public static boolean isEdit, hasPromoProduct;
    public static long invoiceId;
    /**
     * Set only by backupData from the saved invoice's warehouse code. It is 0 when that code
     * matches no warehouse.
     */
    public static short wareHouseIndex;
    /**
     * When true, restoreData adjusts the ON_MAIN column instead of REST_INVENTORY plus the
     * fragment's warehouse index.
     */
    public static boolean showOnMainQuantity = false;
    private List<WareHouses> wareHouses;
    /**
     * Filled only when editing. restoreData reads it only in its isEdit branch.
     */
    private List<InvoiceLine> backupLines;
    private Invoice backupInvoice;
    private Configuration configuration;
    private InvoiceRepository invoiceRepository;
    private SaleCaseRepository saleCaseRepository;
    public static Constants.Modules module;


    /**
     * initiliaze must run before loadData, which needs the repositories. loadData must run before
     * setTabLayout, because backupData sets hasPromoProduct, which decides whether the promotion
     * tab exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        initiliaze();
        loadData();
        setTabLayout();
    }

    private void loadData() {
        Bundle bundle = getIntent().getExtras();
        modules = (Constants.Modules) bundle.get("module");
        invoiceId = bundle.getLong("invoiceId");
        isEdit = bundle.getBoolean("isEdit");
        // The lookups in backupData search this list.
        wareHouses = wareHouseRepository.getWareHousesByModule(modules);
        // The field is static, so it is cleared here. Otherwise a value left by an earlier invoice
        // would add a promotion tab to this one.
        hasPromoProduct = false;
        if (isEdit)
            backupData(invoiceId);
    }

    /**
     * Linear search that returns the index of the first warehouse whose code matches. It returns 0
     * for no match or an empty list, so a missing code looks the same as a warehouse with index 0.
     */
    public short getWareHouseIndex(String code) {
        for (WareHouses wareHouse : wareHouses) {
            if (wareHouse.getCode().equals(code))
                return (short) wareHouse.getIndexx();
        }
        return 0;
    }

    /**
     * Same search, but it returns the warehouse itself or null. backupData uses null in the Move
     * module to switch to the ON_MAIN column.
     */
    public WareHouses getWareHouse(String code) {
        for (WareHouses wareHouse : wareHouses) {
            if (wareHouse.getCode().equals(code))
                return wareHouse;
        }
        return null;
    }

    /**
     * Loads the saved invoice and its lines and copies them into PRODUCT rows. The effect is as if
     * the lines had just been entered, with the stock column shifted by each line's amount.
     */
    public void backupData(long invoiceId) {
        backupInvoice = invoiceRepository.findById(invoiceId);
        backupLines = invoiceRepository.getLinesByInvoiceId(invoiceId);
        if (isEdit) {
            // A warehouse with index 3 gives the column REST_INVENTORY3.
            wareHouseIndex = getWareHouseIndex(backupInvoice.getWareHouseCode());
            String wareHouseIndexString = "REST_INVENTORY" + String.valueOf(wareHouseIndex);
            if (modules == Constants.Modules.Move) {
                WareHouses wareHouse = getWareHouse(backupInvoice.getWareHouseCode());
                if (wareHouse == null) {
                    wareHouseIndexString = "ON_MAIN";
                }
            }
            // This sign is the opposite of the one restoreData applies, so leaving the screen
            // reverses this adjustment.
            String sign = "+";
            if (modules == Constants.Modules.Arrival)
                sign = "-";
            for (InvoiceLine line : backupLines) {
                // Default price is a column expression, the PRICE column for the line's price type
                // minus the line price. For price type 2 it reads CURRENT_PRICE=PRICE2-<price>,
                // and the database evaluates it.
                String priceCol = "CURRENT_PRICE=PRICE" + String.valueOf(line.getPriceType())
                        + "-" + String.valueOf(line.getPrice());
                SaleCase saleCase = saleCaseRepository.GetSaleCase(backupInvoice.getClientId(), line.getProductId());
                // When a sale case exists for this client and product, a literal difference is
                // stored instead. A sale case price of 200 and a line price of 150 store 50.
                if (saleCase != null)
                    priceCol = "CURRENT_PRICE=" + String.valueOf(saleCase.getPrice() - line.getPrice());
                // Arrival leaves stock untouched when the configuration does not increase rest in
                // arrival. restoreData keeps the same rule, so the two passes stay balanced.
                String query = (modules == Constants.Modules.Arrival && !configuration.getIncreaseRestInArrival()) ? "" : InvoiceManager.GetRestQuery(wareHouseIndexString, String.valueOf(line.getAmount()), sign, true);
                // Type 1 lines restore every per-line field. Type 2 lines only shift stock, and
                // they pass false as the last GetRestQuery argument.
                if (line.getType() == 1) {
                    Product.executeQuery("UPDATE PRODUCT  SET LINE_NUMBER=" + String.valueOf(line.getLineNumber()) +
                            ",SCAN_COUNT=" + String.valueOf(line.getScanCount()) + ", MANUAL_DISCOUNT=" + String.valueOf(line.getManualDiscount()) +
                            ", DISCOUNT=" + String.valueOf(line.getDiscount()) + ",DISCOUNT2=" + String.valueOf(line.getDiscount2()) +
                            ",DISCOUNT3=" + String.valueOf(line.getDiscount3()) + ",DISCOUNT4=" + String.valueOf(line.getDiscount4()) +
                            ",DISCOUNT5=" + String.valueOf(line.getDiscount5()) + ",DISCOUNT6=" + String.valueOf(line.getDiscount6()) +
                            "," + priceCol + ", CURRENT_AMOUNT=" + String.valueOf(line.getAmount()) + query +
                            " WHERE PRODUCT_ID='" + String.valueOf(line.getProductId()) + "'");
                } else if (line.getType() == 2) {
                    // Finding any type 2 line makes setupViewPager add the promotion tab.
                    hasPromoProduct = true;
                    Product.executeQuery("UPDATE PRODUCT  SET " + InvoiceManager.GetRestQuery(wareHouseIndexString, String.valueOf(line.getAmount()), sign, false) +
                            " WHERE PRODUCT_ID=" + String.valueOf(line.getProductId()));
                }
            }
        }
    }

    /**
     * Undoes backupData for the edited invoice's products, or clears every product's line fields
     * for a new invoice.
     */
    public void restoreData() {
        if (isEdit) {
            String sign = "-";
            if (modules == Constants.Modules.Arrival)
                sign = "+";
            String wareHouseIndexString;
            if (showOnMainQuantity)
                wareHouseIndexString = "ON_MAIN";
            else
                wareHouseIndexString = "REST_INVENTORY" + String.valueOf(invoiceFragment.wareHouseIndex);
            for (InvoiceLine line : backupLines) {
                String query = InvoiceManager.GetRestQuery(wareHouseIndexString, String.valueOf(line.getAmount()), sign, true);
                // The query is built first and then dropped for Arrival when the configuration
                // does not increase rest in arrival.
                if (modules == Constants.Modules.Arrival && !configuration.getIncreaseRestInArrival())
                    query = "";
                Product.executeQuery("UPDATE PRODUCT SET LINE_NUMBER=0,SCAN_COUNT=0,"
                        + "CURRENT_AMOUNT=0,MANUAL_DISCOUNT=0,CURRENT_PRICE=0" +
                        ",DISCOUNT=0,DISCOUNT2=0" +
                        ",DISCOUNT3=0,DISCOUNT4=0" +
                        ",DISCOUNT5=0,DISCOUNT6=0" + query + " WHERE PRODUCT_ID=" + String.valueOf(line.getProductId()));
            }
        } else {
            // This has no WHERE clause, so every PRODUCT row is reset.
            Product.executeQuery("UPDATE PRODUCT SET LINE_NUMBER=0,SCAN_COUNT=0,"
                    + "CURRENT_AMOUNT=0,MANUAL_DISCOUNT=0,CURRENT_PRICE=0" +
                    ",DISCOUNT=0,DISCOUNT2=0" +
                    ",DISCOUNT3=0,DISCOUNT4=0" +
                    ",DISCOUNT5=0,DISCOUNT6=0");
        }
    }


    @Override
    public void onBackPressed() {
        // Back always goes through the confirmation dialog instead of closing at once.
        back();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        // Visit has no invoiceFragment, so the items that use it are not offered there.
        if (modules == Constants.Modules.Visit) {
            menu.findItem(R.id.action_un_archive_product).setVisible(false);
            menu.findItem(R.id.action_catalog_product).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void initiliaze() {
        operationSign = "-";
        // Read from the intent, because loadData() sets modules only after this runs.
        if (getIntent().getExtras().get("module") == Constants.Modules.Arrival)
            operationSign = "+";
        invoiceRepository = new InvoiceRepository();
        saleCaseRepository = new SaleCaseRepository();
        wareHouseRepository = new WareHouseRepository();
        configuration = Configuration.Factory(getApplicationContext());
    }

    private void setTabLayout() {
        // With swipe disabled, the user changes tabs only through the tab strip.
        viewPager = (MViewPager) findViewById(R.id.viewpager);
        viewPager.setEnableSwipe(false);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(MViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The line and promotion fragments get invoiceFragment as their parent, and
        // invoiceFragment gets the line fragment, so the tabs of one invoice are linked both ways.
        if (Constants.Modules.Visit != modules) {
            lineFragment = new InvoiceLineFragment();
            PromoLineFragment promoLineFragment = new PromoLineFragment();
            invoiceFragment = new InvoiceFragment();
            lineFragment.setParentFragment(invoiceFragment);
            promoLineFragment.setParentFragment(invoiceFragment);
            invoiceFragment.setLineFragment(lineFragment);
            adapter.addFragment(invoiceFragment, getString(R.string.invoice));
            adapter.addFragment(lineFragment, getString(R.string.products));
            // hasPromoProduct becomes true only in backupData, so a new invoice never gets a
            // promotion tab here.
            if (hasPromoProduct)
                adapter.addFragment(promoLineFragment, getString(R.string.promotion));
        } else {
            visitFragment = new VisitFragment();
            adapter.addFragment(visitFragment, getString(R.string.visit));
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to whichever fragment this module created. The other fragment field stays
        // null.
        if (modules == Constants.Modules.Visit)
            visitFragment.onActivityResult(requestCode, resultCode, data);
        else
            invoiceFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_archive_product:
                navToProductArchiveActivity(true);
                break;
            case R.id.action_un_archive_product:
                navToProductArchiveActivity(false);
                break;
            case R.id.action_catalog_product:
                invoiceFragment.showCatalogProductActivity();
                break;
            case R.id.action_save:
                // The result code is set before saving, whether the save is for an invoice or a
                // visit.
                setResult(Tags.INVOICE_ACTIVITY_TAG);
                if (modules != Constants.Modules.Visit)
                    invoiceFragment.saveInvoice();
                else
                    visitFragment.saveVisit();
                break;
            default:
                break;
        }
        // Every item, including unhandled ids, is reported as consumed.
        return true;
    }

    private void navToProductArchiveActivity(boolean doArchive) {
        if (doArchive) {
            // Archiving needs at least one product with a nonzero CURRENT_AMOUNT, meaning products
            // that are on the invoice.
            long count = Product.count(Product.class, "CURRENT_AMOUNT<>0", null);
            if (count > 0) {
                Intent intent = new Intent(this, ProductArchiveActivity.class);
                intent.putExtra("doArchive", doArchive);
                startActivityForResult(intent, Tags.PRODUCT_ARCHIVE_ACTIVITY_TAG);
            } else {
                DialogHelper.showMessageWithButton(this, getString(R.string.warning), getString(R.string.not_selected_products));
            }
        } else {
            // Un-archiving needs a chosen client, is refused in the Move module, and passes the
            // fragment's warehouse index on.
            if (invoiceFragment.client != null && modules != Constants.Modules.Move) {
                Intent intent = new Intent(this, ProductArchiveActivity.class);
                intent.putExtra("doArchive", doArchive);
                intent.putExtra("wareHouseIndex", invoiceFragment.wareHouseIndex);
                startActivityForResult(intent, Tags.PRODUCT_ARCHIVE_ACTIVITY_TAG);
            } else {
                DialogHelper.showMessageWithButton(this, getString(R.string.warning), getString(R.string.select_client));
            }
        }
    }

    private void back() {
        AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(this, getString(R.string.warning), getString(R.string.sure_exit),
                false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Visit has no invoiceFragment, which restoreData reads when editing, so
                        // it is skipped there. The activity finishes only after the PRODUCT rows
                        // are restored.
                        if (modules != Constants.Modules.Visit)
                            restoreData();
                        finish();
                    }
                });
        dialog.show();
    }

}
