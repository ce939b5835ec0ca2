/*
 * Hosts up to two ClientFragment tabs, plain clients and route clients, each added only when the
 * configuration enables it for the module passed in. Search text, debt type and sort order live in
 * static fields, and refreshFragmentData resets and reloads each enabled tab with them. Submitting
 * a search or choosing a sort option in the filter dialog triggers that reload. Swiping is turned
 * off, so tabs change only through the TabLayout.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.qualezo.msoft.mplussf.Adapters.MViewPager;
import com.qualezo.msoft.mplussf.Adapters.ViewPagerAdapter;
import com.qualezo.msoft.mplussf.Fragments.ClientFragment;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.R;

public class ClientActivity extends AppCompatActivity implements IActivity {

    public enum ClientDebtType {
        All,
        DebtClient,
        NonDebtClient
    }

    private Configuration configuration;
    private TabLayout tabLayout;
    private MViewPager viewPager;

    private ClientFragment clientFragment;
    private ClientFragment routeFragment;

    private boolean isAviableRouteClient;
    private boolean isAviableClient;
    public Constants.Modules module;

    /**
     * Static, so these outlive the activity: initiliaze resets clientDebtType to All, but
     * searchValue and orderByString keep their last values.
     */
    public static String searchValue;
    /**
     * The default sort puts new clients first; the clause is passed unchanged to the fragments.
     */
    public static String orderByString = " ORDER BY IS_NEW DESC";
    public static ClientDebtType clientDebtType;

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            searchValue = s;
            refreshFragmentData();
            return false;
        }

        // Typing does not filter; only submit reloads the tabs.
        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        initiliaze();
    }

    private void refreshFragmentData() {
        // These flags come from the same configuration calls that decide the tabs, so only
        // fragments that were added are refreshed.
        if (isAviableClient) {
            clientFragment.resetListView();
            clientFragment.refreshData(searchValue, clientDebtType, orderByString);
        }

        if (isAviableRouteClient) {
            routeFragment.resetListView();
            routeFragment.refreshData(searchValue, clientDebtType, orderByString);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_client_filter:
                showFilterDialog();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_client_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setOnQueryTextListener(searchListener);

        // Returns the superclass result, so the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    private void showFilterDialog() {
        // The dialog index picks the sort: 0 is the default IS_NEW DESC, 1 is by name and 2 is by
        // code; reordering these labels means reordering the switch.
        CharSequence[] positions = {getString(R.string.without_filter), getString(R.string.according_to_name), getString(R.string.according_to_code)};
        AlertDialog filters = DialogHelper.getListDialog(ClientActivity.this, getString(R.string.filters), positions,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        orderByString = " ORDER BY IS_NEW DESC";
                        break;
                    case 1:
                        orderByString = " ORDER BY NAME ASC";
                        break;
                    case 2:
                        orderByString = " ORDER BY CODE ASC";
                        break;
                }
                // Any choice reloads the tabs and then closes the dialog.
                refreshFragmentData();
                dialog.dismiss();
            }
        });

        filters.show();
    }

    @Override
    public void initiliaze() {
        configuration = Configuration.Factory(getApplicationContext());
        // module has to be read before setupViewPager, which uses it to decide which tabs to add.
        module = (Constants.Modules) getIntent().getExtras().get("module");

        clientDebtType = ClientDebtType.All;
        viewPager = (MViewPager) findViewById(R.id.viewpager);
        viewPager.setEnableSwipe(false);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Read after the tabs are built; they repeat the same configuration calls, so they agree
        // with the tabs that exist.
        isAviableRouteClient = configuration.getEnableRouteClient(module);
        isAviableClient = configuration.getEnableClient(module);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // clientFragment is always created but added only when enabled, while routeFragment is
        // created only when route clients are enabled and stays null otherwise.
        clientFragment = new ClientFragment(false);
        if (configuration.getEnableClient(module)) {
            adapter.addFragment(clientFragment, getString(R.string.client));
        }
        if (configuration.getEnableRouteClient(module)) {
            routeFragment = new ClientFragment(true);
            adapter.addFragment(routeFragment, getString(R.string.route_client));
        }
        viewPager.setAdapter(adapter);
    }
    
    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with no data, so the caller keeps the client it had.
        setResult(RESULT_CANCELED);
        finish();
    }
}
