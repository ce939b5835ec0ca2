/*
 * Shows the lines of one statement entry and can export the entry and its lines as a PDF file. The
 * entry, its lines and the client details arrive as extras from ClientExtraActivity, with the
 * entry and lines as Gson JSON. loadData parses them, fills the fields and sets the list adapter.
 * createPdf later draws from those same fields, so it relies on loadData having run in onCreate.
 * After the file is written, openPdf asks another app to display it.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.qualezo.msoft.mplussf.Adapters.ClientExtraLineAdapter;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.ClientExtra;
import com.qualezo.msoft.mplussf.Models.Client.ClientExtraLine;
import com.qualezo.msoft.mplussf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ClientExtraLineActivity extends AppCompatActivity {

    private String clientCode;
    private String clientName;
    /**
     * Kept as the text sent by ClientExtraActivity and drawn as-is in the PDF header.
     */
    private String clientLocBalance;
    /**
     * Appended after each money value in the PDF.
     */
    private String currency;

    private ClientExtra clientExtra;
    private List<ClientExtraLine> clientExtraLines;
    private ListView extraLinesListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_extra_line);
        initiliaze();
        // initiliaze must run first, because loadData sets the adapter on the list view it finds.
        loadData(getIntent().getExtras());
    }

    private void initiliaze() {
        extraLinesListView = (ListView) findViewById(R.id.extraLinesListView);
    }

    private void loadData(Bundle bundle) {
        Gson gson = new Gson();
        String clientExtraLinesJson = bundle.getString("clientExtraLines");
        String clientExtraJson = bundle.getString("clientExtra");
        clientName = bundle.getString("clientName", "");
        clientCode = bundle.getString("clientCode", "");
        // Missing extras fall back to "" for name and code and to "0" for the balance; the two
        // JSON strings have no default.
        clientLocBalance = bundle.getString("clientLocBalance","0");
        clientExtra = gson.fromJson(clientExtraJson, ClientExtra.class);
        // The anonymous TypeToken subclass captures List<ClientExtraLine>, so Gson builds typed
        // line objects rather than generic maps.
        clientExtraLines = gson.fromJson(clientExtraLinesJson, new TypeToken<List<ClientExtraLine>>() {
        }.getType());

        currency = Utils.getCurrencyAsString(getApplicationContext());

        ClientExtraLineAdapter adapter = new ClientExtraLineAdapter(this, clientExtraLines);
        extraLinesListView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clientextra_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                createPdf();
                break;

        }
        // Returns true for every item, so items other than save are consumed without any action.
        return true;
    }

    /**
     * Draws a 450x650 page. The header lines are 20 apart, then each line gets a 125-high block
     * and y advances by 135; a block that would pass the page bottom starts a new page. Any
     * exception is shown as a toast, and no file is opened.
     */
    private void createPdf() {

        try {
            PdfDocument document = new PdfDocument();
            float height = 650;
            float width = 450;
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) width, (int) height, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            // y is the text baseline in page points. Each header line adds 20 before drawing, so
            // the seven header lines sit at 40 to 160, and the line blocks start at 165.
            int y = 20;
            int page_number = 1;
            int lineCount = 0;

            Paint paint = new Paint();

            // Header title uses red stroke; the paint then switches to black fill for the rest.
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);

            y += 20;

            canvas.drawText(clientExtra.getType()
                    + " - " + clientExtra.getNumber(), 10, y, paint);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);


            y += 20;

            canvas.drawText(getString(R.string.client_name) + ":  " + clientName, 10, y, paint);

            y += 20;
            canvas.drawText(getString(R.string.client_code) + ":  " + clientCode, 10, y, paint);

            y += 20;
            canvas.drawText(getString(R.string.debt) + ":  " + clientLocBalance + " " + currency, 10, y, paint);

            y += 20;
            canvas.drawText(getString(R.string.total_sum) + ":  " + String.valueOf(clientExtra.getTotal()) + " " + currency, 10, y, paint);

            y += 20;
            canvas.drawText(getString(R.string.invoice_date) + ":  " + clientExtra.getDate(), 10, y, paint);


            y += 20;
            canvas.drawText("----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------", 10, y, paint);

            y += 5;
            for (int i = 0; i < clientExtraLines.size(); i++) {
                lineCount++;
                // Checked before drawing, so a block never crosses the bottom. Page one holds
                // blocks at 165, 300 and 435; 570 plus 125 exceeds 650. Later pages restart at 5
                // and fit blocks at 5, 140, 275 and 410.
                if (y + 125 > height) {
                    document.finishPage(page);
                    page_number++;
                    pageInfo = new PdfDocument.PageInfo.Builder((int) width, (int) height, page_number).create();
                    page = document.startPage(pageInfo);
                    canvas = page.getCanvas();
                    y = 5;
                }
                // The paint is in FILL style, so the rectangle is a light filled background; the
                // text of the line is drawn over it.
                paint.setColor(getColor(R.color.colorLightWhite));
                canvas.drawRect(5, y, 445, y + 125, paint);
                ClientExtraLine extraLine = clientExtraLines.get(i);

                paint.setColor(getColor(R.color.colorBlack));
                canvas.drawText(extraLine.getProductName(), 10, y + 20, paint);
                canvas.drawText(getString(R.string.code)+"  " + extraLine.getProductCode(), 10, y + 40, paint);
                canvas.drawText(getString(R.string.amount)+"  " + String.valueOf(extraLine.getAmount()), 10, y + 60, paint);
                canvas.drawText(getString(R.string.vat)+"  " + String.valueOf(extraLine.getVat()), 10, y + 80, paint);
                canvas.drawText(getString(R.string.discount1)+"  " + String.valueOf(extraLine.getDiscount1()), 10, y + 100, paint);
                canvas.drawText(getString(R.string.discount2)+"  " + String.valueOf(extraLine.getDiscount2()), 10, y + 120, paint);

                paint.setColor(getColor(R.color.colorRed));
                // Price sits at the block's top right and net total near its bottom, both at x 380
                // of the 450-wide page.
                canvas.drawText(String.valueOf(extraLine.getPrice()) + " " + currency, 380, y + 20, paint);
                canvas.drawText(String.valueOf(extraLine.getNetTotal()) + " " + currency, 380, y + 100, paint);
                y += 135;


            }

            document.finishPage(page);

            // Written under the external storage root; the directory is created when absent.
            String directory_path = Environment.getExternalStorageDirectory().getPath() + "/MPlus/pdf/";
            File file = new File(directory_path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Type and number are joined with no separator. Exporting the same entry again writes
            // the same file name, and FileOutputStream replaces the old contents.
            String fileName = clientExtra.getType() + clientExtra.getNumber() + ".pdf";
            String targetPdf = directory_path + fileName;
            File filePath = new File(targetPdf);

            FileOutputStream outputStream = new FileOutputStream(filePath);
            document.writeTo(outputStream);
            outputStream.close();

            document.close();
            // Only reached after the write succeeded. Errors thrown by openPdf, such as having no
            // PDF viewer, also end in the toast below.
            openPdf(targetPdf);
        } catch (IOException e) {
            Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void openPdf(String filePath) {
        Intent intent;
        File file = new File(filePath);
        Uri path;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            path = FileProvider.getUriForFile(getApplicationContext(), getApplication().getApplicationContext().getPackageName() + ".com.qualezo.msoft.mplussf.provider", file);
        } else {
            path = Uri.fromFile(file);
        }

        intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(path, "application/pdf");
        startActivity(intent);
    }
}
