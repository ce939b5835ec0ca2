/*
 * Collects the details of a new client in a form and hands them back to the calling activity as a
 * result Intent. onCreate binds the views and gives each MultiSpinner its list, then loadData
 * fills the district, cooler and object type lists from comma-separated string preferences and
 * fills the route day list with the numbers 1 to 7. Choosing the save menu item runs
 * SaveClientData, which reads every field. If no text value is empty, it returns them all under
 * result code Tags.NEW_CLIENT_ACTIVITY and closes; otherwise it shows a warning and keeps the form
 * open.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.MultiSpinner;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.R;

import java.util.ArrayList;
import java.util.List;

public class NewClientActivity extends AppCompatActivity {

    private MultiSpinner districtMultiSpinner;
    private MultiSpinner routeDayMultiSpinner;
    private MultiSpinner objectTypeMultiSpinner;
    private MultiSpinner coolerMultiSpinner;

    private CheckBox barcodeReaderCheckBox;
    private CheckBox selfServiceCheckBox;

    private EditText areaEditText;
    private EditText voenEditText;
    private EditText voenNameEditText;
    private EditText nameEditText;
    private EditText objectNameEditText;
    private EditText employeeCountEditText;
    private EditText cashCountEditText;
    private EditText addressEditText;
    private EditText noteEditText;
    private EditText phoneEditText;

    /**
     * Item lists shown by the four MultiSpinners; the spinners are given these exact instances in
     * initiliaze, and loadData adds the items to them afterwards.
     */
    private List<String> districts;
    private List<String> coolerTypes;
    private List<String> objectTypes;
    private List<String> routeDays;

    /**
     * Comma-separated strings read from the preferences in loadData; initiliaze also hands them to
     * setItems as each spinner's second argument.
     */
    private String districtData;
    private String objectTypeData;
    private String coolerTypeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_client);

        // initiliaze runs before loadData, so each spinner receives its list while the list is
        // still empty; loadData then adds to those same list objects.
        initiliaze();
        loadData();
    }

    /**
     * Initialize view items
     */
    private void initiliaze() {


        // The lists are created here because setItems below needs the instances, and loadData adds
        // to them without creating them itself.
        districts = new ArrayList<>();
        coolerTypes = new ArrayList<>();
        objectTypes = new ArrayList<>();
        routeDays=new ArrayList<>();

        districtMultiSpinner = (MultiSpinner) findViewById(R.id.new_client_disctrict_editText);
        objectTypeMultiSpinner = (MultiSpinner) findViewById(R.id.new_client_object_type_multiSpinner);
        routeDayMultiSpinner = (MultiSpinner) findViewById(R.id.new_client_route_days_multiSpinner);
        coolerMultiSpinner = (MultiSpinner) findViewById(R.id.new_client_cooler_type_multiSpinner);

        barcodeReaderCheckBox = (CheckBox) findViewById(R.id.new_client_barcode_reader_editText);
        selfServiceCheckBox = (CheckBox) findViewById(R.id.new_client_self_service_editText);

        voenEditText = (EditText) findViewById(R.id.new_client_voen_editText);
        voenNameEditText = (EditText) findViewById(R.id.new_client_voen_name_editText);
        nameEditText = (EditText) findViewById(R.id.new_client_name_editText);

        phoneEditText=(EditText)findViewById(R.id.new_client_phone_editText);

        objectNameEditText = (EditText) findViewById(R.id.new_client_object_name_editText);
        areaEditText = (EditText) findViewById(R.id.new_client_area_editText);
        cashCountEditText = (EditText) findViewById(R.id.new_client_cash_count_editText);
        employeeCountEditText = (EditText) findViewById(R.id.new_client_employee_count_editText);
        addressEditText = (EditText) findViewById(R.id.new_client_address_editText);
        noteEditText = (EditText) findViewById(R.id.new_client_note_editText);

        // The listener does nothing when the selection changes; the chosen items are read only in
        // SaveClientData through getSelectedItem.
        districtMultiSpinner.setItems(districts, districtData, new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {

            }
        });

        objectTypeMultiSpinner.setItems(objectTypes, objectTypeData, new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {

            }
        });

        coolerMultiSpinner.setItems(coolerTypes, coolerTypeData, new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {

            }
        });

        // Route days get the literal "1,2,3,4,5,6,7" as the second argument, matching the seven
        // day numbers that loadData puts in routeDays.
        routeDayMultiSpinner.setItems(routeDays, "1,2,3,4,5,6,7", new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {

            }
        });
    }

    /**
     * Load data
     */
    private void loadData() {

        // Each preference is read with an empty-string default under its own key.
        coolerTypeData = PreferenceHelper.getStringPreference(this, "coolerTypes", "");
        districtData = PreferenceHelper.getStringPreference(this, "districts", "");
        objectTypeData = PreferenceHelper.getStringPreference(this, "objectTypes", "");

        // String.split drops trailing empty strings, so "a,b," gives two items, while an empty
        // preference still gives a one-element array holding an empty string, which becomes a
        // single blank item in the list.
        String[] districtArray = districtData.split(",");
        String[] coolerArray =coolerTypeData.split(",");
        String[] objectTypeArray=objectTypeData.split(",");

        for (int i = 0; i < districtArray.length; i++) {
            districts.add(districtArray[i]);
        }

        for(int i=0;i<coolerArray.length;i++){
            coolerTypes.add(coolerArray[i]);
        }

        for(int i=0;i<objectTypeArray.length;i++){
            objectTypes.add(objectTypeArray[i]);
        }

        // Adds the seven strings "1" through "7" in order; i stops before 8.
        for(int i=1;i<8;i++){
            routeDays.add(String.valueOf(i));
        }




    }



    /**
     * Create activity menu items
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.activity_menu into the options menu, and the superclass call supplies
        // the boolean result.
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Check for response from activity menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The save case has no break and falls into default, which only breaks, so every item,
            // saved or not, still goes on to the superclass handler.
            case R.id.action_save:
                SaveClientData();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Save new client data and send results to activity
     */
    public void SaveClientData() {

        // Spinner selections and text fields are all read as strings first, so that one check can
        // cover them together.
        String selectedObjectTypes = objectTypeMultiSpinner.getSelectedItem().toString();
        String selectedDistrictTypes = districtMultiSpinner.getSelectedItem().toString();
        String selectedCoolerTypes = coolerMultiSpinner.getSelectedItem().toString();
        String selectedRouteDays=routeDayMultiSpinner.getSelectedItem().toString();

        String voen = voenEditText.getText().toString();
        String voenName = voenNameEditText.getText().toString();
        String name = nameEditText.getText().toString();
        String phone=phoneEditText.getText().toString();
        String objectName = objectNameEditText.getText().toString();
        String area = areaEditText.getText().toString();
        String cashCount = cashCountEditText.getText().toString();
        String employeeCount = employeeCountEditText.getText().toString();
        String address = addressEditText.getText().toString();
        String note = noteEditText.getText().toString();

        // All fourteen text values, the four spinner selections and the ten text fields, must be
        // non-empty; the two checkboxes take no part in the check, since their boolean state is
        // always sent as it is.
        if (!Utils.stringIsNullOrEmpty(selectedCoolerTypes) &&
                !Utils.stringIsNullOrEmpty(selectedDistrictTypes) &&
                !Utils.stringIsNullOrEmpty(selectedObjectTypes) &&
                !Utils.stringIsNullOrEmpty(selectedRouteDays) &&
                !Utils.stringIsNullOrEmpty(voen) &&
                !Utils.stringIsNullOrEmpty(voenName) &&
                !Utils.stringIsNullOrEmpty(name) &&
                !Utils.stringIsNullOrEmpty(phone) &&
                !Utils.stringIsNullOrEmpty(objectName) &&
                !Utils.stringIsNullOrEmpty(area) &&
                !Utils.stringIsNullOrEmpty(cashCount) &&
                !Utils.stringIsNullOrEmpty(employeeCount) &&
                !Utils.stringIsNullOrEmpty(address) &&
                !Utils.stringIsNullOrEmpty(note)) {

            // The Intent has no target; it only carries the values back to the activity that
            // started this one for a result, each under its own newClient key, with the checkboxes
            // as booleans and the rest as strings.
            Intent intent = new Intent();
            intent.putExtra("newClientVoen", voen);
            intent.putExtra("newClientVoenName", voenName);
            intent.putExtra("newClientPhoneNumber", phone);
            intent.putExtra("newClientName", name);
            intent.putExtra("newClientObject", objectName);
            intent.putExtra("newClientDistricts", selectedDistrictTypes);
            intent.putExtra("newClientArea", area);
            intent.putExtra("newClientCashCount", cashCount);
            intent.putExtra("newClientEmployeeCount", employeeCount);
            intent.putExtra("newClientBarcodeReader", barcodeReaderCheckBox.isChecked());
            intent.putExtra("newClientSelfService", selfServiceCheckBox.isChecked());
            intent.putExtra("newClientObjecTypes", selectedObjectTypes);
            intent.putExtra("newClientRouteDays",selectedRouteDays);
            intent.putExtra("newClientCoolerTypes", selectedCoolerTypes);
            intent.putExtra("newClientNote", note);
            intent.putExtra("newClientAddress", address);

            // The result code is Tags.NEW_CLIENT_ACTIVITY rather than RESULT_OK, so the caller has
            // to compare resultCode against that tag to pick up these extras.
            setResult(Tags.NEW_CLIENT_ACTIVITY, intent);

            // finish closes the form and delivers the result set just above to the caller.
            finish();
        } else {
            // When any value is empty, no result is set; the form stays open with its input kept,
            // and a warning dialog tells the user the fields cannot be empty.
            DialogHelper.showMessageWithButton(this, this.getString(R.string.warning), this.getString(R.string.cannot_empty));

        }
    }
}
