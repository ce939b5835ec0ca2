/*
 * Lists products with name, code, stock in one warehouse, first price and current amount, and lets
 * a tap on a row set the amount through a calculator dialog. The confirm handler checks the amount
 * against stock, then updates the product's rest and the row. When accepted, it writes both the
 * amount and the warehouse column to the PRODUCT table. When the host is exactly CampaignActivity,
 * it recomputes the total weight after every confirm.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.CampaignActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class ProductSimpleAdapter extends BaseAdapter {
    private Activity context;
    private List<Product> productList;
    private short wareHouseIndex;
    /**
     * Used only to let Order go past the available stock when its minus-control option is on.
     */
    private Constants.Modules module;
    private DialogHelper.CalculatorDialog calculatorDialog;
    /**
     * Shared by every row and every open dialog; amount keeps the product's amount from when the
     * dialog opened.
     */
    private float wareHouseAmount = 0, price = 0, amount = 0;

    public ProductSimpleAdapter(Activity ctx, List<Product> list, short index, Constants.Modules modul) {
        this.context = ctx;
        this.productList = list;
        this.wareHouseIndex = index;
        this.module = modul;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int i) {
        return productList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return productList.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_simple_product_item, viewGroup, false);
        }
        // Final per row, so the handlers below always act on this row's product even though the
        // scalar fields are shared.
        final Product product = productList.get(i);
        if (product != null) {
            TextView productName = (TextView) view.findViewById(R.id.simple_product_name);
            TextView productCode = (TextView) view.findViewById(R.id.simple_product_code);
            final TextView productRest = (TextView) view.findViewById(R.id.simple_product_rest);
            TextView productPrice = (TextView) view.findViewById(R.id.simple_product_price);
            final TextView productAmount = (TextView) view.findViewById(R.id.simple_product_amount);

            productName.setText(product.getName());
            productCode.setText(product.getCode());
            productRest.setText(String.valueOf(product.getRestInventory(wareHouseIndex, true, false)));
            productPrice.setText(String.valueOf(product.getPrice1()));
            productAmount.setText(String.valueOf(product.getCurrentAmount()));

            //wareHouseAmount
            if (!product.isLoaded) {
                // Both branches read the rest with both flags false and overwrite the rest text
                // set above.
                wareHouseAmount = product.getRestInventory(wareHouseIndex, false, false);
                price = product.getPrice((short) 1, true, true);
                product.isLoaded = true;
            } else {
                wareHouseAmount = product.getRestInventory(wareHouseIndex, false, false);
                price = product.getPrice((short) 1, false, true);
            }
            productRest.setText(String.valueOf(wareHouseAmount));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The amount before editing, treated on confirm as stock already taken.
                    amount = product.getCurrentAmount();
                    calculatorDialog = new DialogHelper.CalculatorDialog(context);
                    calculatorDialog.setUnits(product.GetUnits());
                    calculatorDialog.setResult(String.valueOf(productAmount.getText()));
                    calculatorDialog.setProductName(product.getName());
                    calculatorDialog.setCancelable(true);
                    calculatorDialog.SetPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Converts the entry with the dialog's coefficient, so 3 with a
                            // coefficient of 12 becomes 36.
                            float fractionAmount = calculatorDialog.getResultAsFloat() * calculatorDialog.getCurrentCoefficient();
                            int unitIndex = calculatorDialog.getUnitIndex();
                            //getRest
                            wareHouseAmount = product.getRestInventory(wareHouseIndex, false, false);
                            boolean changeAmount = true;
                            // Allows up to stock plus the old amount. For example, rest 4 with
                            // amount 2 allows 6, leaving 0. There are no min, max or unit checks
                            // here.
                            if ((fractionAmount <= (wareHouseAmount + amount)) ||
                                    (Configuration.Factory(context).isAviableOrderMinusControl() && module == Constants.Modules.Order)) {
                                float currentRest = wareHouseAmount + amount - fractionAmount;
                                //WareHouse
                                product.setRestInventory(currentRest, wareHouseIndex);
                                productRest.setText(String.valueOf(currentRest));
                            } else {
                                changeAmount = false;
                                // The entry is refused: the row goes back to the old amount and
                                // nothing is stored.
                                productAmount.setText(String.valueOf(amount));
                                DialogHelper.showMessageWithButton(context, context.getString(R.string.warning), context.getString(R.string.not_enough_product));
                            }
                            if (changeAmount) {
                                updateCurrentAmount(product.getProductId(), fractionAmount);
                                product.setCurrentAmount(fractionAmount);
                                productAmount.setText(String.valueOf(fractionAmount));
                            }
                            // Compares the exact class, so a subclass of CampaignActivity does not
                            // trigger the weight update.
                            if (context.getClass() == CampaignActivity.class) {
                                ((CampaignActivity) context).calculateTotalWeight();
                            }
                        }
                    });
                    calculatorDialog.show();
                }
            });
        }

        return view;
    }

    private void updateCurrentAmount(long id, float amount) {
        // Builds the column name from wareHouseIndex, so index 2 targets REST_INVENTORY2. In
        // standard SQL the right-hand side reads the row's old CURRENT_AMOUNT, so with a stored 2
        // and a new 5 it subtracts 3.
        String warehouse_rest = "REST_INVENTORY" + wareHouseIndex + "=REST_INVENTORY" + wareHouseIndex + "-(" + amount + "-CURRENT_AMOUNT)";
        String query = "UPDATE PRODUCT SET CURRENT_AMOUNT=" + String.valueOf(amount) + "," + warehouse_rest + " WHERE PRODUCT_ID=" +
                String.valueOf(id);
        Product.executeQuery(query);
    }
}
