/*
 * Lets the user pick one client from the local database and returns it to the caller. refreshData
 * queries clients, filtered by the search text when there is any, and rebinds the list. A tap
 * returns the client's id, code and name with Tags.CLIENT_ACTIVITY_TAG as the result code and
 * closes the screen.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualezo.msoft.mplussf.Adapters.ClientAdapter;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class SimpleClientActivity extends AppCompatActivity {


    private ListView clientListView;
    private List<Client> clients;

    private String searchValue;

    /**
     * Submitting a query filters the list. While typing, the list is reloaded only when the text
     * is cleared, which brings back every client. Returning false keeps the SearchView's default
     * handling.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            searchValue = query;
            refreshData();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            searchValue = newText;
            if (Utils.stringIsNullOrEmpty(newText)) {
                refreshData();
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_client);

        clientListView = (ListView) findViewById(R.id.simple_client_listView);

        refreshData();

        clientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that was given to the adapter, since refreshData
                // replaces both together.
                Client client = clients.get(position);

                Intent intent = new Intent();
                intent.putExtra("clientId", client.getId());
                intent.putExtra("clientCode", client.getCode());
                intent.putExtra("clientName", client.getName());

                // The tag is passed as the result code, which is what ReportParameterActivity
                // compares against.
                setResult(Tags.CLIENT_ACTIVITY_TAG, intent);
                finish();
            }
        });

    }

    private void refreshData() {
        // With no search text the clause and the argument list stay empty.
        String whereClause = "";
        String[] whereArgs = new String[0];
        if (!Utils.stringIsNullOrEmpty(searchValue)) {
            // search text is bound as arguments, not concatenated into the SQL
            whereClause = "CODE LIKE ? OR NAME LIKE ?";
            // Searching "ab" binds "%ab%" to both placeholders, so it matches clients whose code
            // or name contains ab.
            String pattern = "%" + searchValue + "%";
            whereArgs = new String[]{pattern, pattern};
        }
        clients = Client.find(Client.class, whereClause, whereArgs);

        ClientAdapter clientAdapter = new ClientAdapter(this, clients, false, R.layout.layout_client_item);
        clientListView.setAdapter(clientAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_client_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Connects the search view to this activity's searchable configuration and sends query
        // events to searchListener.
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setOnQueryTextListener(searchListener);

        return super.onCreateOptionsMenu(menu);
    }

}
