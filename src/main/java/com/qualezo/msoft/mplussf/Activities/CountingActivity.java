/*
 * Runs a stock count screen where scanned or picked products are tallied directly in the PRODUCT
 * table's CURRENT_AMOUNT, SCAN_COUNT and LINE_NUMBER columns. The on-screen list is rebuilt from
 * every product whose amount is not zero. onCreate wires the views and reads the intent extras; in
 * edit mode it copies the saved invoice's lines back into those product columns before the first
 * rebuild. Saving writes an invoice row plus one line per listed product, replacing any invoice
 * being edited, and both saving and going back call resetProducts before finishing. A warehouse
 * must be chosen before saving and can only be changed while the list is empty.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualezo.msoft.mplussf.Adapters.InvoiceLineAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.BarcodeManager;
import com.qualezo.msoft.mplussf.Managers.Converter;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Config.Setting;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductBarcode;
import com.qualezo.msoft.mplussf.Models.WareHouse.MoveWareHouse;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;
import com.qualezo.msoft.mplussf.Repositories.MoveWareHouseRepository;
import com.qualezo.msoft.mplussf.Repositories.ProductRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CountingActivity extends BaseActivity implements IActivity {

    /**
     * Overwritten in loadInvoiceData from the intent's trCode extra, and again from the stored
     * invoice in edit mode; it is stamped on every rebuilt line and on the saved invoice.
     */
    private short trCode = 11;
    /**
     * Set only in edit mode; save uses its presence to remove the old invoice before writing the
     * replacement.
     */
    private Invoice invoice;
    /**
     * Replaced by a new list on every refresh, so its indexes match the adapter positions that the
     * long-click handler receives.
     */
    private List<InvoiceLine> invoiceLineList;
    private List<Product> products;
    private Date date;
    private String guid;
    private boolean isEdit;
    /**
     * Read from the extras and used by findById when editing; on the first save of a new count it
     * is replaced by SugarManager.GetMaxInvoiceId.
     */
    private long id;
    private Constants.Statuses status;
    private List<MoveWareHouse> wareHouseList;
    /**
     * Stays null until a counting warehouse is chosen or loaded; save refuses to write while it is
     * null or empty.
     */
    private String warehouseCode;
    InvoiceRepository invoiceRepository;
    MoveWareHouseRepository wareHouseRepository;
    private Configuration configuration;
    private short warehouseIndex;
    private ListView itemListView;
    private TextView warehouseTextView;
    private EditText barcodeEditText;
    private Button addItemBtn;
    private ImageView barcodeScanImageView;
    private EditText countEditText;
    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counting);
        // The order matters: initiliaze creates the repositories and views that loadInvoiceData
        // and setWarehouseCode use, setProductAmounts needs the id and isEdit read from the
        // extras, and the final refresh needs trCode.
        initiliaze();
        bindListener();
        loadInvoiceData();
        setProductAmounts();
        refreshInvoiceLineList();
    }

    @Override
    public void initiliaze() {
        this.configuration = Configuration.Factory(this.getApplicationContext());
        this.invoiceRepository = new InvoiceRepository();
        this.wareHouseRepository = new MoveWareHouseRepository();
        this.invoiceLineList = new ArrayList<>();
        this.products = new ArrayList<>();
        this.itemListView = (ListView) findViewById(R.id.counting_items_listView);
        this.warehouseTextView = (TextView) findViewById(R.id.counting_warehouse_textView);
        this.barcodeEditText = (EditText) findViewById(R.id.counting_barcode_editText);
        this.addItemBtn = (Button) findViewById(R.id.counting_add_product_button);
        this.barcodeScanImageView = (ImageView) findViewById(R.id.counting_barcode_imageView);
        this.countEditText =  (EditText) findViewById(R.id.counting_count_editText);
        this.toneGenerator = new ToneGenerator(-1, 500);
        this.barcodeScanImageView.setOnClickListener(barcodeScanListener);
        this.barcodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String barcode = s.toString();

                // A scanner in keyboard mode ends the barcode with a line break
                if (barcode.indexOf("\r\n", 0) > -1 || barcode.indexOf("\n") > 0) {
                    // Both line-break forms are stripped so the lookup sees only the code.
                    barcode = barcode.replace("\r\n", "");
                    barcode = barcode.replace("\n", "");
                    findProductBarcode(barcode);
                    // The count resets to 1 so the next scan adds one unit unless edited; clearing
                    // the field fires onTextChanged again with empty text, which holds no line
                    // break and so does nothing.
                    countEditText.setText("1");
                    barcodeEditText.setText("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Requires the launching intent to carry id, isEdit and trCode extras. A new count gets a
     * random guid, the current date and status New, while an edited one takes its guid, date,
     * status, trCode and warehouse from the stored invoice. The counting warehouses are loaded
     * first because setWarehouseCode searches them.
     */
    private void loadInvoiceData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        id = bundle.getLong("id");
        isEdit = bundle.getBoolean("isEdit");
        trCode = bundle.getShort("trCode");
        wareHouseList = wareHouseRepository.getAllByType(MoveWareHouse.WareHouseTypes.Counting);

        if (!isEdit) {
            guid = UUID.randomUUID().toString();
            date = new Date();
            status = Constants.Statuses.New;
        } else {
            invoice = invoiceRepository.findById(id);
            guid = invoice.getGuid();
            date = invoice.getDate();
            status = invoice.getStatus();
            trCode = invoice.getTrCode();
            setWarehouseCode(invoice.getWareHouseCode());
        }
    }

    /**
     * Accepts the code only if it names one of the loaded counting warehouses; otherwise
     * warehouseCode and the label stay unchanged.
     */
    private void setWarehouseCode(String value) {
        MoveWareHouse wareHouse = getWareHouseByCode(value);
        if (wareHouse != null) {
            warehouseCode = value;
            warehouseTextView.setText(wareHouse.getName());
            warehouseIndex = (short) 5;
        }
    }

    /**
     * In edit mode, pushes each saved line's amount, scan count and line number into the matching
     * PRODUCT row by PRODUCT_ID, so refreshInvoiceLineList rebuilds the same lines from the
     * product table.
     */
    private void setProductAmounts() {
        if (isEdit) {
            List<InvoiceLine> lines = invoiceRepository.getLinesByInvoiceId(id);
            for (InvoiceLine invoiceLine : lines) {
                Product.executeQuery("UPDATE PRODUCT SET CURRENT_AMOUNT=" + invoiceLine.getAmount() + " ,SCAN_COUNT=" + String.valueOf(invoiceLine.getScanCount()) + " , LINE_NUMBER="+ String.valueOf(invoiceLine.getLineNumber()) + " WHERE PRODUCT_ID=" + String.valueOf(invoiceLine.getProductId()));
            }
        }
    }

    private void bindListener(){
        this.addItemBtn.setOnClickListener(addItemClickListener);
        this.warehouseTextView.setOnClickListener(wareHouseListener);
        this.itemListView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * Linear search on getNumber that returns the first match, or null when no loaded counting
     * warehouse has that number.
     */
    private MoveWareHouse getWareHouseByCode(String number) {
        for (int i = 0; i < wareHouseList.size(); i++) {
            if (wareHouseList.get(i).getNumber().equals(number)) {
                return wareHouseList.get(i);
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Routed through back, so leaving without saving still resets the products before
        // finishing.
        back();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only save acts.
        switch (item.getItemId()){
            case R.id.action_save:
                save();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Frees the tone generator's native resources before the activity goes away.
        toneGenerator.release();
        super.onDestroy();
    }

    /**
     * Asks ProductRepository to reset products and closes without writing an invoice.
     */
    public void back(){
        ProductRepository productRepository = new ProductRepository();
        productRepository.resetProducts();
        finish();

    }

    /**
     * The checks run in order: a read-only status shows a warning, then a missing warehouse shows
     * another, and only after both pass is anything written.
     */
    public void save(){
        try {
            if(!Utils.isReadOnlyStatus(status)){
                if(!Utils.stringIsNullOrEmpty(warehouseCode)){
                    if(!isEdit){
                        // A new count takes its id from GetMaxInvoiceId; an edited count keeps its
                        // loaded id, so the replacement reuses it.
                        id  = SugarManager.GetMaxInvoiceId(getApplicationContext());
                    }
                    if(this.invoice != null){
                        // Editing removes the stored invoice first, then the same id and guid are
                        // written again with the current lines.
                        InvoiceManager.removeInvoice(Constants.Modules.Counting,this.invoice);
                    }
                    // Both warehouse codes are set to warehouseCode, and the monetary fields are
                    // zero.
                    Invoice invoice = new Invoice(id,Constants.InvoiceType.Standart,"",trCode,date,0L,0f,0f,0f,0f,(short)0,guid,"","",new Date(),warehouseCode,warehouseCode,"",0f,"","","","","",status,false,false,false,"",false);
                    invoice.save();
                    for (InvoiceLine invoiceLine:
                            invoiceLineList) {
                        // Lines built by the refresh carry id 0, so each one gets a fresh STLINE
                        // id and the new invoice's id before it is saved.
                        long dbId = SugarManager.GetId(getApplicationContext(),"STLINE");
                        invoiceLine.setId(dbId);
                        invoiceLine.setInvoiceId(invoice.getId());
                        invoiceLine.save();
                    }
                    // Products are reset and the screen closed only after every line is saved; an
                    // exception before this point leaves both as they were.
                    ProductRepository productRepository = new ProductRepository();
                    productRepository.resetProducts();
                    finish();
                } else {
                    DialogHelper.showMessageWithButton(this, getString(R.string.warning), getString(R.string.not_select_warehouse));
                }
            } else {
                DialogHelper.showMessageWithButton(this, getString(R.string.warning), getString(R.string.cannot_update_invoice));
            }

        } catch (Exception ex) {
            // The screen stays open with its lines, so saving can be tried again.
            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    public void  setCount(float count) {
        // Shows the value in float form, so 2 appears as 2.0, which getCount can parse back.
        this.countEditText.setText(String.valueOf(count));
    }

    /**
     * Empty text counts as 0, which adds nothing. Text that Float.parseFloat cannot read throws
     * NumberFormatException, which findProductBarcode reports as a toast.
     */
    private float getCount(){
        String countAsEdit = this.countEditText.getText().toString();
        return !(countAsEdit == null || countAsEdit.isEmpty()) ? Float.parseFloat(countAsEdit) : 0f;
    }

    private Product findProductByCode(String code){
        for (Product product : products) {
            if(product.getCode().equals(code)){
                return product;
            }
        }
        return null;
    }

    /**
     * Looks up the scanned text as a product code or barcode. Each hit whose product exists gets
     * one more scan, and the coefficient times the count field is added to its amount; for
     * example, coefficient 6 and count 2 add 12.0. Without any hit it tries the scale format, and
     * any hit with no matching product beeps.
     */
    private void findProductBarcode(String barcode) {
        try {
            List<ProductBarcode> productBarcodeList = ProductBarcode.find(ProductBarcode.class, "PRODUCT_CODE=? OR BARCODE=? AND (BARCODE NOT LIKE '"+String.valueOf(this.configuration.getBarcodeAmountPrefix())+"%'  OR BARCODE NOT LIKE '"+String.valueOf(this.configuration.getBarcodeWeightPrefix())+"%' )", barcode, barcode);
            if (productBarcodeList.size() > 0) {
                for (ProductBarcode productBarcode: productBarcodeList) {
                    long productCount = Product.count(Product.class, "CODE=?", new String[]{productBarcode.getProductCode()});
                    if (productCount > 0) {
                        Product.executeQuery("UPDATE PRODUCT SET SCAN_COUNT=SCAN_COUNT+1, CURRENT_AMOUNT=CURRENT_AMOUNT+" + String.valueOf(productBarcode.getCoefficient() * getCount() )+ " WHERE CODE=?", productBarcode.getProductCode());
                        // Giving the product the highest LINE_NUMBER puts it first in the list,
                        // which is sorted descending.
                        Product.executeQuery("UPDATE PRODUCT SET LINE_NUMBER=(SELECT MAX(LINE_NUMBER)+1 FROM PRODUCT) WHERE CODE=?", productBarcode.getProductCode());
                    } else {
                        beepSignal();
                    }
                }
            } else {
                // Scale barcode: first 7 digits identify the product, digits 7-12 hold the amount or weight
                List<ProductBarcode> scaleBarcodeList = ProductBarcode.find(ProductBarcode.class, " BARCODE=? ", barcode.substring(0,7));
                if (scaleBarcodeList.size() > 0) {
                    for (ProductBarcode productBarcode: scaleBarcodeList) {
                        long productCount = Product.count(Product.class, "CODE=?", new String[]{productBarcode.getProductCode()});
                        if (productCount > 0) {
                            // Example: if digits 7 to 11 are 01250, weight starts as 1250. When
                            // the first two digits equal the configured weight prefix it becomes
                            // 0.001 × 1250 = 1.25; otherwise 1250 is added unchanged.
                            float weight = Float.parseFloat(barcode.substring(7, 12));
                            int prefix = Integer.parseInt(barcode.substring(0, 2));
                            if(prefix == this.configuration.getBarcodeWeightPrefix()) {
                                weight = Utils.Round(((float)(0.001) * weight),3);
                            }
                            Product.executeQuery("UPDATE PRODUCT SET SCAN_COUNT=SCAN_COUNT+1, CURRENT_AMOUNT=CURRENT_AMOUNT+" + String.valueOf(weight)+ " WHERE CODE=?", productBarcode.getProductCode());
                            Product.executeQuery("UPDATE PRODUCT SET LINE_NUMBER=(SELECT MAX(LINE_NUMBER)+1 FROM PRODUCT) WHERE CODE=?", productBarcode.getProductCode());
                        } else {
                            beepSignal();
                        }
                    }
                } else {
                    beepSignal();
                }
            }
            // Runs after every path, including beeps, so the list matches the product table.
            refreshInvoiceLineList();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void beepSignal() {
        // Plays the error tone for one second when a barcode has no counted product.
        toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // Reapplies the language setting before any result is handled.
            Setting.reloadLanguage(this);

            if (requestCode == Tags.PRODUCT_ACTIVITY_TAG) {
                // Any return from the product picker rebuilds the list from the product table,
                // whatever the result code.
                refreshInvoiceLineList();
            } else if (requestCode == Tags.BARCODE_READER_TAG && resultCode == RESULT_OK) {
                String barcode = BarcodeManager.getBarcode(this,intent);
                // Setting the text fires the watcher as well, but the watcher only acts when the
                // text holds a line break, so the lookup is called directly here.
                this.barcodeEditText.setText(barcode);
                findProductBarcode(barcode);
            }

        } catch (Exception ex) {

        }
    }

    private View.OnClickListener addItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the product picker for the Counting module; its return is handled by
            // onActivityResult under PRODUCT_ACTIVITY_TAG.
            Intent intent = new Intent(CountingActivity.this, ProductActivity.class);
            intent.putExtra("module", Constants.Modules.Counting);
            startActivityForResult(intent, Tags.PRODUCT_ACTIVITY_TAG);
        }
    };

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // After confirmation, every counting column of the line's product is zeroed, so the
            // refresh filter CURRENT_AMOUNT<>0 drops it. Returning true consumes the long click.
            final AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(CountingActivity.this, getString(R.string.warning), getString(R.string.do_you_want_delete_data), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface _dialog, int which) {
                    String productId = String.valueOf(invoiceLineList.get(position).getProductId());
                    Product.executeQuery("UPDATE PRODUCT SET  SCAN_COUNT=0,CURRENT_AMOUNT=0,DISCOUNT=0,LINE_NUMBER=0,CURRENT_PRICE=0,MANUAL_DISCOUNT=0 WHERE PRODUCT_ID=" + productId);
                    refreshInvoiceLineList();
                    _dialog.dismiss();
                }
            });
            dialog.show();
            return true;

        }
    };

    private View.OnClickListener barcodeScanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The scanner's answer comes back through onActivityResult under BARCODE_READER_TAG.
            BarcodeManager.openBarcodeScaner(CountingActivity.this);
        }
    };

    View.OnClickListener wareHouseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A warehouse can only be chosen while the list is empty; when no counting warehouses
            // are loaded, a click does nothing.
            if(invoiceLineList.size() == 0) {
                if (wareHouseList.size() > 0) {
                    final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(CountingActivity.this, getApplicationContext(), Converter.moveWareHouseToSpinnerItem(wareHouseList), false, Constants.Modules.Order);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface _dialog) {
                            // The choice is read on dismiss. This label shows the name and the
                            // code, unlike setWarehouseCode, which shows only the name.
                            warehouseCode = dialog.getResponseValue();
                            MoveWareHouse wareHouse = getWareHouseByCode(warehouseCode);
                            warehouseIndex = (short) 5;
                            warehouseTextView.setText(wareHouse.getName() + " (" + warehouseCode + ")");
                        }
                    });
                }
            } else {
                DialogHelper.showMessage(CountingActivity.this, getString(R.string.warning), getString(R.string.cannot_change_wareHouse));
            }


        }
    };

    /**
     * Rebuilds the lines from the product table with the newest scan first. Only products with a
     * nonzero amount appear, and each line takes its amount, scan count and line number from its
     * product. A new adapter replaces the old one on each call.
     */
    private void refreshInvoiceLineList(){
        invoiceLineList = new ArrayList<>();
        List<Product> productList = Product.find(Product.class,"CURRENT_AMOUNT<>0 ORDER BY LINE_NUMBER DESC");
        for (Product product : productList) {
            InvoiceLine line = new InvoiceLine(0L,product.getProductId(),product.getCode(),product.getName(),(short)0,trCode,new Date(),0L,(short)product.getLineNumber(),product.getCurrentAmount(),0f,0f,0f,(short)0,0f,0f,"",0f,"",0f,0f,0f,0f,0f,product.getScanCount());
            invoiceLineList.add(line);
        }
        InvoiceLineAdapter adapter = new InvoiceLineAdapter(getApplicationContext(),invoiceLineList,R.layout.layout_counting_line_item);
        itemListView.setAdapter(adapter);
    }
}
