/*
 * Shows the app's connection and login settings (server address, port, two passwords, agent code,
 * language) and lets the user edit them, save them, export them to a file or wipe the local
 * tables. refreshData reads a Setting stored as JSON under the "setting" preference and fills six
 * text views. The row click listeners change that in-memory Setting and the matching view
 * together. Nothing is stored until the Save menu action writes the Setting back as JSON, reloads
 * MainActivity's shared settings and recreates the activity.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.FileManager;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Campaign;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Client.ClientDebt;
import com.qualezo.msoft.mplussf.Models.Comment;
import com.qualezo.msoft.mplussf.Models.Config.Language;
import com.qualezo.msoft.mplussf.Models.Config.License;
import com.qualezo.msoft.mplussf.Models.Config.Setting;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.PriceType;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswer;
import com.qualezo.msoft.mplussf.Models.Question.QuestionVariant;
import com.qualezo.msoft.mplussf.Models.Question.Questions;
import com.qualezo.msoft.mplussf.Models.RefPayment;
import com.qualezo.msoft.mplussf.Models.SaleCase;
import com.qualezo.msoft.mplussf.Models.WareHouse.MoveWareHouse;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;
import com.qualezo.msoft.mplussf.R;

public class SettingFragment extends Fragment implements IFragment {

    /**
     * These views are bound in Initiliaze and are read back by CreateSettingFile, so each one must
     * keep showing the same value as its field in setting.
     */
    private TextView ipaddressTextView;
    private TextView portTextView;
    private TextView passwordTextView;
    private TextView sysPasswordTextView;
    private TextView agentCodeTextView;
    private TextView languageTextView;

    /**
     * Working copy of the stored settings. Every edit goes here first and is persisted only by
     * SaveSetting, so calling refreshData again discards unsaved edits.
     */
    private Setting setting;
    /**
     * Parsed from the "license" preference on each refresh; AddDialog checks its company name
     * before it allows any text edit.
     */
    private License license;

    /**
     * Rebuilds state from preferences rather than from the views. When no "setting" preference
     * exists, a default Setting's JSON is parsed instead, so setting is filled even on first
     * launch.
     */
    @Override
    public void refreshData() {
        Gson gson = new Gson();
        String settingData = PreferenceHelper.getStringPreference(getContext(), "setting", new Setting().ToJson());
        setting = gson.fromJson(settingData, Setting.class);
        // The stored language is an index, and the helper maps it to a model whose title is shown.
        Language languageModel = Utils.GetLanguageCodeByIndex(getContext(), setting.getLanguage());
        license = Utils.GetLicenseModel(PreferenceHelper.getStringPreference(getActivity(), "license", ""));

        passwordTextView.setText(setting.getPassword());
        ipaddressTextView.setText(setting.getIpAddress());
        sysPasswordTextView.setText(setting.getSystemPassword());
        agentCodeTextView.setText(setting.getAgentCode());
        portTextView.setText(setting.getPort());
        languageTextView.setText(languageModel.getTitle());
    }

    /**
     * Initiliaze must run before refreshData, because refreshData writes into the text views that
     * Initiliaze looks up. setHasOptionsMenu makes the host call onCreateOptionsMenu so the save,
     * reset and file actions appear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        Initiliaze(view);
        setHasOptionsMenu(true);
        refreshData();
        return view;
    }

    /**
     * Binds the value views and gives each settings row one shared click handler.
     */
    @Override
    public void Initiliaze(View view) {
        passwordTextView = (TextView) view.findViewById(R.id.setting_password_textView);
        ipaddressTextView = (TextView) view.findViewById(R.id.setting_ipaddress_textView);
        portTextView = (TextView) view.findViewById(R.id.setting_port_textView);
        sysPasswordTextView = (TextView) view.findViewById(R.id.setting_system_password_textView);
        agentCodeTextView = (TextView) view.findViewById(R.id.setting_agent_code_textView);
        languageTextView = (TextView) view.findViewById(R.id.setting_language_textView);


        AddListenerToControl(view, R.id.setting_ipaddress_layout, R.id.setting_ipaddress_textView1, R.id.setting_ipaddress_textView2, ipaddressListener);
        AddListenerToControl(view, R.id.setting_port_layout, R.id.setting_port_textView1, R.id.setting_port_textView2, portListener);
        AddListenerToControl(view, R.id.setting_password_layout, R.id.setting_password_textView1, R.id.setting_password_textView2, passwordListener);
        // The third id is spelled differently from the other rows and must match the layout
        // resource as written.
        AddListenerToControl(view, R.id.setting_system_password_layout, R.id.setting_system_password_textView1, R.id.setting_system_password_textVie2, sysPasswordListener);
        AddListenerToControl(view, R.id.setting_agent_code_layout, R.id.setting_agent_code_textView1, R.id.setting_agent_code_textView2, agentListener);
        AddListenerToControl(view, R.id.setting_language_layout, R.id.setting_language_textView1, R.id.setting_language_textView2, langaugeListener);
    }

    /**
     * Sets the same listener on the row layout and on both of its labels, so a tap anywhere on the
     * row opens the same editor. If an id is missing from the inflated view, findViewById returns
     * null and the setOnClickListener call throws.
     */
    public void AddListenerToControl(View view, int controlId1, int controlId2, int controlId3, View.OnClickListener listener) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(controlId1);
        TextView textView1 = (TextView) view.findViewById(controlId2);
        TextView textView2 = (TextView) view.findViewById(controlId3);
        textView1.setOnClickListener(listener);
        textView2.setOnClickListener(listener);
        linearLayout.setOnClickListener(listener);
    }

    /**
     * Language is chosen from a list instead of being typed. The tapped position is stored as the
     * language index, so the order of the languages array must match the indexes that
     * Utils.GetLanguageCodeByIndex expects.
     */
    View.OnClickListener langaugeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] languageList = getResources().getStringArray(R.array.languages);

            final AlertDialog dialog = DialogHelper.getListDialog(getActivity(), getString(R.string.sys_language), languageList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    // The int position is narrowed to a byte, which holds only indexes up to 127.
                    setting.setLanguage((byte) position);
                    Language lang = Utils.GetLanguageCodeByIndex(getActivity(), position);
                    languageTextView.setText(lang.getTitle());
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    };

    /**
     * This listener and the four below only pass a title and a settingType to AddDialog, which
     * does the editing.
     */
    View.OnClickListener passwordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddDialog(getString(R.string.setting_password), settingType.password);
        }
    };

    View.OnClickListener agentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddDialog(getString(R.string.agent_code), settingType.agentCode);
        }
    };

    View.OnClickListener sysPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddDialog(getString(R.string.system_password), settingType.sysPassword);
        }
    };

    View.OnClickListener ipaddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddDialog(getString(R.string.server_address), settingType.address);
        }
    };

    View.OnClickListener portListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddDialog(getString(R.string.port), settingType.port);
        }
    };

    /**
     * Opens a one-field text editor prefilled with the current value of the chosen setting, and
     * writes the entered text back to both setting and its view. The editor opens only when the
     * license's company name equals the fixed value; otherwise the tap does nothing.
     */
    public void AddDialog(String title, final settingType type) {
        // Only the licensed vendor company may edit settings
        if (license.getCompanyName().equals("EXAMPLECORP")) {
            final DialogHelper.MPlusEditDialog editDialog = new DialogHelper.MPlusEditDialog(getContext(), R.style.MPlusDialogTheme);
            editDialog.SetData(title, title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is taken as entered, with no format check, so for example a port
                    // typed as "80a" is stored unchanged.
                    String value = editDialog.GetEditTextValue();
                    switch (type) {
                        case password:
                            setting.setPassword(value);
                            passwordTextView.setText(value);
                            break;
                        case address:
                            setting.setIpAddress(value);
                            ipaddressTextView.setText(value);
                            break;
                        case port:
                            setting.setPort(value);
                            portTextView.setText(value);
                            break;
                        case sysPassword:
                            setting.setSystemPassword(value);
                            sysPasswordTextView.setText(value);
                            break;
                        case language:
                            // Unlike the other cases, this one parses a number and updates no
                            // view. Text that is not a whole number from -128 to 127 makes
                            // Byte.parseByte throw a NumberFormatException inside the click
                            // handler.
                            setting.setLanguage(Byte.parseByte(value));
                            break;
                        case agentCode:
                            setting.setAgentCode(value);
                            agentCodeTextView.setText(value);
                            break;
                    }
                }
            });
            // Prefills the editor with the current value, so confirming without typing keeps the
            // setting as it was.
            switch (type) {
                case password:
                    editDialog.SetEditTextValue(setting.getPassword());
                    break;
                case address:
                    editDialog.SetEditTextValue(setting.getIpAddress());
                    break;
                case port:
                    editDialog.SetEditTextValue(setting.getPort());
                    break;
                case sysPassword:
                    editDialog.SetEditTextValue(setting.getSystemPassword());
                    break;
                case language:
                    editDialog.SetEditTextValue(String.valueOf(setting.getLanguage()));
                    break;
                case agentCode:
                    editDialog.SetEditTextValue(setting.getAgentCode());
                    break;
            }

            editDialog.show();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_setting_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Always returns true, so this fragment reports every menu item as handled, including ids it
     * does not match.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                SaveSetting();
                break;
            case R.id.action_reset:
                ResetDatabase();
                break;
            case R.id.action_file:
                CreateSettingFile();
                break;
        }

        return true;
    }

    /**
     * Asks for confirmation first. On confirm, the JSON is written to preferences before
     * MainActivity.setting reloads from them, so the reload sees the new values, and recreate then
     * rebuilds the screens with them. On cancel, the user is sent back instead of staying on this
     * screen.
     */
    public void SaveSetting() {
        try {
            AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(getActivity()
                    , getString(R.string.warning)
                    , getString(R.string.save_setting)
                    , false
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PreferenceHelper.savePreference(getContext(), "setting", setting.ToJson());
                            MainActivity.setting.LoadSettings(getActivity());
                            Toast.makeText(getContext(), getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                            getActivity().recreate();
                        }
                    }
                    , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int p) {
                    // The cast and the fragmentCode field exist only on MainActivity, so the back
                    // navigation is skipped when this fragment is hosted by any other activity.
                    if (MainActivity.class == getActivity().getClass()) {
                        final MainActivity activity = (MainActivity) getActivity();
                        activity.fragmentCode = -1;//settings geldiyiniz üçün fragment code `-1` edirik ki, back pressed zamanı ana ekranda göstərsin!
                        activity.onBackPressed();
                    }
                }
            });
            dialog.show();
        } catch (Exception exc) {
            Toast.makeText(getContext(), exc.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one semicolon-separated line from the values currently displayed, not from setting,
     * so unsaved edits are exported too. For example, host "srv", port "8080", agent "A17" and
     * version 12 give "srv;8080;A17;mpls;12". A value that contains a semicolon would shift the
     * fields that follow it.
     */
    private void CreateSettingFile() {
        String ip = ipaddressTextView.getText().toString();
        String port = portTextView.getText().toString();
        String agentcode = agentCodeTextView.getText().toString();
        String app = "mpls";//TODO:must be settings!
        String version = String.valueOf(MainActivity.versionCode);

        String value = ip + ";" + port + ";" + agentcode + ";" + app + ";" + version;
        FileManager.createFile("/mplus_1/settings.txt", value, true);
    }

    /**
     * After confirmation, deletes all rows of 18 model tables in a fixed order. The settings and
     * license preferences are left untouched.
     */
    private void ResetDatabase() {
        AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(getActivity()
                , getString(R.string.warning)
                , getString(R.string.want_reset_db)
                , false
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                try {
                    // If any deleteAll throws, the deletes after it are skipped and the exception
                    // message is shown instead of the success toast, so the tables can be left
                    // partly cleared.
                    Campaign.deleteAll(Campaign.class);
                    Cash.deleteAll(Cash.class);
                    Client.deleteAll(Client.class);
                    ClientDebt.deleteAll(ClientDebt.class);
                    Comment.deleteAll(Comment.class);
                    Invoice.deleteAll(Invoice.class);
                    InvoiceLine.deleteAll(InvoiceLine.class);
                    MoveWareHouse.deleteAll(MoveWareHouse.class);
                    com.qualezo.msoft.mplussf.Models.Product.Package.deleteAll(com.qualezo.msoft.mplussf.Models.Product.Package.class);
                    PriceType.deleteAll(PriceType.class);
                    Product.deleteAll(Product.class);
                    ProductGroup.deleteAll(ProductGroup.class);
                    RefPayment.deleteAll(RefPayment.class);
                    SaleCase.deleteAll(SaleCase.class);
                    WareHouses.deleteAll(WareHouses.class);
                    Questions.deleteAll(Questions.class);
                    QuestionAnswer.deleteAll(QuestionAnswer.class);
                    QuestionVariant.deleteAll(QuestionVariant.class);
                    Toast.makeText(getContext(), getString(R.string.success_reset), Toast.LENGTH_SHORT).show();
                } catch (Exception exc) {
                    Toast.makeText(getContext(), exc.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // These calls run whether or not the deletes succeeded, so the activity always
                // rebuilds and reloads from whatever data remains.
                dialog.dismiss();
                getActivity().recreate();
            }
        });
        dialog.show();
    }

    /**
     * Selects which Setting field AddDialog reads into the editor and writes back on confirm.
     */
    public enum settingType {
        password, address, port, sysPassword, language, agentCode;
    }

}
