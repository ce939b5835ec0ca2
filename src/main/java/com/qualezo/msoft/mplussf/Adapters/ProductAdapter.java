/*
 * Binds Product rows to a list for ProductActivity, showing each product's code, name, stock,
 * price with and without tax, discount and chosen amount. getView reads stock from either the main
 * inventory or one warehouse, depending on InvoiceActivity.showOnMainQuantity, and writes it back
 * into the product. Tapping the price or the amount opens a calculator dialog. Its confirm handler
 * updates the product, the row's text views and the PRODUCT table through an UPDATE statement. The
 * fields product, price, amount and wareHouseAmount are shared by every row and every open dialog,
 * so the click and confirm handlers re-read the product by position before using it.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.ProductActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
    /**
     * Plays the error tone when a requested amount is more than the available stock in Sale, Order
     * or Move.
     */
    private ToneGenerator toneGenerator;
    private ProductActivity context;
    private List<Product> products;
    /**
     * True only in the Arrival module; it is passed as the last argument to every inventory
     * getter.
     */
    private boolean increase;
    /**
     * Selects which of the product's prices getPrice returns, both at bind time and in the price
     * dialog.
     */
    private short priceType;
    /**
     * Client promo filter; it is only forwarded to isBlockedUnit when the chosen unit is checked.
     */
    private String filterPromo;
    /**
     * The warehouse whose rest is read and written while showOnMainQuantity is false.
     */
    private short wareHouseIndex;
    private Configuration configuration;
    private String currency;
    private DialogHelper.CalculatorDialog calculatorDialog;
    /**
     * Holds whichever product was bound or clicked last, not the product of any particular row.
     */
    private Product product;
    /**
     * amount keeps the product's amount from the moment the amount dialog opened. The confirm
     * handler treats it as stock already taken and returns it before taking the new amount.
     */
    private float wareHouseAmount = 0, price = 0, amount = 0;

    public ProductAdapter(Activity mcontext, List<Product> data, short _priceType, short _wareHouseIndex,
                          String _clientFilterPromo) {
        this.products = data;
        this.increase = false;
        this.priceType = _priceType;
        this.filterPromo = _clientFilterPromo;
        this.wareHouseIndex = _wareHouseIndex;
        // The activity must be a ProductActivity; any other Activity fails this cast with a
        // ClassCastException.
        this.context = (ProductActivity) mcontext;
        this.configuration = Configuration.Factory(context);
        this.currency = Utils.getCurrencyAsString(context);
        toneGenerator = new ToneGenerator(-1,
                500);
        if (context.module == Constants.Modules.Arrival)
            increase = true;
    }

    /**
     * Appends each item in order, keeping duplicates, then notifies the view so visible rows
     * rebind.
     */
    public void addNewData(List<Product> data) {
        for (int i = 0; i < data.size(); i++) {
            products.add(data.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return products.get(i).getId();
    }

    /**
     * Does not call notifyDataSetChanged, so the list redraws only when the caller notifies, for
     * example through addNewData.
     */
    public void clearData() {
        products.clear();
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {

        // Reuses the recycled row, so every view and listener below must be set again on each
        // bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_product_item, viewGroup, false);
        }
        this.product = getItem(i);
        final LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.product_main_layout);
        final TextView amountTextView = (TextView) view.findViewById(R.id.product_amount_textView);
        final TextView productPriceTextView = (TextView) view.findViewById(R.id.product_price_textView);
        TextView productCodeTextView = (TextView) view.findViewById(R.id.product_code_textview);
        TextView productNameTextView = (TextView) view.findViewById(R.id.product_name_textview);
        final TextView productRestTextView = (TextView) view.findViewById(R.id.product_rest_textview);
        final TextView productDiscountTextView = (TextView) view.findViewById(R.id.product_discount_textView);
        TextView productVatTextView = (TextView) view.findViewById(R.id.product_vat_textview);
        // On a product's first bind the getters get true as the apply flag, except in Counting,
        // and in Arrival when rest is not increased there. isLoaded then makes every later bind
        // pass false.
        if (!product.isLoaded) {
            boolean applyCurrentAmount = true;
            if (context.module == Constants.Modules.Counting)
                applyCurrentAmount = false;
            else if (context.module == Constants.Modules.Arrival && !configuration.getIncreaseRestInArrival())
                applyCurrentAmount = false;
            if (InvoiceActivity.showOnMainQuantity)
                wareHouseAmount = product.getMainInventory(applyCurrentAmount, increase);
            else
                wareHouseAmount = product.getRestInventory(wareHouseIndex, applyCurrentAmount, increase);
            price = product.getPrice(priceType, true, true);
            product.isLoaded = true;
        } else {
            if (InvoiceActivity.showOnMainQuantity)
                wareHouseAmount = product.getMainInventory(false, increase);
            else
                wareHouseAmount = product.getRestInventory(wareHouseIndex, false, increase);
            price = product.getPrice(priceType, false, true);
        }

        float oldPrice = price;
        float vatValue = product.getTaxValue();

        // Adds the tax percentage to the price. For example, price 50 with tax value 20 gives (120
        // / 100) * 50 = 60, which is passed through Utils.Round with 4.
        float vatPrice = ((vatValue + 100) / 100) * oldPrice;
        productVatTextView.setText(String.valueOf(Utils.Round(vatPrice, 4)));

        productCodeTextView.setText(product.getCode());
        productNameTextView.setText(product.getName());
        // Writes the stock just read back into the product, so the amount handler and later binds
        // start from it. In Move, the bracket shows the other stock: the own-warehouse quantity
        // here, and the main quantity in the warehouse branch.
        if (InvoiceActivity.showOnMainQuantity) {
            product.setOnMain(wareHouseAmount);
            if (InvoiceActivity.modules == Constants.Modules.Move)
                product.setAdditionalWareHouseText(" (" + String.valueOf(product.getOwnWareHouseQuantity()) + ")");
            else product.setAdditionalWareHouseText("");
            // With getCenterRestInVisibleMove on, this branch shows only the bracketed text, while
            // the warehouse branch shows only the number.
            if (configuration.getCenterRestInVisibleMove())
                productRestTextView.setText(product.getAdditionalWareHouseText());
            else
                productRestTextView.setText(String.valueOf(wareHouseAmount) + product.getAdditionalWareHouseText());
        } else {
            product.setRestInventory(wareHouseAmount, wareHouseIndex);
            if (InvoiceActivity.modules == Constants.Modules.Move)
                product.setAdditionalWareHouseText(" (" + String.valueOf(product.getOnMain()) + ")");
            else product.setAdditionalWareHouseText("");
            if (configuration.getCenterRestInVisibleMove())
                productRestTextView.setText(String.valueOf(wareHouseAmount));
            else
                productRestTextView.setText(String.valueOf(wareHouseAmount) + product.getAdditionalWareHouseText());
        }
        productDiscountTextView.setText(String.valueOf(product.getDiscount()));
        amountTextView.setText(String.valueOf(product.getCurrentAmount()));
        productPriceTextView.setText(String.valueOf(price) + " " + currency);
        // Only a non-empty color changes the background; parseColor turns codes it cannot parse
        // into white.
        String color = product.getColor();
        if (!Utils.stringIsNullOrEmpty(color))
            mainLayout.setBackgroundColor(parseColor(color));
        productPriceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In Counting a price tap does nothing. Elsewhere it needs the edit-price
                // permission for the current InvoiceActivity module.
                if (context.module != Constants.Modules.Counting) {
                    if (configuration.getIsAviableEditPrice(InvoiceActivity.modules)) {
                        product = getItem(i);
                        // price is captured when the dialog opens, but rows bound meanwhile
                        // overwrite it, so on confirm the current price stored is this row's
                        // price read again minus the entered value. For example, 100 and 90 store
                        // 10.
                        price = product.getPrice(priceType, false, false);
                        calculatorDialog = new DialogHelper.CalculatorDialog(context);
                        calculatorDialog.setUnits(product.GetUnits());
                        calculatorDialog.setCancelable(true);
                        // The dialog opens on the price read with the first flag true, while the
                        // subtraction on confirm uses the price read with false.
                        calculatorDialog.setResult(product.getPrice(priceType, true, false));
                        calculatorDialog.SetPositiveButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float newPrice = calculatorDialog.getResultAsFloat();
                                product = getItem(i);
                                product.setCurrentPrice(product.getPrice(priceType, false, false) - newPrice);
                                // The row shows the entered price itself, without the currency
                                // suffix added at bind time.
                                productPriceTextView.setText(String.valueOf(newPrice));
                                // Writes the stored difference, not the entered price, into
                                // CURRENT_PRICE.
                                updateCurrentPrice(product.getProductId(), product.getCurrentPrice());
                            }
                        });
                        calculatorDialog.show();
                    } else {
                        DialogHelper.showMessage(context, context.getString(R.string.warning),
                                context.getString(R.string.not_permission));
                    }
                }
            }
        });

        amountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product = getItem(i);
                // A blocked product can still be edited in Counting, Arrival and Move; in the
                // other modules only isBlocked == 0 opens the dialog.
                if (product.isBlocked == 0 || context.module == Constants.Modules.Counting ||
                        context.module == Constants.Modules.Arrival || context.module == Constants.Modules.Move) {
                    amount = product.getCurrentAmount();
                    calculatorDialog = new DialogHelper.CalculatorDialog(context);
                    calculatorDialog.setUnits(product.GetUnits());
                    calculatorDialog.setCancelable(true);
                    calculatorDialog.setProductName(product.getName());
                    calculatorDialog.setDisableFractional(configuration.getDisableFractional());
                    // The dialog starts from the row's visible text rather than from the product's
                    // stored amount.
                    calculatorDialog.setResult(String.valueOf(amountTextView.getText()));
                    calculatorDialog.SetPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows bound while the dialog was open have moved the shared field.
                            product = getItem(i);

                            // Converts the entry with the dialog's current coefficient. For
                            // example, 3 with a coefficient of 12 becomes 36, and this converted
                            // value is checked and stored.
                            float fractionAmount = calculatorDialog.getResultAsFloat() * calculatorDialog.getCurrentCoefficient();
                            // Counting skips the min, max and blocked-unit checks. Each failed
                            // check only shows a message, leaving the amount, stock, database and
                            // total unchanged.
                            if (context.module != Constants.Modules.Counting && !product.checkMinAmount(fractionAmount, context.module)) {
                                DialogHelper.showMessageWithButton(context, context.getString(R.string.warning),
                                        context.getString(R.string.less_than_min_amount) + product.getMinAmount());
                            } else if (context.module != Constants.Modules.Counting && !product.checkMaxAmount(fractionAmount, context.module)) {
                                DialogHelper.showMessageWithButton(context, context.getString(R.string.warning),
                                        context.getString(R.string.more_than_max_amount) + product.getMaxAmount());
                            } else {
                                int unitIndex = calculatorDialog.getUnitIndex();
                                if (context.module != Constants.Modules.Counting && product.isBlockedUnit(context, unitIndex, filterPromo, context.module)) {
                                    DialogHelper.showMessageWithButton(context, context.getString(R.string.warning), context.getString(R.string.unit_blocked));
                                } else {
                                    boolean changeAmount = true;
                                    // Stock is read again here because the shared wareHouseAmount
                                    // may hold another row's value by now.
                                    if (InvoiceActivity.showOnMainQuantity)
                                        wareHouseAmount = product.getMainInventory(false, increase);
                                    else
                                        wareHouseAmount = product.getRestInventory(wareHouseIndex, false, increase);
                                    // Sale, Order and Move take stock out of the warehouse
                                    if (Constants.Modules.Sale == context.module || Constants.Modules.Order == context.module || Constants.Modules.Move == context.module) {
                                        // Allows up to the stock plus the amount this product
                                        // already holds. For example, stock 5 with 3 chosen allows
                                        // 8, and entering 6 leaves 5 + 3 - 6 = 2. Sale and Order
                                        // may go past this when their minus-control option is on;
                                        // Move cannot.
                                        if (fractionAmount <= (amount + wareHouseAmount) || (configuration.isAviableSaleMinusControl() && context.module == Constants.Modules.Sale) ||
                                                (configuration.isAviableOrderMinusControl() && context.module == Constants.Modules.Order)) {
                                            float currentRest = wareHouseAmount + amount - fractionAmount;
                                            if (InvoiceActivity.showOnMainQuantity) {
                                                product.setOnMain(currentRest);
                                            } else
                                                product.setRestInventory(currentRest, wareHouseIndex);
                                            // The bracket holds the other stock, as at bind time.
                                            if (InvoiceActivity.modules == Constants.Modules.Move)
                                                product.setAdditionalWareHouseText(" (" + String.valueOf(InvoiceActivity.showOnMainQuantity ? product.getOwnWareHouseQuantity() : product.getOnMain()) + ")");
                                            else product.setAdditionalWareHouseText("");
                                            if (configuration.getCenterRestInVisibleMove())
                                                productRestTextView.setText(InvoiceActivity.showOnMainQuantity ? product.getAdditionalWareHouseText() : String.valueOf(currentRest));
                                            else
                                                productRestTextView.setText(String.valueOf(currentRest) + product.getAdditionalWareHouseText());
                                        } else {
                                            // The entry is refused: the row goes back to the old
                                            // amount and neither the product nor the database
                                            // changes.
                                            changeAmount = false;
                                            amountTextView.setText(String.valueOf(amount));
                                            toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR,
                                                    1000);
                                            DialogHelper.showMessageWithButton(context, context.getString(R.string.warning), context.getString(R.string.not_enough_product));
                                        }
                                    } else if (Constants.Modules.Arrival == context.module && configuration.getIncreaseRestInArrival()) {
                                        // Arrival adds stock. For example, rest 10, old amount 2
                                        // and new amount 5 give 10 + 5 - 2 = 13. Counting, and
                                        // Arrival without the option, change only the amount.
                                        float currentRest = wareHouseAmount + fractionAmount - amount;
                                        product.setRestInventory(currentRest, wareHouseIndex);
                                        productRestTextView.setText(String.valueOf(currentRest));
                                    }
                                    if (changeAmount) {
                                        // The database and the in-memory product both receive the
                                        // converted amount, not the number typed into the dialog.
                                        updateCurrentAmount(product.getProductId(), fractionAmount);
                                        product.setCurrentAmount(fractionAmount);
                                        amountTextView.setText(String.valueOf(fractionAmount));
                                    }
                                    // Runs after any entry that passes the min, max and unit
                                    // checks, including one refused for stock.
                                    context.changeTotal();
                                }
                            }
                        }
                    });
                    calculatorDialog.show();
                } else {
                    DialogHelper.showMessageWithButton(context, context.getString(R.string.warning),
                            context.getString(R.string.product_blocked));
                }
            }
        });
        return view;
    }

    /**
     * Builds the UPDATE by concatenation and changes only CURRENT_AMOUNT; stock changes stay in
     * memory.
     */
    private void updateCurrentAmount(long id, float amount) {
        String query = "UPDATE PRODUCT SET CURRENT_AMOUNT=" + String.valueOf(amount) + " WHERE PRODUCT_ID=" +
                String.valueOf(id);
        Product.executeQuery(query);

    }

    /**
     * Builds the UPDATE by concatenation and changes only CURRENT_PRICE for the matching
     * PRODUCT_ID.
     */
    private void updateCurrentPrice(long id, float price) {
        String query = "UPDATE PRODUCT SET CURRENT_PRICE=" + String.valueOf(price) + " WHERE PRODUCT_ID=" +
                String.valueOf(id);
        Product.executeQuery(query);
    }

    /**
     * Starts from white and keeps it when Color.parseColor throws. For example, "#FF0000" gives
     * red, while "abc" gives white.
     */
    private int parseColor(String colorCode) {
        int color = Color.parseColor("#FFFFFF");
        try {
            color = Color.parseColor(colorCode);
        } catch (Exception ex) {

        }
        return color;
    }
}
