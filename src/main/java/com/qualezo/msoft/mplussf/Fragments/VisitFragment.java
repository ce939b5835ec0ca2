/*
 * Records a client visit as an invoice of type "0" (IN) or "1" (OUT), built from a chosen client,
 * comment, location, description and scanned client barcodes. onCreateView sets up views and
 * state, loads the stored invoice when InvoiceActivity.isEdit is set, then captures a current date
 * and may start a location fetch. saveVisit runs a chain of checks, each of which stops with a
 * warning: read-only status, scanned barcodes, the in/out rule, field validity and GPS distance.
 * For a new OUT visit with CRM questions enabled, it walks through question dialogs whose confirm
 * callbacks call the next step, collecting answers in questionAnswerItemList until saving the
 * answers and the invoice closes the activity. The static fields isEdit, invoiceId and modules of
 * InvoiceActivity steer most branches.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualezo.msoft.mplussf.API.DateService;
import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Dialogs.GroupQuestionDialog;
import com.qualezo.msoft.mplussf.Dialogs.OpenQuestionDialog;
import com.qualezo.msoft.mplussf.Dialogs.PhotoQuestionDialog;
import com.qualezo.msoft.mplussf.Dialogs.VariantQuestionDialog;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.Managers.BarcodeManager;
import com.qualezo.msoft.mplussf.Managers.Converter;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.ImageUtil;
import com.qualezo.msoft.mplussf.Managers.LocationUtil;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.TimeZoneHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Managers.ValidationManager;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Comment;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Config.Setting;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswer;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswerItemModel;
import com.qualezo.msoft.mplussf.Models.Question.QuestionType;
import com.qualezo.msoft.mplussf.Models.Question.QuestionVariant;
import com.qualezo.msoft.mplussf.Models.Question.Questions;
import com.qualezo.msoft.mplussf.Models.SpinnerItem;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;
import com.qualezo.msoft.mplussf.Repositories.CommentRepository;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Implements the IFragment callbacks Initiliaze and refreshData, which onCreateView calls in that
 * order.
 */
public class VisitFragment extends Fragment implements IFragment {

