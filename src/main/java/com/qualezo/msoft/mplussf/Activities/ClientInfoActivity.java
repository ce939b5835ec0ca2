/*
 * Shows one stored client's details and offers actions for that client: read, send and map a
 * location, and open the statement screen. The client is looked up by the clientId extra, and its
 * balance comes from ClientRepository. initiliaze binds the views and creates the repository, and
 * loadData then reads them. The clientDebt that loadData computes is the value the statement
 * screen receives. One LocationUtil holds the latitude and longitude strings that the get, send
 * and map buttons share.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.API.MainService;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.LocationUtil;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Base.Response;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Client.ClientCoordinate;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;

public class ClientInfoActivity extends BaseActivity implements IActivity {

    private Client client;
    private long clientId;

    private TextView nameTextView;
    private TextView codeTextView;
    private TextView discountTextView;
    private TextView debtTextView;
    private TextView phoneTextView;
    private TextView addressTextView;
    private TextView locationTextView;
    private TextView riskLimitTextView;
    private TextView coordinateTextView;
    private Button sendCoordinateBtn;
    private Button getCoordinateBtn;
    private Button showMapBtn;
    private TextView descriptionTextView;
    private Button extraButton;
    private EditText coordinateEditText;

    private ClientRepository clientRepository;
    /**
     * Balance from ClientRepository.getClientLocBalance; shown in debtTextView and passed as a
     * float to ClientExtraActivity.
     */
    private float clientDebt;

    View.OnClickListener sendCoordinateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final ProgressDialog progressDialog =
                    ProgressDialog.show(ClientInfoActivity.this,
                            getString(R.string.downloading),
                            getString(R.string.system_data_downloading),
                            true);
            progressDialog.setCancelable(false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the worker thread. If either coordinate is empty, the dialog just
                    // closes with no message and nothing is sent.
                    if (!locationUtil.latitude.equals("") && !locationUtil.longitude.equals("")) {

                        // Combines the agent code from MainActivity.setting, this client's code
                        // and the coordinates last stored in locationUtil.
                        ClientCoordinate clientCoordinate = new ClientCoordinate(
                                MainActivity.setting.getAgentCode(),
                                client.getCode(),
                                locationUtil.latitude,
                                locationUtil.longitude);

                        // The progress dialog is also handed to sendCoordinate and dismissed here
                        // once it returns. Only a succeeded response shows a message; a failed one
                        // shows nothing here.
                        Response response = MainService.sendCoordinate(ClientInfoActivity.this, clientCoordinate, progressDialog);
                        progressDialog.dismiss();
                        if (response.isSucceed()) {
                            DialogHelper.showMessageWithButtonAsync(ClientInfoActivity.this, getString(R.string.warning),
                                    getString(R.string.success_send));

                        }
                    } else {
                        progressDialog.dismiss();
                    }

                }
            });
            thread.start();


        }


    };

    /**
     * One instance is shared by the three location listeners. It is created with the activity,
     * before onCreate, so it exists before any click.
     */
    LocationUtil locationUtil = new LocationUtil();

    View.OnClickListener showMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!locationUtil.latitude.equals("") && !locationUtil.longitude.equals("")) {
                // The map receives the coordinates as one "latitude,longitude" string and opens
                // only when both are present.
                Utils.showLocationOnGoogleMap(ClientInfoActivity.this, locationUtil.latitude + "," + locationUtil.longitude);
            }
        }
    };

    @Override
    public void initiliaze() {
        clientRepository = new ClientRepository();
        extraButton = findViewById(R.id.client_info_extraBtn);
        nameTextView = (TextView) findViewById(R.id.client_info_name_textView);
        codeTextView = (TextView) findViewById(R.id.client_info_code_textView);
        discountTextView = (TextView) findViewById(R.id.client_info_discount_textView);
        debtTextView = (TextView) findViewById(R.id.client_info_debt_textView);
        phoneTextView = (TextView) findViewById(R.id.client_info_phoneNumber_textView);
        addressTextView = (TextView) findViewById(R.id.client_info_address_textView);
        locationTextView = findViewById(R.id.client_info_location_textVieü);
        riskLimitTextView = findViewById(R.id.client_info_risk_limit_textView);
        sendCoordinateBtn = findViewById(R.id.client_info_sendCoordinateBtn);
        getCoordinateBtn = findViewById(R.id.client_info_getCoordinateBtn);
        showMapBtn = findViewById(R.id.client_info_showMapBtn);
        coordinateEditText = findViewById(R.id.client_info_coordinateEditText);
        descriptionTextView = (TextView) findViewById(R.id.client_info_description_textView);

        // The other buttons are wired here, but the extra button is wired in onCreate after
        // loadData has decided whether it stays enabled.
        sendCoordinateBtn.setOnClickListener(sendCoordinateListener);
        getCoordinateBtn.setOnClickListener(getCoordinateListener);
        showMapBtn.setOnClickListener(showMapListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_info);
        initiliaze();
        loadData();

        // The button is disabled when no client was found, so client is non-null whenever this
        // handler runs.
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent extraIntent = new Intent(ClientInfoActivity.this, ClientExtraActivity.class);
                extraIntent.putExtra("clientCode", client.getCode());
                extraIntent.putExtra("clientName", client.getName());
                // Must stay a float, because ClientExtraActivity reads it with getFloat.
                extraIntent.putExtra("clientLocBalance", clientDebt);
                startActivity(extraIntent);
            }
        });


    }


    private void loadData() {
        // The launching intent must carry extras; without a clientId entry getLong returns 0.
        clientId = getIntent().getExtras().getLong("clientId");

        // findById may return null, which the else branch below handles by disabling buttons.
        client = clientRepository.findById(clientId);

        if (client != null) {
            nameTextView.setText(client.getName());
            codeTextView.setText(client.getCode());
            discountTextView.setText(String.valueOf(client.getDiscount()) + " %");
            phoneTextView.setText(client.getPhoneNumber());
            addressTextView.setText(client.getAdress());
            locationTextView.setText(client.getLocation());
            riskLimitTextView.setText(String.valueOf(client.getRiskLimit()));
            descriptionTextView.setText(client.getDescription());

            // load debt
            clientDebt = clientRepository.getClientLocBalance(this, client.getLocBalance(), clientId);
            debtTextView.setText(String.valueOf(clientDebt));
        } else {
            // With no client there is no statement to open and no code to send coordinates for.
            extraButton.setEnabled(false);
            sendCoordinateBtn.setEnabled(false);
        }
    }


    View.OnClickListener getCoordinateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Configuration decides whether this user may read the client's location; without it
            // only a warning is shown.
            if(Configuration.Factory(getApplicationContext()).isAllowGetClientLocation()){

                // getLocation is started only while locationUtil reports isStopped, so taps during
                // a running request start nothing new. The coordinate edit text is passed along
                // with it.
                if (locationUtil.isStopped)
                    locationUtil.getLocation(ClientInfoActivity.this, coordinateEditText, null, true);
            }
            else{
                DialogHelper.showMessageWithButtonAsync(ClientInfoActivity.this, getString(R.string.warning),
                        getString(R.string.not_permission));
            }
        }
    };
}
