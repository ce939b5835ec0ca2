/*
 * Runs the picture catalogue from a sale. JPEGs are written where the catalogue looks for them,
 * and the catalogue is started from the sale's menu. The grid is then walked from group to
 * sub-group to product through freshly bound holders, and amounts go in through the calculator.
 * Saving returns result code 4, which is handed back to the sale so its lines can be checked. The
 * other tests cover a sale with no client and the "upm" setting turned off.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.CatalogActivity;
import com.qualezo.msoft.mplussf.Activities.CatalogDetailActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Adapters.CatalogAdapter;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: adding products from the picture catalogue, with the detail view. */
public class CatalogTest extends DocumentTestBase {

    @Test
    public void catalogueDrillDownAddsAmountsAndShowsTheImages() throws Exception {
        main = startMainWithData();
        // The images as the download (J10) leaves them: /MplusImages/<sub-group>.jpg and <sub-group>/<code>.jpg.
        image("/MplusImages/Juice.jpg");
        image("/MplusImages/Juice/P001.jpg");
        // The sale is for client C001. The Juice holder and the detail view are later checked for
        // a BitmapDrawable, which needs the two images written above.
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        sale.onOptionsItemSelected(new RoboMenuItem(R.id.action_catalog_product));
        CatalogActivity catalog = openStarted(sale, CatalogActivity.class);
        // Kept so that the catalogue's result can be handed back to the sale against the same
        // request Intent.
        Intent intent = started;
        RecyclerView grid = (RecyclerView) catalog.findViewById(R.id.catalog_recyclerView);

        assertEquals("Drinks", item(grid, 0).textView.getText().toString());
        // Each click changes the adapter's level, so every check after it binds a new holder
        // through item() instead of reusing an older one.
        item(grid, 0).itemView.performClick();
        CatalogAdapter.ItemViewHolder juice = item(grid, 0);
        assertEquals("Juice", juice.textView.getText().toString());
        assertTrue(juice.imageView.getDrawable() instanceof BitmapDrawable);
        juice.itemView.performClick();
        assertEquals(2, grid.getAdapter().getItemCount());

        item(grid, 0).itemView.performClick();
        // A product click opens the calculator, and 3 becomes P001's current amount. A later 200
        // is refused with not_enough_product, and the 3 stays in place.
        calculate("3", 0);
        assertEquals(3f, product("P001").getCurrentAmount(), 0);
        assertTrue(item(grid, 0).textView.getText().toString().endsWith(": 117.0"));
        item(grid, 0).itemView.performClick();
        calculate("200", 0);
        assertEquals(string(R.string.not_enough_product), lastMessage());
        assertEquals(3f, product("P001").getCurrentAmount(), 0);

        CatalogAdapter.ItemViewHolder apple = item(grid, 0);
        // A long press starts the detail activity rather than the calculator.
        apple.itemView.performLongClick();
        Intent detailIntent = shadowOf(catalog).getNextStartedActivity();
        CatalogDetailActivity detail = Robolectric.buildActivity(CatalogDetailActivity.class, detailIntent).setup().get();
        assertEquals("P001", ((TextView) detail.findViewById(R.id.catalog_detail_textView)).getText().toString());
        assertTrue(((ImageView) detail.findViewById(R.id.catalod_detail_imageView)).getDrawable() instanceof BitmapDrawable);

        catalog.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(4, shadowOf(catalog).getResultCode());
        // No data Intent comes back, yet once the looper idles the sale holds one line with amount
        // 3.
        shadowOf(sale).receiveResult(intent, 4, null);
        idle();
        assertEquals(1, lines(sale).invoiceLines.size());
        assertEquals(3f, lines(sale).invoiceLines.get(0).getAmount(), 0);
    }

    @Test
    public void catalogueNeedsTheImageSettingAndAClient() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, null);
        sale.onOptionsItemSelected(new RoboMenuItem(R.id.action_catalog_product));
        // With no client on the sale, the option sets select_client on the client field and starts
        // nothing for result.
        assertEquals(string(R.string.select_client),
                String.valueOf(((TextView) sale.findViewById(R.id.invoice_client_textView)).getError()));
        assertNull(shadowOf(sale).getNextStartedActivityForResult());
    }

    @Test
    public void catalogueIsRefusedWithoutTheImageSetting() {
        serverSettings().addProperty("upm", false);
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        sale.onOptionsItemSelected(new RoboMenuItem(R.id.action_catalog_product));
        assertEquals(string(R.string.catalog_not_permission), lastMessage());
    }

    /** Binds the grid item at this position into a new holder, as the grid does when it shows it. */
    private static CatalogAdapter.ItemViewHolder item(RecyclerView grid, int position) {
        CatalogAdapter adapter = (CatalogAdapter) grid.getAdapter();
        // Each call creates and binds a new holder, so it shows whatever level the adapter is on
        // at that moment.
        CatalogAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Writes a blank 40 by 40 bitmap as a JPEG at quality 50 under external storage. The parent
     * folder is created first so that the stream can open.
     */
    private static void image(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory() + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
        out.close();
    }
}
