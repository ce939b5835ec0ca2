/*
 * Lists the print formats stored for one module and opens the print screen for the format the user
 * taps. initiliaze reads the module from the starting Intent and creates the repository, after
 * which onCreate loads the formats for that module into the list through PrintFormatAdapter. A tap
 * starts PrintActivity with the chosen format's content and the module. When a result comes back
 * whose result code equals Tags.PRINT_ACTIVITY_TAG, this screen closes too.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualezo.msoft.mplussf.Adapters.PrintFormatAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.PrintFormat;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.PrintRepository;

import java.util.List;

public class PrintFormatsActivity extends AppCompatActivity implements IActivity {

    private PrintRepository repository;
    private List<PrintFormat> printFormats;

    private ListView listView;

    private Constants.Modules module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_formats);


        // Must run before the repository query below, since it sets both repository and module.
        initiliaze();

        printFormats = repository.GetPrintFormatByModule(this.module);

        PrintFormatAdapter adapter = new PrintFormatAdapter(this, printFormats);

        listView.setAdapter(adapter);

    }

    /**
     * Initialilize view items
     */
    @Override
    public void initiliaze() {

        // The caller has to put a module extra into the starting Intent; the cast expects that
        // extra to hold a Constants.Modules value.
        this.module = (Constants.Modules) this.getIntent().getExtras().get("module");

        repository = new PrintRepository();

        listView = (ListView) findViewById(R.id.print_format_listView);
        listView.setOnItemClickListener(listViewListener);

    }

    /**
     * Listview items click
     */
    AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes printFormats directly, which relies on the adapter showing the same
            // list in the same order.
            PrintFormat printFormat = printFormats.get(position);

            if (printFormat != null) {

                Intent intent = new Intent(PrintFormatsActivity.this, PrintActivity.class);
                intent.putExtra("format", printFormat.getContent());
                intent.putExtra("module", module);
                startActivityForResult(intent, Tags.PRINT_ACTIVITY_TAG);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Closes this list when the returned result code equals Tags.PRINT_ACTIVITY_TAG, so the
        // user goes straight back to the screen that opened it; any other result leaves the list
        // open.
        if (resultCode == Tags.PRINT_ACTIVITY_TAG) {
            finish();
        }

    }
}
