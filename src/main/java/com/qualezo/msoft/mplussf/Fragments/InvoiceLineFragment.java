/*
 * Keeps the product lines of the invoice being edited in a swipeable list, and lets the user add
 * lines by barcode scan or from a product picker, or change a line's amount, price or discount.
 * The product table holds the working state: each action writes CURRENT_AMOUNT, CURRENT_PRICE,
 * SCAN_COUNT or discounts into product rows, and refreshInvoiceLines then reloads rows with a
 * positive amount, applies sale cases, rebuilds InvoiceLine objects and totals, and sets a new
 * adapter. The parent InvoiceFragment supplies client, price type and warehouse, so
 * setParentFragment must run before the view is created. The static InvoiceActivity.modules
 * decides which stock checks apply.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.qualezo.msoft.mplussf.API.MainService;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Activities.ProductActivity;
import com.qualezo.msoft.mplussf.Adapters.InvoiceLineAdapter;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.DiscountDialog;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductBarcode;
import com.qualezo.msoft.mplussf.Models.UnitModel;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;
import com.qualezo.msoft.mplussf.Repositories.ProductRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class InvoiceLineFragment extends Fragment {

    /**
     * Recomputed from zero by every SetInvoiceLines call: totalSum adds gross amount × price
     * before discounts and VAT, while netTotalSum adds each line's rounded total after discounts
     * and VAT.
     */
    public float totalSum;
    public float netTotalSum;
    public float totalCount;
    public float totalWeight;
    private InvoiceLineAdapter adapter;
    private SwipeMenuListView lineListView;
    /**
     * Filled by refreshInvoiceLines in the same order as invoiceLines, so index i in both lists
     * refers to one product; the swipe handler relies on this pairing.
     */
    public List<Product> products;
    public List<InvoiceLine> invoiceLines;
    public List<InvoiceLine> promoInvoiceLines;
    private TextView totalCountTextView;
    private EditText barcodeEditText;
    private ToneGenerator toneGenerator;
    private Button addLineButton;
    private InvoiceFragment fragment;
    private ProductRepository productRepository;
    private InvoiceRepository invoiceRepository;
    private Configuration configuration;
    private EditText barcodeCountEditText;
    DiscountDialog discountDialog;
    /**
     * True only when the last SetInvoiceLines call saw at least one product with a positive
     * amount.
     */
    private boolean hasLines;
    /**
     * Columns for the ORDER BY of the line query, filled in onCreateView after Initiliaze has
     * replaced the list with an empty one.
     */
    private List<String> orderByColumns;


    /**
     * Called from onCreateView with each newly inflated view, so it rebuilds the repositories,
     * lists and tone generator every time the view is recreated.
     */
    public void Initiliaze(View v) {
        configuration = Configuration.Factory(getContext());
        productRepository = new ProductRepository();
        invoiceRepository = new InvoiceRepository();
        products = new ArrayList<>();
        invoiceLines = new ArrayList<>();
        promoInvoiceLines = new ArrayList<>();
        orderByColumns = new ArrayList<>();
        toneGenerator = new ToneGenerator(-1, 500);
        addLineButton = (Button) v.findViewById(R.id.invoice_line_add_button);
        addLineButton.setOnClickListener(addLineListener);
        totalCountTextView = (TextView) v.findViewById(R.id.invoice_line_totalCount_textView);
        lineListView = (SwipeMenuListView) v.findViewById(R.id.invoice_line_swipeListView);
        lineListView.setMenuCreator(creator);
        lineListView.setLongClickable(true);
        barcodeCountEditText = (EditText) v.findViewById(R.id.invoice_line_count_edittext);
        barcodeEditText = (EditText) v.findViewById(R.id.invoice_line_barcode_edittext);
        barcodeEditText.requestFocus();
        barcodeEditText.addTextChangedListener(barcodeTexWatcher);
        // A long press asks for confirmation and then removes the line by zeroing its product row
        // rather than deleting an InvoiceLine.
        lineListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(InvoiceLineFragment.this.getContext(), getString(R.string.warning), getString(R.string.do_you_want_delete_data), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // position indexes invoiceLines as it was when the dialog was built; a
                        // refresh in between could shift it.
                        String productId = String.valueOf(invoiceLines.get(position).getProductId());
                        // Zeroing CURRENT_AMOUNT is what removes the line: the reload only selects
                        // rows with CURRENT_AMOUNT>0. Price and discounts are cleared so a later
                        // add starts fresh.
                        Product.executeQuery("UPDATE PRODUCT SET CURRENT_AMOUNT=0,DISCOUNT=0,CURRENT_PRICE=0,MANUAL_DISCOUNT=0 WHERE PRODUCT_ID=" + productId);
                        refreshInvoiceLines();
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
        SetOnSwipeButtonClick();
    }

    TextWatcher barcodeTexWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            String text = s.toString();
            if (text.length() >= 13) {
                int length = text.length() + 11;
            }
            // a scanned barcode ends with a line break
            if (s.toString().indexOf("\r\n", 0) > -1 || s.toString().indexOf("\n") > 0) {
                // Scanners send the code followed by a line break, so the break triggers the
                // lookup. "\r\n" counts at any index, a lone "\n" only after at least one
                // character.
                String data = text.replace("\r\n", "").replace("\n", "");
                findProductBarcode(data);
                // Clearing the field fires onTextChanged again with empty text, which holds no
                // break and so does nothing.
                barcodeEditText.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    View.OnClickListener addLineListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // With auto refresh on in the Order module, the product list is first reloaded
                // from the server; in every other case the picker opens at once.
                if (Configuration.Factory(getContext()).isAutoRefreshProducts() && InvoiceActivity.modules == Constants.Modules.Order) {
                    final ProgressDialog dialog = ProgressDialog.show(InvoiceLineFragment.this.getActivity(), getString(R.string.product_refresh_from_server), getString(R.string.product_refresh_from_server), true);
                    dialog.setCancelable(false);
                    // The download runs off the UI thread while the non-cancelable progress dialog
                    // blocks input; the dialog is dismissed and the picker opened from this worker
                    // thread once both calls return.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MainService.getProducts(getActivity(), MainActivity.setting.getAgentCode());
                            // Applies the parent fragment's discount through SetDiscount with
                            // product id 0 after the reload.
                            productRepository.SetDiscount(0, fragment.discount, fragment.discount);
                            dialog.dismiss();
                            showProductActivity();
                        }
                    });
                    thread.start();
                    dialog.show();
                } else {
                    showProductActivity();
                }
            } catch (Exception ex) {
                // Any failure while starting the refresh still opens the picker, so the user can
                // add lines without the refresh.
                showProductActivity();
            }
        }
    };

    private void showProductActivity() {
        // For a read-only invoice status nothing happens and no message is shown.
        if (!Utils.isReadOnlyStatus(fragment.invoice.getStatus())) {
            // clientId -1 means no client is selected; only the Move module may pick products
            // without one.
            if (fragment.clientId == -1 && InvoiceActivity.modules != Constants.Modules.Move) {
                DialogHelper.showMessageWithButtonAsync(getActivity(), getString(R.string.warning), getString(R.string.select_client));
            } else {
                Intent intent = new Intent(getActivity(), ProductActivity.class);
                intent.putExtra("priceType", fragment.priceType);
                intent.putExtra("wareHouseIndex", fragment.wareHouseIndex);
                intent.putExtra("clientId", fragment.clientId);
                intent.putExtra("module", InvoiceActivity.modules);
                intent.putExtra("productCategoryCondition", fragment.getProductCategoryCondition());
                startActivityForResult(intent, Tags.PRODUCT_ACTIVITY_TAG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lines are reloaded only when the result code equals PRODUCT_ACTIVITY_TAG; any other
        // result leaves the list as it was.
        if (resultCode == Tags.PRODUCT_ACTIVITY_TAG) {
            refreshInvoiceLines();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int getBarcodeCount() {
        String text = barcodeCountEditText.getText().toString();
        // An empty field gives 0, which multiplies any scanned quantity to 0; non-numeric text
        // throws NumberFormatException, which findProductBarcode catches and shows as a toast.
        return Utils.stringIsNullOrEmpty(text) ? 0 : Integer.parseInt(text);
    }

    private void setBarcodeCount(int Value) {
        barcodeCountEditText.setText(String.valueOf(Value));
    }

    public void setParentFragment(InvoiceFragment fragment) {
        this.fragment = fragment;
    }

    public void refreshInvoiceLines() {
        // Must run after setParentFragment, since sale cases need fragment.clientId.
        String orderedColumns = productRepository.GenerateOrderByQuery(orderByColumns);
        // The table holds every product; only rows the user has given an amount form the invoice.
        products = Product.find(Product.class, " CURRENT_AMOUNT>0 " + orderedColumns, null);
        products = InvoiceManager.ApplySaleCases(fragment.clientId, products);
        SetInvoiceLines(products);
        // A new adapter is built on each refresh instead of updating the old one, so the list
        // always mirrors the rebuilt invoiceLines.
        InvoiceLineAdapter adapter = new InvoiceLineAdapter(getContext(), invoiceLines, R.layout.layout_invoice_line_list_item);
        lineListView.setAdapter(adapter);
    }

    private void beepSignal() {
        toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 1000);
    }

    private void findProductBarcode(String barcode) {
        try {
            // Checks the client object here, whereas showProductActivity checks clientId == -1.
            if (fragment.client == null && InvoiceActivity.modules != Constants.Modules.Move) {
                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.select_client));
            } else {
                List<ProductBarcode> barcodeResult;
                List<Product> products;
                Product findedProduct = null;
                float count = 1;
                // First lookup: the scan is taken as a product code or a plain barcode, excluding
                // barcodes that start with the configured amount or weight prefix.
                barcodeResult = ProductBarcode.find(ProductBarcode.class, "PRODUCT_CODE=? OR BARCODE=? AND (BARCODE NOT LIKE '" + configuration.getBarcodeAmountPrefix() + "%'  AND BARCODE NOT LIKE '" + configuration.getBarcodeWeightPrefix() + "%' )", barcode, barcode);
                if (barcodeResult.size() > 0) {
                    // Every match is checked in turn and findedProduct keeps the last one found; a
                    // match with no product row only beeps.
                    for (ProductBarcode productbarcode : barcodeResult) {
                        products = Product.find(Product.class, "CODE=?", String.valueOf(productbarcode.getProductCode()));
                        if (products.size() > 0) {
                            count = 1;
                            findedProduct = products.get(0);
                        } else {
                            beepSignal();
                        }
                    }
                } else {
                    // weight/amount barcode: first 7 digits identify the product, digits 7-12 hold the quantity
                    barcode.substring(0, 7);
                    // Second lookup for amount/weight labels. With scan "2712345001500", the row
                    // with barcode "2712345" is searched; substring throws on scans under 12
                    // characters, and the catch shows it as a toast.
                    barcodeResult = ProductBarcode.find(ProductBarcode.class, " BARCODE=? ", barcode.substring(0, 7));
                    if (barcodeResult.size() > 0) {
                        for (ProductBarcode productBarcode : barcodeResult) {
                            products = Product.find(Product.class, "CODE=?", String.valueOf(productBarcode.getProductCode()));
                            if (products.size() > 0) {
                                findedProduct = products.get(0);
                                // For the same scan, digits 7 to 11 are "00150", so count becomes
                                // 150.
                                count = Float.parseFloat(barcode.substring(7, 12));
                                // The first two digits are compared with the weight prefix; if it
                                // were 27, count 150 becomes 0.15 after the ×0.001 and 3-decimal
                                // rounding, else 150 stays a piece count.
                                int prefix = Integer.parseInt(barcode.substring(0, 2));
                                if (prefix == configuration.getBarcodeWeightPrefix()) {
                                    count = Utils.Round((count * 0.001f), 3);
                                }
                            } else {
                                beepSignal();
                            }
                        }
                    } else {
                        beepSignal();
                    }
                }
                if (findedProduct != null) {
                    // The quantity field scales the scan: a count of 0.15 with the field at 2 adds
                    // 0.3.
                    count = count * getBarcodeCount();
                    float quantity;
                    // The stock limit is either the main inventory or the rest in the warehouse at
                    // fragment.wareHouseIndex, depending on the activity's flag.
                    if (InvoiceActivity.showOnMainQuantity) {
                        quantity = findedProduct.getMainInventory(false, false);
                    } else {
                        quantity = findedProduct.getRestInventory(fragment.wareHouseIndex, false, false);
                    }
                    if (InvoiceActivity.modules == Constants.Modules.Arrival) {
                        // Arrival adds stock, so no limit applies. LINE_NUMBER is set past the
                        // current maximum so the last scanned product sorts by its scan, and
                        // SCAN_COUNT counts scans.
                        Product.executeQuery("UPDATE PRODUCT SET LINE_NUMBER=(SELECT MAX(LINE_NUMBER)+1 FROM PRODUCT),SCAN_COUNT=SCAN_COUNT+1, CURRENT_AMOUNT=CURRENT_AMOUNT+" + String.valueOf(count) + " WHERE CODE=?", String.valueOf(findedProduct.getCode()));
                    } else {
                        // The increment is checked against stock: with 4 already on the invoice, a
                        // scan of 2 and stock 5 gives 6 > 5, so it is refused unless minus control
                        // allows it for Sale or Order.
                        if (findedProduct.getCurrentAmount() + count <= quantity || (InvoiceActivity.modules == Constants.Modules.Sale && configuration.isAviableSaleMinusControl()) || (InvoiceActivity.modules == Constants.Modules.Order && configuration.isAviableOrderMinusControl())) {
                            Product.executeQuery("UPDATE PRODUCT SET LINE_NUMBER=(SELECT MAX(LINE_NUMBER)+1 FROM PRODUCT),SCAN_COUNT=SCAN_COUNT+1,CURRENT_AMOUNT=CURRENT_AMOUNT+" + String.valueOf(count) + " WHERE CODE=?", String.valueOf(findedProduct.getCode()));
                        } else {
                            beepSignal();
                            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.not_enough_product));
                        }
                    }
                    // The quantity field returns to 1 after any found product, even one refused
                    // for stock.
                    setBarcodeCount(1);
                    refreshInvoiceLines();
                }
            }
        } catch (Exception exc) {
            Toast.makeText(getActivity(), exc.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the first line whose product id matches, or null when none does.
     */
    private InvoiceLine findLineByProductId(long productId) {
        for (InvoiceLine item : invoiceLines) {
            if (item.getProductId() == productId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Rebuilds invoiceLines and every total from the given products; product order sets line
     * numbers 1, 2, 3 and so on.
     */
    public void SetInvoiceLines(List<Product> productResult) {
        invoiceLines = new ArrayList<>();
        short lineNumber = 0;
        float totalCount2 = 0;
        float nettotal;
        hasLines = false;
        totalSum = 0;
        netTotalSum = 0;
        totalCount = 0;
        totalWeight = 0;
        float scanCount = 0;
        for (Product product : productResult) {
            hasLines = true;
            float vatValue = getTaxValue(product);
            lineNumber = (short) (lineNumber + 1);
            float fiyat = product.getPrice(fragment.priceType, true, false);
            // totalSum takes the gross total before any discount.
            float total = product.getCurrentAmount() * fiyat;
            totalSum += total;
            // The six discounts compound rather than add: price 10 × amount 3 = 30, then discounts
            // 10 and 5 give 30 × 0.9 × 0.95 = 25.65.
            total *= 1.0f - product.getDiscount() / 100.0f;
            total *= 1.0f - product.getDiscount2() / 100.0f;
            total *= 1.0f - product.getDiscount3() / 100.0f;
            total *= 1.0f - product.getDiscount4() / 100.0f;
            total *= 1.0f - product.getDiscount5() / 100.0f;
            total *= 1.0f - product.getDiscount6() / 100.0f;
            // VAT is applied after discounts and rounded to 2 places: 25.65 with VAT 18 gives
            // 30.267, stored as 30.27.
            nettotal = Utils.Round(total * (1.0f + (vatValue / 100)), 2);
            // Each line takes the price "fiyat" for the parent's price type and the scan count
            // stored on the product.
            InvoiceLine invoiceLine = new InvoiceLine(0, product.getProductId(), product.getCode(),
                    product.getName(), (short) 1, InvoicesFragment.trCode, new Date(),
                    0, lineNumber, product.getCurrentAmount(), product.getDiscount(),
                    fiyat, nettotal, fragment.priceType, 1.0f,
                    vatValue, "", product.getManualDiscount(), product.getSeperatedSymbol(), product.getDiscount2(),
                    product.getDiscount3(), product.getDiscount4(), product.getDiscount5(), product.getDiscount6(), product.getScanCount());
            invoiceLines.add(invoiceLine);
            totalCount += product.getCurrentAmount();
            totalWeight += (product.getCurrentAmount() * product.getWeight());
            scanCount += product.getScanCount();
            netTotalSum += nettotal;
            // Amount in the second unit, rounded per line: amount 24 with unit coefficient 12 adds
            // 2.
            totalCount2 += Utils.Round(product.getCurrentAmount() / product.getUnitCf2(), 2);
        }
        // Shows amount, scans, second-unit amount, weight in kg, line count N, then the net sum.
        totalCountTextView.setText(getString(R.string.total_count) + " " + String.valueOf(Utils.Round(totalCount, 3)) + "/" + String.valueOf(scanCount) + "/" + String.valueOf(Utils.Round(totalCount2, 2)) + "/" + String.valueOf(Utils.Round(totalWeight, 2)) + "kg / N=" + String.valueOf(invoiceLines.size()) + getString(R.string.total_sum) + " " + String.valueOf(Utils.Round(netTotalSum, 2)));
    }

    /**
     * VAT is 0 when the selected client is not found or has its VAT value at 0; otherwise the
     * product's own rate is used.
     */
    private float getTaxValue(Product product) {
        float taxValue = 0;
        Client client = Client.findById(Client.class, fragment.clientId);
        if (client != null && client.getVat() != 0) {
            taxValue = product.getTaxValue();
        }
        return taxValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invoice_line, container, false);
        Initiliaze(v);
        // LINE_NUMBER comes first so the scan order leads, with NAME or CODE from configuration
        // breaking ties.
        orderByColumns.add("LINE_NUMBER");
        if (configuration.isOrderByName()) {
            orderByColumns.add("NAME");
        } else {
            orderByColumns.add("CODE");
        }
        refreshInvoiceLines();
        return v;
    }

    /**
     * Frees the tone generator that Initiliaze creates with each view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        toneGenerator.release();
    }

    /**
     * Shared by the amount and price swipe actions; type picks what the entered value writes to
     * the product row.
     */
    private void ShowCalculatorDialog(float amount, final float quantity, final float price, final DialogType type, final long productId, String productName, List<UnitModel> units, boolean forPrice) {
        final DialogHelper.CalculatorDialog dialog = new DialogHelper.CalculatorDialog(getActivity());
        dialog.setResult(amount);
        dialog.setUnits(units);
        dialog.setCancelable(true);
        dialog.setProductName(productName);
        dialog.setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int i) {

                float count = dialog.getResultAsFloat();
                switch (type) {
                    case Amount:
                        // The entered value is scaled by the coefficient of the unit chosen in the
                        // dialog.
                        count = dialog.getResultAsFloat() * dialog.getCurrentCoefficient();
                        // Unlike a scan, the new absolute amount is compared with stock, not an
                        // increment. Arrival brings stock in, so no stock check applies.
                        if (InvoiceActivity.modules == Constants.Modules.Arrival || count <= quantity || (InvoiceActivity.modules == Constants.Modules.Sale && configuration.isAviableSaleMinusControl()) || (InvoiceActivity.modules == Constants.Modules.Order && configuration.isAviableOrderMinusControl())) {
                            Product.executeQuery("UPDATE PRODUCT SET CURRENT_AMOUNT=" + String.valueOf(count) + " WHERE PRODUCT_ID=" + String.valueOf(productId));
                        } else {
                            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.not_enough_product));
                        }
                        break;
                    case Price:
                        // The entered value is taken off the product price: price 50 and entry 5
                        // store CURRENT_PRICE 45.
                        Product.executeQuery("UPDATE PRODUCT SET CURRENT_PRICE=" + String.valueOf(price - count) + " WHERE PRODUCT_ID=" + String.valueOf(productId));
                        break;
                }
                refreshInvoiceLines();
                _dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Resets the product row through the repository, then reloads so the line leaves the list.
     */
    private void RemoveLine(long productId) {
        productRepository.ResetProduct(productId);
        refreshInvoiceLines();
    }

    /**
     * Discount has no case in the calculator switch; discounts go through ShowDiscountDialog.
     */
    private enum DialogType {
        Price,
        Amount,
        Discount
    }

    private void SetOnSwipeButtonClick() {
        lineListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Relies on invoiceLines and products sharing indexes, as both come from the same
                // refresh.
                InvoiceLine line = invoiceLines.get(position);
                Product invoiceLineProduct = products.get(position);
                float productQuantity;
                float amount = invoiceLineProduct.getCurrentAmount();
                short priceType = line.getPriceType();
                float productPrice = invoiceLineProduct.getPrice(priceType, false, true);
                float productSalePrice = invoiceLineProduct.getPrice(priceType, true, true);
                boolean isAviableEditPrice = invoiceLineProduct.isCanEditPrice();
                if (InvoiceActivity.showOnMainQuantity) {
                    productQuantity = invoiceLineProduct.getMainInventory(false, false);
                } else {
                    productQuantity = invoiceLineProduct.getRestInventory(fragment.wareHouseIndex, false, false);
                }
                // The index follows the order of items added in creator: 0 amount, 1 price, 2
                // discount.
                switch (index) {
                    case 0:
                        ShowCalculatorDialog(amount, productQuantity, productPrice, DialogType.Amount, line.getProductId(), invoiceLineProduct.getName(), invoiceLineProduct.GetUnits(), false);
                        break;
                    case 1:
                        if (configuration.getIsAviableEditPrice(InvoiceActivity.modules) && isAviableEditPrice) {
                            ShowCalculatorDialog(productSalePrice, productQuantity, productPrice, DialogType.Price, line.getProductId(), invoiceLineProduct.getName(), invoiceLineProduct.GetUnits(), true);
                        } else {
                            DialogHelper.showMessage(InvoiceLineFragment.this.getContext(), InvoiceLineFragment.this.getString(R.string.warning), InvoiceLineFragment.this.getString(R.string.not_permission));
                        }
                        break;
                    case 2:
                        ShowDiscountDialog(invoiceLineProduct.getProductId());
                        break;
                }
                // Returning false lets the swipe list close the menu after the action.
                return false;
            }
        });

    }

    private void ShowDiscountDialog(final long productId) {
        // Without the module's discount permission only a warning is shown.
        if (configuration.getIsAviableEditDiscount(InvoiceActivity.modules)) {
            this.discountDialog = DialogHelper.GetDiscountDialog(this.getActivity(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the chosen row of the dialog; its text is parsed as the percentage
                    // and stored as both discount values.
                    float discount = Float.parseFloat(discountDialog.getSequences()[which].toString());
                    productRepository.SetDiscount(productId,discount,discount);
                    refreshInvoiceLines();
                }
            });
            discountDialog.getDialog().show();
        } else {
            DialogHelper.showMessage(getContext(), getString(R.string.warning), getString(R.string.not_permission));
        }
    }

    /**
     * Builds the same three items for every row; their order sets the index the click handler
     * receives.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem qtyItem = new SwipeMenuItem(
                    getContext());
            qtyItem.setBackground(R.color.colorPrimary);
            qtyItem.setWidth(200);
            Drawable icon = getResources().getDrawable(R.mipmap.ic_mode_edit_white_24dp);
            qtyItem.setIcon(icon);
            qtyItem.setTitle(getString(R.string.change_amount));
            qtyItem.setTitleSize(13);
            qtyItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(qtyItem);
            SwipeMenuItem priceItem = new SwipeMenuItem(
                    getContext());
            priceItem.setBackground(R.color.colorPrimary);
            priceItem.setWidth(200);
            Drawable priceIcon = getResources().getDrawable(R.mipmap.ic_mode_edit_white_24dp);
            priceItem.setIcon(priceIcon);
            priceItem.setTitle(getString(R.string.change_price));
            priceItem.setTitleSize(13);
            priceItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(priceItem);
            SwipeMenuItem discountItem = new SwipeMenuItem(
                    getContext());
            discountItem.setBackground(R.color.colorPrimary);
            discountItem.setWidth(200);
            Drawable discountIcon = getResources().getDrawable(R.mipmap.ic_mode_edit_white_24dp);
            discountItem.setIcon(discountIcon);
            discountItem.setTitle(getString(R.string.change_discount));
            discountItem.setTitleSize(13);
            discountItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(discountItem);
        }
    };

    /**
     * Reflects the last refresh, so it is false until a reload finds a product with a positive
     * amount.
     */
    public boolean GetHasLines() {
        return hasLines;
    }
}
