/*
 * Handles entering a new cash record or editing a stored one. initiliaze loads the comment,
 * payment and cash-card lists and binds the views. loadData then either restores a stored Cash,
 * when the intent carries isEdit, or preselects the first cash card. Pickers and the client screen
 * write each choice into both a field and its label. The save menu item runs saveCash, which
 * validates, may ask for a campaign comment, then hands off to saveNextPart, which checks the
 * location rules and writes the Cash. isSaved blocks any further save once one write has happened.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.CampaignManager;
import com.qualezo.msoft.mplussf.Managers.Converter;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.GpsTracker;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Managers.ValidationManager;
import com.qualezo.msoft.mplussf.Models.Campaign;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Cash.CashCard;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Comment;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.RefPayment;
import com.qualezo.msoft.mplussf.Models.SpinnerItem;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;
import com.qualezo.msoft.mplussf.Repositories.CommentRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The activity's fields carry the chosen values between the pickers, validation and save, so the
 * labels and fields must be kept in step.
 */
public class CashActivity extends AppCompatActivity implements IActivity {
    private EditText amountTextView, descriptionEditText;
    private TextView clientTextView, cashTextView, commentTextView, cashLocationTextView, paymentTextView;
    private ImageView cashLocationImageView;
    /**
     * isEdit comes from the intent extra and makes saveNextPart keep the loaded guid and mark the
     * record Edited. isSaved turns true just before a write, after which saveCash does nothing.
     */
    private boolean isEdit = false, isSaved;
    /**
     * clientId stays -1 until a client is chosen, and isValidCash needs it above zero. cashId is
     * -1 for a new record and is passed to the Cash constructor either way.
     */
    private long clientId = -1, cashId = -1, oldClient;
    private float oldAmount;
    /**
     * An empty location means no GPS fix yet. isAviableLocation treats it as missing whenever the
     * configuration requires GPS for cash.
     */
    private String guid, clientCode, cashCard, comment1, comment2, location = "";
    private List<CashCard> cashCards;
    private List<Comment> comments;
    private List<RefPayment> payments;
    /**
     * Only a loaded Cash changes status. saveCash refuses to save when Utils.isReadOnlyStatus
     * accepts it.
     */
    private Constants.Statuses status = Constants.Statuses.New;

