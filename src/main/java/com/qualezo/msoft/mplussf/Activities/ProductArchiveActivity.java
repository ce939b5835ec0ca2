/*
 * Lets the user park the current product amounts in one of ten numbered packages, or add a
 * package's amounts back. The doArchive extra selects the mode, and the list shows the numbers 1
 * to 10. In archive mode, confirming replaces that package's ProductArchive rows with one row for
 * each product whose CURRENT_AMOUNT is not 0. In restore mode, each archived amount is added to
 * its product only where the warehouse rest still covers the new total, and the caller then
 * receives PRODUCT_ARCHIVE_ACTIVITY_TAG.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualezo.msoft.mplussf.Adapters.ProductArchiveAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductArchive;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ProductArchiveRepository;

import java.util.ArrayList;
import java.util.List;

public class ProductArchiveActivity extends AppCompatActivity implements IActivity {
    private ListView listView;
    private ProductArchiveAdapter productArchiveAdapter;
    private List<Integer> numberList;
    private ProductArchiveRepository repository;
    /**
     * Defaults to true, so without the extra the screen saves packages.
     */
    private boolean doArchive;
    /**
     * Selects the REST_INVENTORY column that caps a restore.
     */
    private short wareHouseIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_archive);

        initiliaze();
        loadData();
    }

    @Override
    public void initiliaze() {
        repository = new ProductArchiveRepository();
        numberList = new ArrayList<>();

        listView = (ListView) findViewById(R.id.product_archive_listView);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void loadData() {
        Bundle extra = getIntent().getExtras();
        doArchive = extra.getBoolean("doArchive", true);
        wareHouseIndex = extra.getShort("wareHouseIndex", (short) 0);

        // Package numbers 1 through 10, so list position 0 is package 1.
        for (int i = 1; i < 11; i++) {
            numberList.add(i);
        }

        productArchiveAdapter = new ProductArchiveAdapter(this, numberList);
        listView.setAdapter(productArchiveAdapter);

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final int selectedNumber = numberList.get(position);

            if (doArchive) {
                AlertDialog.Builder dlgAlert = DialogHelper.getAlertDialogWithListener(ProductArchiveActivity.this, getString(R.string.warning), getString(R.string.do_you_want_to_wait_products), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replace the package contents with the current non-zero amounts
                        List<ProductArchive> productArchiveList = ProductArchive.find(ProductArchive.class, " CODE='" + String.valueOf(selectedNumber) + "'");
                        for (int i = 0; i < productArchiveList.size(); i++) {
                            ProductArchive item = productArchiveList.get(i);
                            item.delete();
                        }

                        // The <>0 condition also archives negative amounts, not just positive
                        // ones.
                        List<Product> products = Product.find(Product.class, " CURRENT_AMOUNT<>0");
                        for (int i = 0; i < products.size(); i++) {
                            Product item = products.get(i);

                            ProductArchive productArchive = new ProductArchive(selectedNumber, item.getCode(), item.getCurrentAmount());

                            productArchive.save();
                        }
                        // Archive mode closes without setting a result, unlike restore.
                        finish();
                    }
                });
                dlgAlert.create().show();
            } else {
                // Loaded before asking, so an empty package shows a message instead of the dialog;
                // final so the click handler can use it.
                final List<ProductArchive> productArchiveList = ProductArchive.find(ProductArchive.class, " CODE='" + String.valueOf(selectedNumber) + "'");

                if (productArchiveList.size() > 0) {
                    AlertDialog.Builder dlgAlert = DialogHelper.getAlertDialogWithListener(ProductArchiveActivity.this, getString(R.string.warning), getString(R.string.do_you_want_unwait_products), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Add archived amounts back only where the warehouse rest still covers them
                            for (int i = 0; i < productArchiveList.size(); i++) {
                                ProductArchive item = productArchiveList.get(i);

                                // For amount 5 and warehouse 2 this reads "UPDATE PRODUCT SET
                                // CURRENT_AMOUNT=CURRENT_AMOUNT+5 WHERE CODE=? AND
                                // REST_INVENTORY2>=CURRENT_AMOUNT+5"; a product whose rest is too
                                // low is left unchanged, and no message is shown.
                                String query = "UPDATE PRODUCT SET CURRENT_AMOUNT=CURRENT_AMOUNT+" +
                                        String.valueOf(item.getAmount()) +
                                        " WHERE CODE=?" +
                                        " AND REST_INVENTORY" + String.valueOf(wareHouseIndex) + ">=CURRENT_AMOUNT+" + String.valueOf(item.getAmount());
                                // The product code is bound to the ? placeholder rather than
                                // written into the SQL text.
                                ProductArchive.executeQuery(query, item.getProductCode());
                            }
                            setResult(Tags.PRODUCT_ARCHIVE_ACTIVITY_TAG);
                            finish();
                        }
                    });
                    dlgAlert.create().show();
                } else {
                    DialogHelper.showMessageWithButton(ProductArchiveActivity.this, getString(R.string.warning), getString(R.string.no_product_in_package));
                }
            }
        }
    };
}