    private CommentRepository commentRepository;
    private InvoiceRepository invoiceRepository;
    private ClientRepository clientRepository;
    private EditText descriptionEdit;
    private TextView locationTextView;
    private TextView barcodesTextView;
    private ImageView barcodeImageView;
    private TextView commentTextView;
    private TextView clientTextView;
    private TextView typeTextView;
    private Invoice invoice;
    private Client client;
    /**
     * Set either from the edited invoice or from the client picked in ClientActivity; IsValid
     * requires it to be above 0 together with a non-empty clientCode.
     */
    private long clientId;
    private String clientCode;
    /**
     * For a new visit saveVisit overwrites this; in edit mode refreshData loads the stored date.
     */
    private Date date = new Date();
    /**
     * type is "0" for IN and "1" for OUT, matching the values offered in getTypes; comment is one
     * of the loaded comment names.
     */
    private String comment, type = "0";
    /**
     * Comma-terminated list of accepted scans, for example scanning A1 then B2 gives "A1,B2,".
     */
    private String selectedBarcodes;
    /**
     * Id the invoice is saved under: InvoiceActivity.invoiceId when editing, otherwise a new id
     * from SugarManager.GetId.
     */
    private long currentId = 0;
    private String guid;
    private List<Comment> comments;
    private String clientBarcodes = "";
    private Configuration configuration;
    /**
     * Filled by getLocation through getCurrentDate and can be null when neither the server nor the
     * GPS gave a time.
     */
    private Date currentDate;
    private static final String IN = "IN", OUT = "OUT";
    private LocationUtil locationUtil;
    /**
     * Kept as a field so that onActivityResult can pass the camera bitmap to the dialog that asked
     * for it.
     */
    PhotoQuestionDialog photoQuestionDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Initiliaze must run before refreshData and getLocation, because both use the views,
        // repositories, configuration and locationUtil that it creates.
        View view = inflater.inflate(R.layout.fragment_visit, container, false);
        setHasOptionsMenu(true);
        Initiliaze(view);
        refreshData();
        getLocation(InvoiceActivity.isEdit);
        return view;
    }

    /**
     * Uses the server date only when the configuration asks for it and DateService reports success
     * in the pair's first value; otherwise returns the GPS time, which may still be null.
     */
    private Date getCurrentDate() {
        if (configuration.isReadDateFromServer()) {
            Pair<Boolean, Date> dateResult = DateService.getDateFromServer(getActivity());
            if (dateResult.first) return dateResult.second;
        }
        return locationUtil.currentDateTime;
    }

    /**
     * Checks run in this order: read-only status, barcodes, in/out rule, then IsValid and GPS. The
     * first check that fails shows its warning and nothing is saved.
     */
    public void saveVisit() {
        if (!Utils.isReadOnlyStatus(invoice.getStatus())) {
            if (checkScannedAllClientBarcodes()) {

                // Called before any of the dates below are read.
                TimeZoneHelper.changeTimeZone(getActivity());

                if (checkInOutControl()) {

                    currentId = InvoiceActivity.invoiceId;

                    if (!InvoiceActivity.isEdit) {
                        // Date priority: the GPS time, then currentDate (server or GPS time taken once
                        // when the view was created), then the device clock if both are null.
                        date = locationUtil.currentDateTime;
                        if (currentDate != null) date = currentDate;
                        if (date == null) date = new Date();
                        // Only new visits get a fresh guid; edits keep the guid that refreshData
                        // loaded.
                        guid = UUID.randomUUID().toString();
                        currentId = SugarManager.GetId(getContext(), "INVOICES");
                    }

                    // IsValid runs first, so the GPS check only runs once the location text and a
                    // client are known.
                    if (IsValid() && checkClientGpsData()) {
                        // In edit mode this deletes the stored row with the edit id once the visit
                        // is valid; insertVisit later saves under the same id, since currentId
                        // stays InvoiceActivity.invoiceId when editing.
                        RemoveOldVisit();
                        // Questions are asked only for new OUT visits and only when the
                        // configuration enables CRM questions in visits.
                        if (configuration.getUserCrmInVisit()
                                && type.equals("1")
                                && !InvoiceActivity.isEdit) {
                            // Any stored answer for this client code or with an empty client code
                            // skips all questions. For example, one earlier answer for client C1
                            // means a new OUT visit for C1 is saved straight away.
                            if (QuestionAnswer.count(QuestionAnswer.class, "CLIENT_CODE=? OR CLIENT_CODE=''", new String[]{clientCode}) == 0) {
                                // Group questions (TYPE=3) are left to askGroupQuestions.
                                Iterator<Questions> questionsIterator = Questions.find(Questions.class, "(CLIENT_CODE=? OR CLIENT_CODE='') AND TYPE<>3", clientCode).iterator();
                                // A new list for each run, so answers left from an earlier,
                                // unfinished run of dialogs are not saved.
                                questionAnswerItemList = new ArrayList<QuestionAnswerItemModel>();
                                // Starts the dialog chain. Saving happens later in a confirm
                                // callback, not before saveVisit returns.
                                askSimpleQuestion(questionsIterator);
                            } else {
                                insertVisitAndQuestions(true, false);
                            }
                        } else {
                            insertVisitAndQuestions(true, false);
                        }
                    }

                } else {
                    DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.write_in_type_visit_doc));
                }

            } else {
                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.all_barcodes_must_scanned));
            }
        } else {
            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.cannot_update_invoice));
        }
    }

    /**
     * Answers are stored before the invoice because insertVisit finishes the activity.
     */
    private void insertVisitAndQuestions(boolean insertVisit, boolean insertQuestion) {
        if (insertQuestion) {
            insertQuestions();
        }

        if (insertVisit) {
            insertVisit();
        }
    }

    private void insertVisit() {
        // Builds a new Invoice from the fragment state, with the location taken from the text view
        // and status New; in edit mode it takes the id of the row RemoveOldVisit deleted.
        invoice = new Invoice(currentId, Constants.InvoiceType.Standart, "", (short) 10, date, clientId,
                0F, 0F, 0F, 0F, (short) 0, guid, comment, type, date, "", "", locationTextView.getText().toString(),
                0F, "", selectedBarcodes, "", clientCode, descriptionEdit.getText().toString(), Constants.Statuses.New,
                false, false, false, "", false);
        invoice.save();
        // Closes the hosting screen, which ends the visit flow.
        getActivity().finish();
    }

    /**
     * Each collected answer gets its own id from SugarManager, a fresh guid and the current time;
     * the photo bytes are set only for photo answers.
     */
    private void insertQuestions() {
        for (QuestionAnswerItemModel item : questionAnswerItemList) {
            long id = SugarManager.GetId(getContext(), "QuestionAnswers");
            String guid = UUID.randomUUID().toString();
            QuestionAnswer answer = new QuestionAnswer(id, guid, item.getQuestionId(), item.getAnswer(), item.getVariantId(), new Date(), clientCode, Constants.Statuses.New, item.getPhoto());
            answer.save();
        }

    }

    /**
     * Filled by the dialog callbacks in the order questions are answered. It stays null until
     * saveVisit starts a question run.
     */
    List<QuestionAnswerItemModel> questionAnswerItemList;

    /**
     * When validatePass fails, a toast is shown and a new dialog opens for the same question with
     * the same iterator, so the chain does not move on until an answer is given.
     */
    private void showOpenQuestionDialog(final Questions question, final Iterator<Questions> questionsIterator) {
        final OpenQuestionDialog openQuestiondialog = new OpenQuestionDialog(getActivity());
        openQuestiondialog.setConfirmClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!openQuestiondialog.validatePass()) {
                    Toast.makeText(getActivity(), "Cavabsız keçə bilməzsiniz", Toast.LENGTH_LONG).show();
                    showOpenQuestionDialog(question, questionsIterator);
                } else {
                    String result = openQuestiondialog.getResult();
                    questionAnswerItemList.add(new QuestionAnswerItemModel(question.getQuestionId(), result, 0));
                    dialogInterface.dismiss();
                    askSimpleQuestion(questionsIterator);
                }
            }
        });
        openQuestiondialog.initiliaze();
        openQuestiondialog.setQuestion(question);
        openQuestiondialog.show();
    }

    private void showVarianQuestionDialog(final Questions question, final Iterator<Questions> questionsIterator) {
        // Variants are looked up by question id; a question with no variants is skipped without an
        // answer.
        List<QuestionVariant> variantList = QuestionVariant.find(QuestionVariant.class, "QUETION_ID=" + String.valueOf(question.getQuestionId()));
        if (variantList.size() == 0) {
            askSimpleQuestion(questionsIterator);
        } else {
            final VariantQuestionDialog variantQuestionDialog = new VariantQuestionDialog(getActivity());
            variantQuestionDialog.setConfirmClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // validateMultiChecked is checked first, then validatePass; either failure
                    // reopens this same question.
                    if (!variantQuestionDialog.validateMultiChecked()) {
                        Toast.makeText(getActivity(), "Yalnız bir variant seçilməlidir", Toast.LENGTH_LONG).show();
                        showVarianQuestionDialog(question, questionsIterator);
                    } else if (!variantQuestionDialog.validatePass()) {
                        Toast.makeText(getActivity(), "Cavabsız keçə bilməzsiniz", Toast.LENGTH_LONG).show();
                        showVarianQuestionDialog(question, questionsIterator);
                    } else {
                        List<QuestionVariant> result = variantQuestionDialog.getSelectedVariantList();
                        // One answer item per selected variant, with the variant text as the
                        // answer and its line number as variant id. Two selected variants give two
                        // items with the same question id.
                        for (QuestionVariant variant : result) {
                            questionAnswerItemList.add(new QuestionAnswerItemModel(question.getQuestionId(), variant.getVariant(), variant.getLineNumber()));
                        }
                        variantQuestionDialog.dismiss();
                        askSimpleQuestion(questionsIterator);
                    }

                }
            });
            variantQuestionDialog.setQuestion(question, variantList);
            variantQuestionDialog.initiliaze();
            variantQuestionDialog.show();
        }
    }

    /**
     * The dialog's result list is read by index in step with questionList, so answer j belongs to
     * question j.
     */
    private void showGroupQuestionDialog(final List<Questions> questionList, final Cursor cursor) {
        final GroupQuestionDialog dialog = new GroupQuestionDialog(getActivity());
        dialog.setConfirmClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                List<String> result = dialog.getResult();
                int j = 0;
                List<QuestionAnswerItemModel> groupAnswers = new ArrayList<QuestionAnswerItemModel>();
                for (Questions question : questionList) {
                    String answer = result.get(j);
                    // The first required question (isPass false) with an empty answer rejects the
                    // whole group. The answers gathered so far stay in the local groupAnswers, and
                    // the cursor is not advanced, so the reopened dialog shows the same group.
                    if (!question.isPass() && Utils.stringIsNullOrEmpty(answer)) {
                        Toast.makeText(getActivity(), "Cavabsız keçə bilməzsiniz", Toast.LENGTH_LONG).show();
                        showGroupQuestionDialog(questionList, cursor);
                        return;
                    } else {
                        groupAnswers.add(new QuestionAnswerItemModel(question.getQuestionId(), answer, 0));
                    }
                    j++;
                }
                questionAnswerItemList.addAll(groupAnswers);
                dialogInterface.dismiss();
                // Moves the cursor on to the next group, or saves when none are left.
                askGroupQuestions(cursor);
            }
        });
        dialog.initiliaze(questionList);
        dialog.show();
    }

    /**
     * Each returned photo becomes its own answer, with empty text and variant id 0.
     */
    private void showPhotoQuestionDialog(final Questions question, final Iterator<Questions> questionsIterator) {
        photoQuestionDialog = new PhotoQuestionDialog(getActivity());
        photoQuestionDialog.setConfirmClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!photoQuestionDialog.validatePass()) {
                    Toast.makeText(getActivity(), "Cavabsız keçə bilməzsiniz", Toast.LENGTH_LONG).show();
                    showPhotoQuestionDialog(question, questionsIterator);
                } else {
                    List<byte[]> result = photoQuestionDialog.getResult();
                    for (byte[] photo : result) {
                        questionAnswerItemList.add(new QuestionAnswerItemModel(question.getQuestionId(), "", 0, photo));
                    }
                    dialogInterface.dismiss();
                    askSimpleQuestion(questionsIterator);
                }

            }
        });
        photoQuestionDialog.initiliaze();
        photoQuestionDialog.setQuestion(question);
        photoQuestionDialog.show();
    }

    /**
     * Each call takes the next non-group question, and a confirmed dialog calls back here. Any
     * type other than Open or WithVariant is shown as a photo question. When the iterator is
     * empty, control passes to the group questions, or straight to saving if there are none.
     */
    private void askSimpleQuestion(Iterator<Questions> questionsIterator) {
        if (questionsIterator.hasNext()) {
            final Questions currentQuestion = questionsIterator.next();
            QuestionType questionType = QuestionType.toQuestionType(currentQuestion.getType());
            if (questionType.equals(QuestionType.Open)) {
                showOpenQuestionDialog(currentQuestion, questionsIterator);
            } else if (questionType.equals(QuestionType.WithVariant)) {
                showVarianQuestionDialog(currentQuestion, questionsIterator);
            } else {
                showPhotoQuestionDialog(currentQuestion, questionsIterator);
            }
        } else {
            // Counts type 3 questions for every client; the per-group query below is the part that
            // filters by client code.
            if (hasGroupQuestions()) {
                Cursor cursor = SugarManager.selectData(getContext(), "SELECT DISTINCT GROUP_ID FROM Questions WHERE TYPE=3");
                askGroupQuestions(cursor);
            } else {
                insertVisitAndQuestions(true, true);
            }
        }
    }

    private void askGroupQuestions(Cursor cursor) {
        // Each confirmed group advances the cursor by one row. For example, distinct group ids 4
        // and 7 give two group dialogs and then a save.
        if (cursor.moveToNext()) {
            List<Questions> questionsList = Questions.find(Questions.class, "(CLIENT_CODE=? OR CLIENT_CODE='') AND GROUP_ID=" + String.valueOf(cursor.getLong(0)), clientCode);
            showGroupQuestionDialog(questionsList, cursor);
        } else {
            insertVisitAndQuestions(true, true);
        }
    }

    private boolean hasGroupQuestions() {
        return Questions.count(Questions.class, "TYPE=3", null) > 0;
    }

    /**
     * IN visits, or a disabled in/out control, always pass. An OUT visit needs at least one stored
     * invoice for this client with TRCODE 10 and Comment2 '0', the column refreshData reads back
     * as the type.
     */
    private boolean checkInOutControl() {
        return !type.equals("1")
                || !configuration.getInOutControlInVisit()
                || Invoice.count(Invoice.class, " CLIENTREF=" + String.valueOf(clientId) + " AND TRCODE=10 AND Comment2='0' ", null) > 0;
    }

    /**
     * Runs only when the Visit module uses GPS. A missing location fails the check. When the
     * distance check is also on and the client has a location other than "0,0", a distance above
     * getGpsDistance fails: with a limit of 100, a distance of 150 shows the warning and 80
     * passes.
     */
    private boolean checkClientGpsData() {
        setLocationData();
        if (useGpsByModule()) {
            if (locationUtil.isEmptyLocation()) {
                DialogHelper.showMessageWithButtonAsync(getActivity(), getString(R.string.warning), getString(R.string.not_found_location));
                return false;
            } else if (checkGpsDistanceByModule()) {
                if (!client.getLocation().equals("0,0")) {
                    // The client location is stored as "latitude,longitude".
                    String[] coordinates = client.getLocation().split(",");
                    double distance = locationUtil.greatCircleInMeters(coordinates[0], coordinates[1], locationUtil.latitude, locationUtil.longitude);
                    if (configuration.getGpsDistance() < distance) {
                        DialogHelper.showMessageWithButtonAsync(getActivity(), getString(R.string.warning), getString(R.string.distance_difference) + " " + String.valueOf(Utils.Round(distance, 2)));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * In edit mode getLocation starts no fetch, so locationUtil can be empty; the stored invoice
     * location, in "lat,lon" form, fills it before the GPS check.
     */
    private void setLocationData() {
        if (locationUtil.isEmptyLocation())
            if (!Utils.stringIsNullOrEmpty(invoice.getLocation())) {
                locationUtil.latitude = invoice.getLocation().split(",")[0];
                locationUtil.longitude = invoice.getLocation().split(",")[1];
            }
    }

    /**
     * A separate configuration flag from useGpsByModule; both also require the current module to
     * be Visit.
     */
    private boolean checkGpsDistanceByModule() {
        Configuration.BaseAviable gpsModules = configuration.getIsAviableCheckGpsByModules();
        return InvoiceActivity.modules == Constants.Modules.Visit
                && gpsModules.isOnVisit();
    }


    /**
     * Runs only in edit mode, after validation, just before the row is saved again under the same
     * id.
     */
    private void RemoveOldVisit() {
        if (InvoiceActivity.isEdit)
            Invoice.executeQuery("DELETE FROM INVOICES WHERE ID=" + String.valueOf(InvoiceActivity.invoiceId));
    }

    @Override
    public void Initiliaze(View view) {

        clientTextView = (TextView) view.findViewById(R.id.visit_client_textView);
        commentTextView = (TextView) view.findViewById(R.id.visit_comment1_textView);
        descriptionEdit = (EditText) view.findViewById(R.id.visit_description_editView);
        locationTextView = (TextView) view.findViewById(R.id.visit_location_textView);
        barcodesTextView = (TextView) view.findViewById(R.id.visit_barcodes_textView);
        typeTextView = (TextView) view.findViewById(R.id.visit_type_textView);
        barcodeImageView = (ImageView) view.findViewById(R.id.visit_barcodes_imageView);

        commentRepository = new CommentRepository();
        clientRepository = new ClientRepository();
        invoiceRepository = new InvoiceRepository();
        locationUtil = new LocationUtil();
        configuration = Configuration.Factory(getContext());

        typeTextView.setOnClickListener(typeListener);
        clientTextView.setOnClickListener(clientListener);
        commentTextView.setOnClickListener(commentListener);
        locationTextView.setOnClickListener(locationListener);
        barcodeImageView.setOnClickListener(barcodeListener);

        selectedBarcodes = "";
        // A placeholder with status New lets saveVisit's read-only check pass for a new visit;
        // refreshData replaces it when editing.
        invoice = new Invoice();
        invoice.setStatus(Constants.Statuses.New);
    }

    @Override
    public void refreshData() {
        // Loaded in both modes; getComments shows this list and setClientData takes its first
        // entry as the default comment.
        comments = commentRepository.GetCommentsByModule(Constants.Modules.Visit, Constants.CommentTypes.Comment1);

        // Copies the stored invoice into the fragment state, so a later save rewrites it with the
        // same guid and date.
        if (InvoiceActivity.isEdit) {
            invoice = invoiceRepository.findById(InvoiceActivity.invoiceId);
            clientId = invoice.getClientId();
            clientCode = invoice.getClientCode();
            client = clientRepository.findById(clientId);
            comment = invoice.getComment1();
            type = invoice.getComment2();
            typeTextView.setText(getTypeNameByValue(type));
            clientTextView.setText(client.getName());
            commentTextView.setText(comment);
            locationTextView.setText(invoice.getLocation());
            date = invoice.getDate();
            guid = invoice.getGuid();
            comment = invoice.getComment1();
            descriptionEdit.setText(invoice.getDescription());
        } else {
            // A new visit starts as IN.
            type = "0";
            typeTextView.setText(IN);
        }
    }

    /**
     * Any value other than "0" is shown as OUT.
     */
    private String getTypeNameByValue(String value) {
        if (value.equals("0"))
            return IN;
        else
            return OUT;
    }

    private void getTypes() {
        List<SpinnerItem> typeList = new ArrayList<>();
        typeList.add(new SpinnerItem(1, IN, "0"));
        typeList.add(new SpinnerItem(2, OUT, "1"));
        final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(getActivity(), getContext(), typeList, false, Constants.Modules.Visit);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface _dialog) {
                // On dismiss, the type takes the dialog's response value and the label takes its
                // response data.
                type = dialog.getResponseValue();
                typeTextView.setText(dialog.getResponseData());
            }
        });
    }

    private void getComments() {
        // With no loaded comments, no dialog opens and the comment stays as it was.
        if (comments.size() > 0) {
            final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(getActivity(), getContext(), Converter.commentToSpinnerItem(comments), false, Constants.Modules.Visit);
            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface _dialog) {
                    comment = dialog.getResponseData();
                    commentTextView.setText(comment);
                }
            });
        }
    }

    /**
     * Only the first failure is reported: missing location text first, then a missing client.
     * Success clears the client error mark.
     */
    private boolean IsValid() {
        boolean isValid = false;
        if (Utils.stringIsNullOrEmpty(locationTextView.getText().toString())) {
            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.not_found_location));
        } else if ((clientId <= 0) || ValidationManager.IsEmptyOrNull(clientCode)) {
            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.select_client));
            clientTextView.setError(getString(R.string.select_client));
        } else {
            isValid = true;
            clientTextView.setError(null);
        }
        return isValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Runs first, before any result is handled.
            Setting.reloadLanguage(getActivity());

            if (requestCode == 999) {

                File file = new File(ImageUtil.currentPhotoFile);
                Bitmap bp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(file));

                if (bp != null) {
                    photoQuestionDialog.setImageView(bp);
                }
            } else {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (requestCode == Tags.BARCODE_READER_TAG) {
                        String barcode = BarcodeManager.getBarcode(getActivity(), data);
                        String clientBarcodes = client.getBarcodes();
                        // Matching uses indexOf, so a scan is accepted when it appears within the
                        // client's string and does not already appear within selectedBarcodes.
                        // With client barcodes "A1,B2", scanning B2 on an empty list gives "B2,".
                        if (clientBarcodes.indexOf(barcode) > -1) {
                            if (selectedBarcodes.indexOf(barcode) == -1) {
                                selectedBarcodes += barcode + ",";
                                barcodesTextView.setText(selectedBarcodes);
                            } else
                                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.barcode_already_read));
                        } else
                            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.barcode_not_belong_barcode));
                    } else {
                        // A missing extra gives -1, which IsValid later rejects as no client.
                        clientId = bundle.getLong("clientId", -1);
                        setClientData(clientId);
                    }
                }
            }

        } catch (Exception e) {
            /*ignore*/
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies only to IN visits, with the configuration flag set and a client that has barcodes.
     * Java's split drops the trailing empty entry, so selected "A1," gives [A1]; for client
     * "A1,B2", B2 is missing and the check fails.
     */
    private boolean checkScannedAllClientBarcodes() {
        // No client yet: IsValid then asks for one.
        if (client == null) return true;
        clientBarcodes = client.getBarcodes();

        if (type.equals("0") && configuration.isMustScannedAllBarcodes() && !Utils.stringIsNullOrEmpty(clientBarcodes)) {
            List<String> selectedBarcodeList = Arrays.asList(selectedBarcodes.split(","));
            String[] barcodeArray = clientBarcodes.split(",");

            for (String barcode : barcodeArray) {
                if (!selectedBarcodeList.contains(barcode)) return false;
            }
        }

        return true;
    }

    /**
     * If no client is found, the earlier client, code and comment stay. Otherwise the first loaded
     * comment becomes the default comment.
     */
    private void setClientData(long clientId) {
        client = clientRepository.findById(clientId);
        if (client != null) {
            clientTextView.setText(client.getName());
            clientCode = client.getCode();

            if (comments != null && comments.size() > 0) {
                Comment _comment = comments.get(0);
                if (_comment != null) {
                    comment = _comment.getName();
                    commentTextView.setText(comment);
                }
            }
        }
    }

    /**
     * currentDate is refreshed on every call, including location taps. A fetch starts only for a
     * new visit when the module uses GPS and locationUtil.isStopped is true; locationTextView is
     * handed to it.
     */
    private void getLocation(boolean isEdit) {
        currentDate = getCurrentDate();
        if (!isEdit && useGpsByModule() && locationUtil.isStopped)
            locationUtil.getLocation(getActivity(), null, locationTextView, false);
    }


    /**
     * True only when the current module is Visit and the configuration turns GPS on for visits.
     */
    private boolean useGpsByModule() {
        Configuration.BaseAviable gpsModules = configuration.getIsAviableUsingGpsByModules();
        return InvoiceActivity.modules == Constants.Modules.Visit
                && gpsModules.isOnVisit();
    }


    //region listeners
    View.OnClickListener typeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getTypes();
        }
    };

    View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getComments();
        }
    };

    /**
     * The scanner opens only when the selected client has barcodes; if not, the tap does nothing.
     */
    View.OnClickListener barcodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (client != null) {
                clientBarcodes = client.getBarcodes();
                if (!Utils.stringIsNullOrEmpty(clientBarcodes))
                    BarcodeManager.openBarcodeScaner(getActivity());
            } else
                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.select_client));
        }
    };

    /**
     * Passes the current module to ClientActivity. The picked client returns through the final
     * branch of onActivityResult.
     */
    View.OnClickListener clientListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), ClientActivity.class);
            intent.putExtra("module", InvoiceActivity.modules);
            startActivityForResult(intent, Tags.CLIENT_ACTIVITY_TAG);
        }
    };

    /**
     * Calls getLocation with false, so a location fetch can start even while editing.
     */
    View.OnClickListener locationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getLocation(false);
        }
    };
    //endregion


}
