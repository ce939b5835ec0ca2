/*
 * Runs the app's main screen: a navigation drawer whose entries swap fragments into the main frame
 * or start data sync jobs. On creation it shows a blocking progress dialog and runs initiliaze on
 * the UI thread. It then loads settings and server system data on a worker thread, and returns to
 * the UI thread to check the system password, fill the drawer header and titles, and open the menu
 * fragment. The static setting holds the current settings, which the sync actions and password
 * checks read. configuration decides which modules and drawer entries are enabled. fragmentCode
 * records whether the settings screen is showing, so a back press saves it instead of returning to
 * the menu.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.API.ApiDestination;
import com.qualezo.msoft.mplussf.API.MainService;
import com.qualezo.msoft.mplussf.API.RecieveDataAsync;
import com.qualezo.msoft.mplussf.API.RefreshDataAsync;
import com.qualezo.msoft.mplussf.API.SendDataAsync;
import com.qualezo.msoft.mplussf.Fragments.AboutFragment;
import com.qualezo.msoft.mplussf.Fragments.CashesFragment;
import com.qualezo.msoft.mplussf.Fragments.InvoicesFragment;
import com.qualezo.msoft.mplussf.Fragments.MenuFragment;
import com.qualezo.msoft.mplussf.Fragments.MessagesFragment;
import com.qualezo.msoft.mplussf.Fragments.ReportsFragment;
import com.qualezo.msoft.mplussf.Fragments.SettingFragment;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.HttpManager;
import com.qualezo.msoft.mplussf.Managers.ImageManager;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.LocationUtil;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.TimeZoneHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Config.BaseSetting;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Config.License;
import com.qualezo.msoft.mplussf.Models.Config.Setting;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.DbConfiguration;
import com.qualezo.msoft.mplussf.Models.Notification.MessagingToken;
import com.qualezo.msoft.mplussf.R;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, IActivity {

    /**
     * Header views found in initiliaze and filled by setUserInfoToHeader.
     */
    public TextView userNameTextView;
    public TextView companyNameTextView;
    public TextView imeiTextView;
    public TextView apiTextView;
    /**
     * Shared static settings. Each initiliaze call replaces it with a new instance, which is
     * filled from preferences and then, when the server answers, from server data.
     */
    public static Setting setting;
    /**
     * Copied from the stored license in setUserInfoToHeader.
     */
    public static String companyName;
    private Configuration configuration;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    public static int versionCode = 221;
    /**
     * 1 while a SettingFragment is current and -1 otherwise. setCurrentFragment sets it and
     * onBackPressed reads it.
     */
    public int fragmentCode = -1;
    public License license;
    /**
     * Kept so onBackPressed can call SaveSetting on the settings screen that navToSettingFragment
     * opened.
     */
    private SettingFragment settingFragment;
    /**
     * Drawer menu captured in initiliaze and used to set titles and the unread message count.
     */
    private Menu menu;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Not cancelable, so the screen stays blocked until the UI callback below dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.downloading),
                getString(R.string.system_data_downloading), true);
        progressDialog.setCancelable(false);
        // Must run before the worker starts, because it creates setting and configuration, and
        // loadSettingAndSystemData uses both.
        initiliaze();
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                loadSettingAndSystemData();
                // A network call, so it stays on this worker thread.
                regiterMessagingToken();
                // Every step below touches views or shows dialogs, so it is posted back to the UI
                // thread once the network work has finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkSystemPassword();
                        setUserInfoToHeader();
                        updateNavigationMenuText(menu);
                        updateNavigationMenuVisibilty();
                        // Sets the URL base again from setting, which on the success path already
                        // holds the merged server base settings.
                        ApiDestination.setUrlBaseData(setting);
                        Utils.ChangeLanguage(MainActivity.this, setting.getLanguage(), false);
                        configuration.checkHasManyProducts(getApplicationContext());
                        progressDialog.dismiss();
                        // Keeps at least one DbConfiguration row. A default row is saved only when
                        // the table is empty.
                        if (DbConfiguration.count(DbConfiguration.class) == 0)
                            new DbConfiguration().save();
                        // Opens the menu as the start screen. If configuration is not ready,
                        // changeFragment also shows the not_system_data warning first.
                        changeFragment(R.id.nav_menu);
                    }
                });
            }
        });
        th.start();
    }

    /**
     * Runs on the worker thread. It starts from locally stored settings and reference data, then
     * asks the server for base settings for this phone's IMEI. With no reply, the URL base comes
     * from local settings only. With a reply that fails the version check, the user is sent to the
     * store. Otherwise the server values are merged in, the key and system settings are fetched,
     * the passwords are copied, and the result is saved. The local setting shadows the static
     * field, so the static one is always written as MainActivity.setting.
     */
    private void loadSettingAndSystemData() {
        MainActivity.setting.LoadSettings(this);
        configuration.loadRefSystem(getApplicationContext());
        BaseSetting setting = MainService.getBaseSettings(this, EntryActivity.phoneImei);
        if (setting != null) {
            if (setting.isCorrectVersionCode()) {
                MainActivity.setting.SetBase(setting);
                // Set after SetBase has merged the server values and before the requests below.
                ApiDestination.setUrlBaseData(MainActivity.setting);
                String authKey = MainService.getAuthorizationKey(this, MainActivity.setting.getAgentCode());
                // A missing or empty key only shows a warning; loading continues.
                if (authKey == null || authKey.equals("")) {
                    DialogHelper.showMessageAsync(this, getString(R.string.warning),
                            getString(R.string.cannot_authorize));
                }
                // The system setting request runs with a 3000 ms connection timeout, and the
                // static timeout is then set to 90000 for later requests. Because the field is
                // static and shared, any other request made during this window also gets the short
                // timeout.
                HttpManager.CONNECTION_TIMEOUT = 3000;
                MainService.getSystemSetting(this, MainActivity.setting.getAgentCode());
                // Reference data is reloaded after getSystemSetting and before the password
                // getters read from configuration.
                configuration.loadRefSystem(getApplicationContext());
                HttpManager.CONNECTION_TIMEOUT = 90000;
                MainActivity.setting.setPassword(configuration.getSettingPassword());
                MainActivity.setting.setSystemPassword(configuration.getSystemPassword());
                // Saves the merged settings, including both passwords, as JSON under the "setting"
                // key.
                PreferenceHelper.savePreference(getApplicationContext(), "setting", MainActivity.setting.ToJson());
                // The location lookup is posted to the UI thread because this method runs on the
                // worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new LocationUtil().getLocationSimple(MainActivity.this,configuration);
                    }
                });
            } else
                navigateToPlayStore();
        } else
            ApiDestination.setUrlBaseData(MainActivity.setting);
    }


    /**
     * Shows a dialog whose button opens the app's store page. When configuration asks to close on
     * a version upgrade, the button also finishes the app.
     */
    private void navigateToPlayStore() {
        DialogHelper.showMessageWithButtonAsync(this, getString(R.string.warning),
                getString(R.string.download_new_version), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.qualezo.msoft.mplussf")));
                        if (configuration.isCloseApplicationUpVersion())
                            Utils.finishByApi(MainActivity.this);
                    }
                });
    }

    /**
     * Builds the toolbar, the drawer toggle and the header views. It then reloads setting from
     * preferences, applies its language, builds configuration and applies the time zone. setting
     * is replaced with a new instance first, so earlier values are dropped.
     */
    @Override
    public void initiliaze() {
        setting = new Setting();
        baseToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(baseToolBar);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        menu = navigationView.getMenu();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, baseToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Refreshes the unread message count whenever the drawer moves, so the messages entry
            // is current as it opens.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                setMessagesMenuText();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        userNameTextView = (TextView) headerView.findViewById(R.id.header_username_textView);
        companyNameTextView = (TextView) headerView.findViewById(R.id.header_company_name_textView);
        imeiTextView = (TextView) headerView.findViewById(R.id.header_phone_imei_textView);
        apiTextView = (TextView) headerView.findViewById(R.id.header_android_api_textView);
        setting.LoadSettings(this);
        Utils.ChangeLanguage(this, setting.getLanguage(), false);
        configuration = Configuration.Factory(this.getApplicationContext());
        TimeZoneHelper.changeTimeZone(this);
    }

    /**
     * Does nothing when no system password is set. Otherwise it prompts for the password. A wrong
     * entry shows a warning whose button finishes the activity, and the second listener passed to
     * SetData finishes it outright. A matching entry simply lets the screen stay open.
     */
    private void checkSystemPassword() {
        if (!Utils.stringIsNullOrEmpty(setting.getSystemPassword())) {
            final DialogHelper.MPlusEditDialog editDialog = new DialogHelper.MPlusEditDialog(this, Utils.GetLayoutByApi());
            editDialog.SetData(getString(R.string.system_password), getString(R.string.system_password),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String password = editDialog.GetEditTextValue();
                            // String.equals makes this an exact, case-sensitive match.
                            if (!password.equals(setting.getSystemPassword())) {
                                DialogHelper.showMessageWithButton(MainActivity.this,
                                        MainActivity.this.getString(R.string.warning),
                                        MainActivity.this.getString(R.string.not_correct_password),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MainActivity.this.finish();
                                            }
                                        });
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MainActivity.this.finish();
                        }
                    });
            editDialog.show();
        }
    }

    /**
     * Each module entry is visible only when configuration enables that module. When
     * getEnableModules returns null, the module entries keep their current visibility. The product
     * image download entry follows isUseProductImage in either case.
     */
    public void updateNavigationMenuVisibilty() {
        Menu menu = navigationView.getMenu();
        Configuration.BaseAviable enableModules = configuration.getEnableModules();
        if (enableModules != null) {
            MenuItem nav = menu.findItem(R.id.nav_sale);
            if (!enableModules.isOnSale())
                nav.setVisible(false);
            else nav.setVisible(true);

            nav = menu.findItem(R.id.nav_order);
            if (!enableModules.isOnOrder())
                nav.setVisible(false);
            else nav.setVisible(true);

            nav = menu.findItem(R.id.nav_arrival);
            if (!enableModules.isOnArrival())
                nav.setVisible(false);
            else nav.setVisible(true);

            nav = menu.findItem(R.id.nav_move);
            if (!enableModules.isOnMove())
                nav.setVisible(false);
            else nav.setVisible(true);

            nav = menu.findItem(R.id.nav_cash);
            if (!enableModules.isOnCash())
                nav.setVisible(false);
            else nav.setVisible(true);

            nav = menu.findItem(R.id.nav_visit);
            if (!enableModules.isOnVisit())
                nav.setVisible(false);
            else nav.setVisible(true);

            nav = menu.findItem(R.id.nav_counting);
            if (!enableModules.isOnCounting())
                nav.setVisible(false);
            else nav.setVisible(true);
        }
        MenuItem nav = menu.findItem(R.id.nav_download_product_images);
        if (configuration.isUseProductImage())
            nav.setVisible(true);
        else nav.setVisible(false);
    }

    /**
     * Titles the messages entry with the count of unopened rows. For example, if three rows have
     * IS_OPENED=0, the title is the messages string followed by " (3)". The count is used exactly
     * as the query returns it.
     */
    public void setMessagesMenuText() {
        MenuItem nav = menu.findItem(R.id.nav_messages);
        String unReadMessagesCount = SugarManager.executeSelect(getApplicationContext(),
                "SELECT COUNT(*) FROM Messages WHERE IS_OPENED=0");
        String text = getString(R.string.messages) + " (" + unReadMessagesCount + ")";
        nav.setTitle(text);
    }

    /**
     * Sets every drawer title from the current string resources. The messages entry also gets its
     * unread count.
     */
    private void updateNavigationMenuText(Menu menu) {
        MenuItem nav = menu.findItem(R.id.nav_menu);
        nav.setTitle(getString(R.string.menu));

        setMessagesMenuText();

        nav = menu.findItem(R.id.nav_sale);
        nav.setTitle(getString(R.string.sale));

        nav = menu.findItem(R.id.nav_order);
        nav.setTitle(getString(R.string.order));

        nav = menu.findItem(R.id.nav_arrival);
        nav.setTitle(getString(R.string.arrival));

        nav = menu.findItem(R.id.nav_move);
        nav.setTitle(getString(R.string.move));

        nav = menu.findItem(R.id.nav_cash);
        nav.setTitle(getString(R.string.cash));

        nav = menu.findItem(R.id.nav_counting);
        nav.setTitle(getString(R.string.counting));

        nav = menu.findItem(R.id.nav_visit);
        nav.setTitle(getString(R.string.visit));

        nav = menu.findItem(R.id.nav_reports);
        nav.setTitle(getString(R.string.reports));

        nav = menu.findItem(R.id.nav_refresh);
        nav.setTitle(getString(R.string.refresh_data));

        nav = menu.findItem(R.id.nav_send);
        nav.setTitle(getString(R.string.send_data));

        nav = menu.findItem(R.id.nav_recieve);
        nav.setTitle(getString(R.string.recieve_data));

        nav = menu.findItem(R.id.nav_download_print_format);
        nav.setTitle(getString(R.string.download_print_format));

        nav = menu.findItem(R.id.nav_download_product_images);
        nav.setTitle(getString(R.string.download_catalog));

        nav = menu.findItem(R.id.nav_settings);
        nav.setTitle(getString(R.string.settings));

        nav = menu.findItem(R.id.nav_about);
        nav.setTitle(getString(R.string.about_us));

        nav = menu.findItem(R.id.nav_exit_system);
        nav.setTitle(getString(R.string.exit_system));
    }

    /**
     * Registers the stored messaging token with the server only when it is refreshed and not yet
     * registered. On success the flags flip and are saved, so later starts skip the request.
     * Exceptions are swallowed, so after a failure the saved flags stay as they were and the check
     * runs again on the next start.
     */
    private void regiterMessagingToken() {
        try {
            MessagingToken model = MessagingToken.FromJson(getApplicationContext());
            if (model.isRefreshed() && !model.isRegistered()) {
                boolean isSucceed = MainService.registerFireBaseToken(getApplicationContext(), model);
                if (isSucceed) {
                    model.setRegistered(true);
                    model.setRefreshed(false);
                    model.SavePreference(getApplicationContext());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The user name is shown only when configuration is ready. The company name and IMEI come from
     * the license JSON stored under "license", which defaults to an empty string when absent.
     */
    public void setUserInfoToHeader() {
        if (configuration.getIsReady())
            userNameTextView.setText(configuration.getFullName());
        license = Utils.GetLicenseModel(PreferenceHelper.getStringPreference(getApplicationContext(), "license", ""));
        companyNameTextView.setText(license.getCompanyName());
        companyName = license.getCompanyName();
        imeiTextView.setText(license.getImei());
        // Shows the device's Android API level.
        apiTextView.setText(String.valueOf(Build.VERSION.SDK_INT));

    }

    /**
     * The default back behavior is never called. From any screen other than settings, back returns
     * to the menu. On the settings screen it saves the settings instead. Exceptions are swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (fragmentCode != 1) {
                setCurrentFragment(new MenuFragment());
                setToolbarTitle(getString(R.string.Menu));
            } else {
                settingFragment.SaveSetting();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar items are not handled here; drawer entries go through onNavigationItemSelected.
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        changeFragment(id);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped entry as selected.
        return true;
    }

    /**
     * Module entries open only when configuration is ready; otherwise a warning is shown and none
     * of them opens. The second switch handles entries that need no system data, so those work
     * either way. ft is passed only to navToSettingFragment, and each screen change commits its
     * own transaction in setCurrentFragment.
     */
    private void changeFragment(int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (configuration.getIsReady()) {
            switch (id) {
                case R.id.nav_arrival:
                    // One InvoicesFragment class serves several modules, and the Constants.Modules
                    // value picks which one.
                    setCurrentFragment(new InvoicesFragment(Constants.Modules.Arrival));
                    break;

                case R.id.nav_cash:
                    setCurrentFragment(new CashesFragment());
                    break;

                case R.id.nav_counting:
                    setCurrentFragment(new InvoicesFragment(Constants.Modules.Counting));
                    break;

                case R.id.nav_move:
                    setCurrentFragment(new InvoicesFragment(Constants.Modules.Move));
                    break;

                case R.id.nav_order:
                    setCurrentFragment(new InvoicesFragment(Constants.Modules.Order));
                    break;

                case R.id.nav_sale:
                    setCurrentFragment(new InvoicesFragment(Constants.Modules.Sale));
                    break;

                case R.id.nav_visit:
                    setCurrentFragment(new InvoicesFragment(Constants.Modules.Visit));
                    break;
            }
        } else
            DialogHelper.showMessageAsync(this, getString(R.string.warning), getString(R.string.not_system_data));
        switch (id) {
            case R.id.nav_about:
                setCurrentFragment(new AboutFragment());
                break;

            case R.id.nav_download_print_format:
                downloadPrintFormats();
                break;

            case R.id.nav_download_product_images:
                new ImageManager().downloadProductImages(this);
                break;

            case R.id.nav_exit_system:
                // Returns MAIN_ACTIVITY_TAG as the result code to the activity that started this
                // one.
                setResult(Tags.MAIN_ACTIVITY_TAG);
                finish();
                break;

            case R.id.nav_menu:
                setCurrentFragment(new MenuFragment());
                break;

            case R.id.nav_messages:
                setCurrentFragment(new MessagesFragment());
                break;

            case R.id.nav_recieve:
                recieveData();
                break;

            case R.id.nav_refresh:
                refreshData();
                break;

            case R.id.nav_reports:
                setCurrentFragment(new ReportsFragment());
                break;

            case R.id.nav_send:
                sendData();
                break;

            case R.id.nav_settings:
                navToSettingFragment(ft);
                break;
        }
    }

    /**
     * An empty password opens the screen directly. A wrong one only shows a warning.
     */
    public void navToSettingFragment(FragmentTransaction ft) {
        // A new SettingFragment is created on every call. The field keeps it so onBackPressed can
        // save it.
        settingFragment = new SettingFragment();
        if (!Utils.stringIsNullOrEmpty(setting.getPassword())) {
            final DialogHelper.MPlusEditDialog editDialog = new DialogHelper.MPlusEditDialog(this, Utils.GetLayoutByApi());
            editDialog.SetData(getString(R.string.setting_password), getString(R.string.setting_password),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String password = editDialog.GetEditTextValue();
                            // Compared against the static setting's password. On a mismatch the
                            // current screen stays.
                            if (password.equals(MainActivity.setting.getPassword()))
                                setCurrentFragment(settingFragment);
                            else
                                DialogHelper.showMessage(MainActivity.this,
                                        MainActivity.this.getString(R.string.warning),
                                        MainActivity.this.getString(R.string.not_correct_password));
                        }
                    });
            editDialog.show();
        } else
            setCurrentFragment(settingFragment);
    }

    /**
     * Every screen change passes through here. It records whether settings is showing, runs the
     * blocked-system and open-date checks, then replaces mainFrame's content without adding the
     * change to the back stack.
     */
    public void setCurrentFragment(Fragment fragment) {
        fragmentCode = fragment instanceof SettingFragment ? 1 : -1;
        InvoiceManager.checkSystemBlocked(this);
        Utils.checkOpenedDateExpired(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.mainFrame, fragment);
        ft.commit();
    }

    /**
     * Each sync action needs an IP address in setting; without one it only shows the not_ipaddress
     * warning. With one, it starts a task for the agent code.
     */
    private void refreshData() {
        if (setting.HasIpAddressValue()) {
            RefreshDataAsync refreshDataAsync = new RefreshDataAsync(this, setting.getAgentCode());
            refreshDataAsync.execute();
        }
        else
            DialogHelper.showMessageAsync(this, getString(R.string.warning), getString(R.string.not_ipaddress));
    }

    /**
     * Same IP address check as refreshData, but it starts the receive task.
     */
    private void recieveData() {
        if (setting.HasIpAddressValue()) {
            RecieveDataAsync apiAsyncRequest = new RecieveDataAsync(this, setting.getAgentCode());
            apiAsyncRequest.execute();
        }
        else
            DialogHelper.showMessageAsync(this, getString(R.string.warning), getString(R.string.not_ipaddress));
    }

    /**
     * The progress dialog is handed to MainService.getPrintFormats on a worker thread; this method
     * does not dismiss it.
     */
    private void downloadPrintFormats() {
        final ProgressDialog progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.downloading),
                getString(R.string.print_formats_downloading), true);
        progressDialog.setCancelable(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MainService.getPrintFormats(MainActivity.this, setting.getAgentCode(), progressDialog);
            }
        });
        thread.start();
    }

    /**
     * Same IP address check as refreshData, but it starts the send task.
     */
    private void sendData() {
        if (setting.HasIpAddressValue()) {
            SendDataAsync sendDataAsync = new SendDataAsync(this, setting.getAgentCode());
            sendDataAsync.execute();
        }
        else
            DialogHelper.showMessageAsync(this, getString(R.string.warning), getString(R.string.not_ipaddress));
    }
}