    private CommentRepository commentRepository;
    private ClientRepository clientRepository;
    private Activity _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        // initiliaze must run before loadData, because loadData reads cashCards, the repositories
        // and the views it assigns.
        initiliaze();
        loadData();
    }

    /**
     * Only FromSystem and Readonly lock the pickers. The description field is not touched here,
     * and other statuses leave every control as it is.
     */
    private void updateEnableControlsByStatus(Constants.Statuses status) {
        if (status == Constants.Statuses.FromSystem || status == Constants.Statuses.Readonly) {
            amountTextView.setEnabled(false);
            clientTextView.setEnabled(false);
            cashTextView.setEnabled(false);
            commentTextView.setEnabled(false);
            paymentTextView.setEnabled(false);
            cashLocationTextView.setEnabled(false);
        }
    }

    /**
     * Fills both clientId and clientCode, which isValidCash needs together, and shows the client's
     * name.
     */
    private void setClientData(long _clientId) {
        Client client = clientRepository.findById(_clientId);
        clientId = _clientId;
        clientCode = client.getCode();
        clientTextView.setText(client.getName());
    }

    /**
     * Copying the stored values into both fields and labels lets a resave without any picker
     * change write the same values back. The guid kept here is reused by saveNextPart instead of a
     * new UUID.
     */
    private void setOtherData(Cash cash) {
        cashCard = cash.getCashCard();
        cashTextView.setText(cashCard);
        comment2 = cash.getComment2();
        paymentTextView.setText(comment2);
        comment1 = cash.getComment1();
        commentTextView.setText(comment1);
        amountTextView.setText(String.valueOf(cash.getAmount()));
        descriptionEditText.setText(cash.getDescription());
        guid = cash.getGuid();
        status = cash.getStatus();
        updateEnableControlsByStatus(status);
    }

    /**
     * With an empty card list, cashCard stays unset, and isValidCash then flags the card label.
     */
    private void setCashCardData() {
        if (cashCards.size() > 0) {
            cashCard = cashCards.get(0).getCode();
            cashTextView.setText(cashCard);
        }
    }

    private void loadData() {
        Bundle _bundle = getIntent().getExtras();
        // Without any extras, neither an edit nor the default card is loaded.
        if (_bundle != null) {
            isEdit = _bundle.getBoolean("isEdit", false);
            if (isEdit) {
                cashId = _bundle.getLong("cashId", -1);
                Cash cash = Cash.findById(Cash.class, cashId);
                setClientData(cash.getClientId());
                setOtherData(cash);
            } else {
                setCashCardData();
            }
        }
    }


    /**
     * Checks run in order: amount (not empty, above zero), then cash card, then client, then the campaign comment rule.
     * The first missing field stops the later checks. Only when every step passes and
     * checkComments returns "" is the result true.
     */
    public boolean isValidCash() {
        // Only the innermost success branch sets this, so any failed check returns false.
        boolean isValid = false;

        if (ValidationManager.IsEmptyOrNull(amountTextView.getText().toString())) {
            amountTextView.setError(getString(R.string.cannot_empty));
        } else {
            // The amount text is parsed as a float. For example, "0" sets the zero-amount error
            // and returns at once, while "12.5" clears the error.
            if (Float.parseFloat(amountTextView.getText().toString()) > 0) {
                amountTextView.setError(null);
            } else {
                amountTextView.setError(getString(R.string.cannot_zero_amount));
                return false;
            }
            if (ValidationManager.IsEmptyOrNull(cashCard)) {
                cashTextView.setError(getString(R.string.cannot_empty));
            } else {
                cashTextView.setError(null);
                // A client counts as chosen only when the id is above zero and a code was also
                // found.
                if (clientId > 0 && !ValidationManager.IsEmptyOrNull(clientCode)) {
                    clientTextView.setError(null);
                    String message = checkComments();
                    // A non-empty message from a matching campaign is shown, and the save stops
                    // there.
                    if (!message.equals("")) {
                        DialogHelper.showMessageWithButton(this, getString(R.string.warning), message);
                    } else {
                        isValid = true;
                    }
                } else {
                    clientTextView.setError(getString(R.string.select_client));
                }

            }

        }
        return isValid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_save:

                saveCash();
                break;
        }

        return true;
    }

    /**
     * Kept as a field rather than a local, because the click listener is built before the array is
     * assigned and reads it by the clicked index later.
     */
    String[] saveCashDataSource = new String[]{};

    public void saveCash() {
        if (!isSaved) {
            if (!Utils.isReadOnlyStatus(status)) {
                // A one-element array, so the anonymous listener can read the status. It always
                // holds New, and saveNextPart switches to Edited for edits.
                final Constants.Statuses[] cashStatus = {Constants.Statuses.New};
                if (isValidCash()) {
                    DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            commentTextView.setText(saveCashDataSource[which]);
                            comment1 = saveCashDataSource[which];
                            saveNextPart(cashStatus[0]);
                        }
                    };
                    // When choices come back, saving goes on only from the listener, which first
                    // stores the picked text as comment1. An empty array means saving continues
                    // right away.
                    saveCashDataSource = CampaignManager.checkSaveCampaign(this, selectListener, Constants.Modules.Cash);
                    if (saveCashDataSource.length == 0) {
                        saveNextPart(cashStatus[0]);
                    }
                }
            } else {
                DialogHelper.showMessageWithButton(this, getString(R.string.warning), getString(R.string.cannot_update_invoice));
            }
        }
    }

    private void saveNextPart(Constants.Statuses cashStatus) {
        // If the location check fails, isSaved stays false, so the user can fix the location and
        // save again.
        if (isAviableLocation()) {
            float amount = Float.parseFloat(amountTextView.getText().toString());
            Date date = new Date();
            isSaved = true;
            if (isEdit) {
                cashStatus = Constants.Statuses.Edited;
            } else {
                // A new record gets a fresh random UUID, while an edit keeps the guid from
                // setOtherData.
                guid = UUID.randomUUID().toString();
            }
            // comment2 carries the payment choice and comment1 the comment choice, matching the
            // labels they were read from.
            Cash cash = new Cash(cashId, guid, amount, clientId, 0, false, comment2, comment1, cashCard, date, null, descriptionEditText.getText().toString(), cashStatus, clientCode);
            cash.save();
            InvoiceManager.checkAutoRefresh(this);
        } else {
            DialogHelper.showMessage(this, getString(R.string.warning), getString(R.string.not_found_location));
        }
    }

    /**
     * There are three cases. GPS not required gives true. GPS required with no fix gives false.
     * With the distance check on, the result is true only when GetDistanceBetweenLocations gives
     * at most 100, so a distance of 150 shows the distance warning and returns false.
     */
    public boolean isAviableLocation() {
        boolean isAviable = false;
        Configuration configuration = Configuration.Factory(getApplicationContext());
        if (configuration.getIsAviableUsingGpsByModules().isOnCash()) {
            if (!location.equals("")) {
                if (configuration.getIsAviableCheckGpsByModules().isOnCash()) {
                    float distance = Client.GetDistanceBetweenLocations(clientId, location);
                    if (distance > 100) {
                        DialogHelper.showMessage(this, getString(R.string.warning), getString(R.string.distance_not_equal));
                    } else
                        isAviable = true;
                } else
                    isAviable = true;
            }
        } else
            isAviable = true;
        return isAviable;
    }

    /**
     * The chosen client comes back through onActivityResult under Tags.CLIENT_ACTIVITY_TAG.
     */
    public void OnClickClientTextView(View view) {
        Intent _intent = new Intent(this, ClientActivity.class);
        _intent.putExtra("module", Constants.Modules.Cash);
        startActivityForResult(_intent, Tags.CLIENT_ACTIVITY_TAG);
    }

    public void OnClickCashCardTextView(View view) {
        final List<SpinnerItem> spinnerItems = new ArrayList<>();
        spinnerItems.addAll(Converter.cashCardToSpinnerItem(cashCards));
        // The combo dialog gets the activity as _context, plus the application context.
        final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(_context, getApplicationContext(), spinnerItems, false, Constants.Modules.Cash);
        dialog.show();
        // On any dismissal, the dialog's response data replaces cashCard and its label.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface _dialog) {
                cashCard = dialog.getResponseData();
                cashTextView.setText(cashCard);
            }
        });
    }

    /**
     * If the module has no comments, a tap does nothing.
     */
    public void OnClickCommentTextView(View view) {
        if (comments != null && comments.size() > 0) {
            final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(_context, getApplicationContext(), Converter.commentToSpinnerItem(comments), false, Constants.Modules.Cash);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface _dialog) {
                    comment1 = dialog.getResponseData();
                    commentTextView.setText(comment1);
                }
            });
        }
    }

    /**
     * Polling starts only when the tracker can get a location and its currentTime is 0. A worker
     * thread ticks once a second up to gpsTracker.maxTime. Each tick runs on the UI thread and,
     * once the accuracy is non-zero and under 100, writes the location.
     */
    public void OnClickCashLocationControl(View view) {
        final TextView textView = (TextView) findViewById(R.id.cash_location_textView);
        final GpsTracker gpsTracker = new GpsTracker(getApplicationContext());
        boolean checkGPS = gpsTracker.canGetLocation();
        boolean gpstime = gpsTracker.currentTime == 0;
        if (gpstime & checkGPS) {
            Thread t = new Thread() {
                public void run() {
                    // The loop does not stop after the first good fix, so later ticks can
                    // overwrite location with newer readings.
                    for (int i = 0; i < gpsTracker.maxTime; i++) {
                        try {
                            // An interrupted sleep is ignored, and that tick proceeds straight
                            // away.
                            sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // currentTime and location are changed only on the UI thread, so
                                // the worker thread never writes them itself.
                                gpsTracker.currentTime++;
                                boolean isAccurate = gpsTracker.accuracy < 100;
                                boolean hasAccuracy = gpsTracker.accuracy != 0;
                                if (isAccurate & hasAccuracy) {
                                    // This code is already on the UI thread, where runOnUiThread
                                    // runs the action immediately.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Decimal commas are turned into dots so a locale that
                                            // writes "49,86" cannot clash with the comma between
                                            // latitude and longitude.
                                            location = gpsTracker.getFormattedparam(gpsTracker.latitude).replace(",", ".") + "," + gpsTracker.getFormattedparam(gpsTracker.longitude).replace(",", ".");
                                            textView.setText(location);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            };
            t.start();
        }
    }

    public void OnClickPaymentTextView(View view) {
        // The gate counts the stored RefPayment rows, but the dialog lists the payments captured
        // when the screen started.
        if (RefPayment.count(RefPayment.class) > 0) {
            final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(_context, getApplicationContext(), Converter.paymentToSpinnerItem(payments), false, Constants.Modules.Cash);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface _dialog) {
                    comment2 = dialog.getResponseData();
                    paymentTextView.setText(comment2);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Tags.CLIENT_ACTIVITY_TAG: {
                // Returning from the client screen without a result gives null data, and the
                // current client is kept.
                if (data == null) break;
                // clientId changes before the lookup. If no client is found, clientCode and the
                // label keep their earlier values.
                clientId = data.getExtras().getLong("clientId");
                Client client = Client.findById(Client.class, clientId);
                if (client != null) {
                    clientCode = client.getCode();
                    clientTextView.setText(client.getName());
                    // Choosing a client resets the comment to the first comment for the module.
                    selectDefaultComment();
                }
                break;
            }
        }
    }

    private void selectDefaultComment() {
        if (comments.size() > 0) {
            comment1 = comments.get(0).getName();
            commentTextView.setText(comment1);
        }
    }

    @Override
    public void initiliaze() {
        _context = this;
        isSaved = false;
        cashLocationTextView = (TextView) findViewById(R.id.cash_location_textView);
        cashLocationImageView = (ImageView) findViewById(R.id.cash_location_imageView);
        clientTextView = (TextView) findViewById(R.id.client_textView);
        cashTextView = (TextView) findViewById(R.id.cash_textView);
        commentTextView = (TextView) findViewById(R.id.comment_textView);
        paymentTextView = (TextView) findViewById(R.id.payment_textView);
        descriptionEditText = (EditText) findViewById(R.id.description_editText);
        amountTextView = (EditText) findViewById(R.id.amount_editText);
        commentRepository = new CommentRepository();
        clientRepository = new ClientRepository();
        // These lists are loaded once per screen, so store changes made later are not seen here.
        comments = commentRepository.getCommentsByModule(Constants.Modules.Cash);
        payments = RefPayment.listAll(RefPayment.class);
        cashCards = CashCard.GetCashCards(this);
    }

    private String checkComments() {
        // Selects campaigns of type save_comment_cash whose Text1 equals the payment label, the
        // comment label, or is empty, so an empty Text1 applies to every choice. Only the first
        // row is used: its Code is the length rule and its Text2 is the message.
        List<Campaign> allCampaigns = Campaign.find(Campaign.class, " TYPE in ('" + "save_comment_cash" + "') AND (Text1=? or Text1=? or Text1='' )", paymentTextView.getText().toString(), commentTextView.getText().toString());
        if (allCampaigns.size() > 0) {
            Campaign campaign = allCampaigns.get(0);
            String format = campaign.getCode();
            String description = descriptionEditText.getText().toString();
            // An empty Code means the description only has to be non-empty.
            if (!format.equals("")) {
                boolean result = checkMinimumCommentLenght(format, description);
                if (!result) {
                    return allCampaigns.get(0).getText2();
                }
            } else {
                if (descriptionEditText.getText().toString().equals("")) {
                    return allCampaigns.get(0).getText2();
                }
            }
        }
        return "";
    }

    /**
     * The format is split at ":". For example, "num:5" needs a description that parses as a long
     * and has at least 5 characters: "12345" passes, "1234" fails on length, and "12a45" fails
     * through the exception. "str:3" needs only 3 characters. Formats matching neither word pass.
     */
    private boolean checkMinimumCommentLenght(String format, String description) {
        boolean result = true;
        try {
            if (format.toLowerCase().contains("num")) {
                // The text after the first colon is the minimum length. A format with no colon or
                // a non-integer part throws, and the catch turns that into false.
                int len = Integer.parseInt(format.split(":")[1]);
                // throws when the description is not numeric
                Long.parseLong(description);
                // Length counts every character, so "-1234" meets a minimum of 5.
                if (description.length() < len) {
                    result = false;
                }
            } else if (format.toLowerCase().contains("str")) {
                int len = Integer.parseInt(format.split(":")[1]);
                if (description.length() < len) {
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
