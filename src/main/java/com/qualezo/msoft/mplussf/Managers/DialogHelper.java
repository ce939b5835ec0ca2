/*
 * Builds and shows the app's dialogs: progress spinners, message and confirm boxes, list pickers,
 * multi-choice lists, a text prompt and a keypad calculator. Most methods either show the dialog
 * at once or return a builder or dialog for the caller to show. The Async variants post their work
 * to the activity's UI thread so background code can call them. Results come back in one of three
 * ways: through caller-supplied listeners, through MultiSpinner entries whose checked flags the
 * multi-choice dialogs edit in place, or through fields on MPlusDialog that are set when a row is
 * tapped. The discount list and the select-all toggle keep their state in static fields shared by
 * every call.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Adapters.DialogAdapter;
import com.qualezo.msoft.mplussf.Adapters.ProductGroupAdapter;
import com.qualezo.msoft.mplussf.Adapters.UnitAdapter;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.DiscountDialog;
import com.qualezo.msoft.mplussf.Models.MultiSpinner;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;
import com.qualezo.msoft.mplussf.Models.SpinnerItem;
import com.qualezo.msoft.mplussf.Models.UnitModel;
import com.qualezo.msoft.mplussf.R;

import java.util.ArrayList;
import java.util.List;

public class DialogHelper {

    /**
     * Shared by every dialog that GetMultiCheckListDialog builds. It records whether the last
     * neutral-button press checked all entries, so the next press unchecks them all.
     */
    private static boolean isSelected = false;
    /**
     * Label of that neutral button. It is read when a dialog is built, so a label changed by a
     * press appears on the next dialog built, not on the one already open.
     */
    private static String selectButtonText = "Select all";
    // iskonto listesi burdan set ediliyor, configden yada 0-100 arası yüzde sekansı olarak
    private static CharSequence[] sequences;

    // region boş bir ProgressDialog sürekli yakcak
    public static ProgressDialog getNewDialog(Context context, String message,
                                              int progressStyle, boolean cancelable, int progress) {
        // The dialog is shown before it is returned, so the caller holds it and dismisses it. The
        // cancelable flag decides whether back can close it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(progressStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        // Indeterminate is set to true above whatever progressStyle is passed. The stored progress
        // can later be changed through changeProgressDialog.
        progressDialog.setProgress(progress);
        progressDialog.show();
        return progressDialog;
    }
    // endregion


    public static void changeProgressDialog(Activity activity, final ProgressDialog dialog, final int progress) {

        // runOnUiThread runs the update at once when called on the UI thread and queues it
        // otherwise, so a worker thread can call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress(progress);
            }
        });

    }

    public static void setMessageProgressDialog(Activity activity, final ProgressDialog dialog, final String text) {

        // Same UI-thread posting as changeProgressDialog, applied to the message text.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(text);
            }
        });

    }

    public static String getDialogMessage(ProgressDialog dialog) {
        String message = "";
        // Reads the message back from the framework's message view. If no view with that id is
        // found, the empty string is returned.
        TextView tv = dialog.findViewById(android.R.id.message);
        if (tv != null) {
            message = tv.getText().toString();
        }
        return message;
    }

    // region Diyalog combobox gibi liste alanı varsa çalışır
    public static MPlusDialog GetComboDialog(
            Activity activity,
            Context context,
            final List<SpinnerItem> datas,
            boolean cancelable,
            Constants.Modules modules
    ) {
        // Inflated with a null parent. The view is attached to the dialog through setContentView
        // below.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_cash, null);
        final MPlusDialog dialog = new MPlusDialog(activity);
        dialog.setContentView(view);
        dialog.setTitle(activity.getString(R.string.list));
        // DialogAdapter builds the rows from datas, so a row's position is also its index in
        // datas. The click handler relies on this.
        ListView listView = view.findViewById(R.id.dialog_listView);
        DialogAdapter adapter = new DialogAdapter(dialog.getContext(), datas);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shown text is read from the tapped row's view, while the value comes from
                // datas at the same position. Both, together with the position, are stored on the
                // dialog before dismiss so they can be read once it closes.
                TextView data = view.findViewById(R.id.combo_data_textView);
                dialog.setIndex(position);
                dialog.SetResponseData(data.getText().toString());
                dialog.setResponseValue(datas.get(position).getValue());
                dialog.dismiss();
            }
        });

        // Returned unshown. If the dialog is closed without a tap, the index stays 0 and the two
        // response strings stay null.
        dialog.setCancelable(cancelable);
        return dialog;

    }
    // endregion

    // region MultiSponner selectbox için çoklu seçim arrayini verir
    private static String[] GetStringArray(List<MultiSpinner> data) {
        // Labels are copied in list order, so the which index the dialog reports matches the
        // MultiSpinner's position in data.
        String[] array = new String[data.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = data.get(i).getData();
        }
        return array;
    }
    // endregion

    // region MultiSponner selectbox için çoklu seçim boolean arrayini verir
    private static boolean[] GetBooleanArray(List<MultiSpinner> data) {
        // Initial check marks are taken from data when the dialog is built.
        boolean[] array = new boolean[data.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = data.get(i).isChecked();
        }
        return array;
    }
    // endregion

    public static String[] GetStringArrays(List<String> data) {
        // Copies the strings in order into an array of the same length. An empty list gives an
        // empty array.
        String[] array = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            array[i] = data.get(i);
        }
        return array;
    }

    // region MultiSpinner selectbox için dialog
    public static AlertDialog GetMultiCheckListDialog(
            Activity context,
            String title,
            final List<MultiSpinner> data,
            DialogInterface.OnClickListener positiveButton
    ) {
        // Built and shown at once. It is not cancelable, so it closes only through its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMultiChoiceItems(GetStringArray(data),
                GetBooleanArray(data),
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // Each tap writes straight into the matching MultiSpinner, so data already
                        // holds the choices when the positive listener runs.
                        data.get(which).setChecked(isChecked);
                    }
                });
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), positiveButton);
        builder.setNeutralButton(selectButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface optionDialog, int which) {
                // Toggles every entry in data using the shared isSelected flag, then cancels the
                // dialog. Example: with three entries and isSelected false, one press checks all
                // three and sets the label to Unselect all for the next dialog built.
                if (!isSelected) {
                    selectButtonText = "Unselect all";
                    isSelected = true;

                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setChecked(true);

                    }
                } else {
                    selectButtonText = "Select all";
                    isSelected = false;
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setChecked(false);
                    }
                }
                optionDialog.cancel();
            }
        });

        // show() creates the dialog, displays it and returns it.
        AlertDialog dialog = builder.show();
        return dialog;
    }

    public static DiscountDialog GetDiscountDialog(Activity activity, DialogInterface.OnClickListener listener) {
        // The choices come from the configuration's agent discounts when that list has at least
        // one value. Otherwise they are the 101 strings 0 through 100.
        Configuration configuration = Configuration.Factory(activity);
        DiscountDialog model = new DiscountDialog();
        if (configuration.agentDiscounts != null && configuration.agentDiscounts.getValuesAsCharSequences().length > 0) {
            sequences = configuration.agentDiscounts.getValuesAsCharSequences();
        } else {
            // In this fallback the entry at index i is the text of i, so a tap with which equal to
            // 25 stands for 25.
            sequences = new CharSequence[101];
            for (int i = 0; i < 101; i++) {
                sequences[i] = String.valueOf(i);
            }
        }

        // Each call overwrites the static sequences field. The same array is stored on the model,
        // so the listener's which index can be turned back into a discount value. The list dialog
        // is created here but not shown.
        model.setDialog(DialogHelper.getListDialog(activity, activity.getString(R.string.warning), sequences, listener));
        model.setSequences(sequences);
        return model;
    }

    public static AlertDialog.Builder GetMultiCampDialog(
            Activity context,
            final String title,
            final List<MultiSpinner> data,
            DialogInterface.OnClickListener positiveButton
    ) {
        // Unlike GetMultiCheckListDialog, this returns the builder unshown, so the caller can
        // adjust it and must show it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMultiChoiceItems(GetStringArray(data),
                GetBooleanArray(data),
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // Within the group of entries that share the tapped item's getIndex(),
                        // only the tapped one stays checked. Entries of other groups keep their
                        // state. The list's check marks are then set from data, by data position.
                        ListView dialogListView = ((AlertDialog) dialog).getListView();
                        // Example: for entries whose getIndex values are 1, 1 and 2, tapping entry
                        // 0 unchecks entries 0 and 1, then checks entry 0, while entry 2 keeps its
                        // state.
                        MultiSpinner item = data.get(which);
                        int i;
                        for (i = 0; i < data.size(); i++) {
                            if (data.get(i).getIndex() == item.getIndex()) {
                                data.get(i).setChecked(false);
                            }
                            try {
                                // This clears every row's mark, not just those in the group; the
                                // second loop restores the marks from data. An exception from
                                // setItemChecked for a row is ignored and the loop goes on.
                                dialogListView.setItemChecked(i, false);
                            } catch (Exception ex) {
                            }
                        }

                        // The tapped entry is checked whatever isChecked says, so tapping a
                        // checked entry leaves it checked. Only the neutral button clears entries.
                        data.get(which).setChecked(true);

                        for (i = 0; i < data.size(); i++) {
                            if (data.get(i).isChecked()) {
                                try {
                                    dialogListView.setItemChecked(i, true);
                                } catch (Exception ex) {
                                }
                            } else {
                                try {
                                    dialogListView.setItemChecked(i, false);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                });
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), positiveButton);
        // Clears every entry in data. The button then closes the dialog, and the cleared state is
        // left in data.
        builder.setNeutralButton(context.getString(R.string.clear_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface optionDialog, int which) {
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setChecked(false);
                }
            }
        });
        return builder;
    }

    // endregion

    // region prosess sonu bilgilendirme mesajı versiyonu
    public static void showMessage(Context context, String title, String message) {

        // The theme is the id returned by Utils.GetLayoutByApi(). The box has no buttons and is
        // cancelable, so back closes it.
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context, Utils.GetLayoutByApi());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.show();
    }
    // endregion

    // region prosess sonu bilgilendirme mesajı versiyonu
    public static void showMessageWithButton(Activity context, String title, String message) {

        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context, Utils.GetLayoutByApi());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        // OK simply dismisses the box. Cancelable is set to true again after this, so back also
        // closes it.
        dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
    // endregion

    public static void showMessageWithButtonAsync(final Activity activity, final String title, final String message) {

        // Posts showMessageWithButton to the UI thread so a worker thread can report a result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showMessageWithButton(activity, title, message);
            }
        });

    }

    public static void showMessageWithButtonAsync(final Activity activity, final String title, final String message, final DialogInterface.OnClickListener clickListener) {

        // Same posting, but it passes clickListener through to the overload whose OK button runs
        // it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showMessageWithButton(activity, title, message, clickListener);
            }
        });

    }

    // region prosess sonu bilgilendirme mesajı versiyonu
    public static void showMessageWithButton(Activity context, String title, String message, DialogInterface.OnClickListener clickListener) {

        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context, Utils.GetLayoutByApi());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        // The caller's listener runs on OK. The box is not cancelable, so OK is its only way out,
        // and the dialog closes itself after the listener runs.
        dialog.setPositiveButton(context.getString(R.string.ok), clickListener);
        dialog.show();
    }
    // endregion

    // region prosess sonu bilgilendirme mesajı versiyonu
    public static void showMessageAsync(final Activity context, final String title, final String message) {
        // Posts showMessage to the UI thread so it can be called from a worker thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showMessage(context, title, message);
            }
        });
    }
    // endregion

    // region onay kutusunda mesaj pozitif negatif buton versiyonu
    public static android.app.AlertDialog.Builder getAlertDialogWithListener(Context context, String title, String message, boolean cancelable,
                                                                 String positiveButtonText, String negativeButtonText,
                                                                 DialogInterface.OnClickListener positiveButtonListener,
                                                                 DialogInterface.OnClickListener negativeButtonListener
    ) {

        // Every other getAlertDialogWithListener overload ends up here. This one sets the title,
        // message, cancelable flag and both buttons, and returns the builder unshown.
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context, Utils.GetLayoutByApi());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(cancelable);
        alertDialog.setPositiveButton(positiveButtonText, positiveButtonListener);
        alertDialog.setNegativeButton(negativeButtonText, negativeButtonListener);
        return alertDialog;
    }
    // endregion

    // region onay kutusunda mesaj nötral buton versiyonu
    public static android.app.AlertDialog.Builder getAlertDialogWithListener(Context context, String title, String message, boolean cancelable,
                                                                 DialogInterface.OnClickListener positiveButtonListener,
                                                                 DialogInterface.OnClickListener negativeButtonListener,
                                                                 DialogInterface.OnClickListener neuteralListener,
                                                                 String neuteralText
    ) {

        // Goes through the two-listener overload, so the positive and negative buttons read yes
        // and no. It then adds the neutral button.
        android.app.AlertDialog.Builder alertDialog = getAlertDialogWithListener(context, title, message, cancelable, positiveButtonListener, negativeButtonListener);
        alertDialog.setNeutralButton(neuteralText, neuteralListener);
        return alertDialog;
    }
    // endregion

    // region onay kutusunda mesaj nötral buton versiyonu
    public static android.app.AlertDialog.Builder getAlertDialogWithListener(Context context, String title, String message, boolean cancelable,
                                                                 DialogInterface.OnClickListener positiveButtonListener,
                                                                 DialogInterface.OnClickListener negativeButtonListener,
                                                                 DialogInterface.OnClickListener neuteralListener,
                                                                 String positiveText,
                                                                 String neuteralText,
                                                                 String negativeText
    ) {
        // Calls the base overload with the caller's own texts. That overload takes the texts
        // before the listeners, so the arguments are reordered here.
        android.app.AlertDialog.Builder alertDialog = getAlertDialogWithListener(context, title, message, cancelable, positiveText, negativeText, positiveButtonListener, negativeButtonListener);
        alertDialog.setNeutralButton(neuteralText, neuteralListener);
        return alertDialog;
    }
    // endregion

    // region onay kutusunda mesaj pozitif negatif buton versiyonu
    public static android.app.AlertDialog.Builder getAlertDialogWithListener(Context context, String title, String message, boolean cancelable,
                                                                 DialogInterface.OnClickListener positiveButtonListener,
                                                                 DialogInterface.OnClickListener negativeButtonListener
    ) {
        // Labels the two buttons with the yes and no strings.
        return getAlertDialogWithListener(context, title, message, cancelable,
                context.getString(R.string.yes), context.getString(R.string.no), positiveButtonListener, negativeButtonListener);
    }
    // endregion

    // region onay kutusunda mesaj pozitif negatif buton versiyonu
    public static android.app.AlertDialog.Builder getAlertDialogWithListener(Context context, String title, String message, boolean cancelable,
                                                                       DialogInterface.OnClickListener positiveButtonListener
    ) {
        // The default negative listener only dismisses the dialog, so the caller handles just the
        // positive answer.
        return getAlertDialogWithListener(context, title, message, cancelable, positiveButtonListener,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    // endregion

    public static android.app.AlertDialog getListDialog(Activity activity, String title, CharSequence[] items,
                                            DialogInterface.OnClickListener listener) {
        // Uses the platform builder with its default theme, unlike the message boxes above, which
        // pass a theme id. Tapping an item calls listener with which equal to that item's index in
        // items and closes the list. The dialog is created but not shown.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setItems(items, listener);

        android.app.AlertDialog alert = builder.create();

        return alert;
    }

    public static MPlusDialog getGroupsDialog(Activity activity,
                                              String title,
                                              List<ProductGroup> groups,
                                              ExpandableListView.OnGroupClickListener groupClickListener,
                                              ExpandableListView.OnChildClickListener listener) {
        // setContentView must come before the findViewById calls below, since they look up views
        // in that layout.
        MPlusDialog dialog = new MPlusDialog(activity);
        dialog.setContentView(R.layout.layout_expandable_dialog);
        TextView titleTextView = dialog.findViewById(R.id.expandialog_title_textView);
        ExpandableListView listView = dialog.findViewById(R.id.expandialog_listView);
        ProductGroupAdapter productGroupAdapter = new ProductGroupAdapter(activity, groups);
        listView.setAdapter(productGroupAdapter);
        // Group and child clicks go straight to the caller's listeners. This dialog never sets the
        // MPlusDialog response fields, and it is returned unshown.
        listView.setOnChildClickListener(listener);
        listView.setOnGroupClickListener(groupClickListener);
        titleTextView.setText(title);

        return dialog;

    }

    /**
     * Dialog that carries the outcome of a GetComboDialog selection: the tapped row's position,
     * its shown text and its value. These are plain fields, filled by the click handler before
     * dismiss, so they are read after the dialog closes.
     */
    public static class MPlusDialog extends Dialog {
        private String responseData;
        private String responseValue;
        /**
         * Stays 0 until a row is tapped; responseData and responseValue stay null until then.
         */
        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public MPlusDialog(@NonNull Context context) {
            super(context);
        }

        public void SetResponseData(String data) {
            this.responseData = data;
        }

        public String getResponseData() {
            return responseData;
        }

        public void setResponseValue(String value) {
            this.responseValue = value;
        }

        public String getResponseValue() {
            return responseValue;
        }
    }

    /**
     * Builder for a one-line text prompt. SetData must be called before GetEditTextValue or
     * SetEditTextValue, because SetData creates the EditText that both use.
     */
    public static class MPlusEditDialog extends android.app.AlertDialog.Builder {
        /**
         * Used in SetData to create the EditText and to read colors and strings.
         */
        private Context context;
        private String data;
        private int layoutId;
        private EditText input;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String GetEditTextValue() {
            return input.getText().toString();
        }

        public void SetEditTextValue(String value) {
            input.setText(value);
        }

        public void SetData(String title, String editTextHint, DialogInterface.OnClickListener positivePageListener) {
            this.setTitle(title);
            // Each call makes a new EditText and sets it as the dialog view, so later reads use
            // only the newest field.
            input = new EditText(context);
            input.setId(123);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setTextColor(context.getResources().getColor(R.color.colorWhite));
            input.setHint(editTextHint);
            this.setCancelable(false);
            input.setHintTextColor(context.getResources().getColor(R.color.colorLowGray));
            this.setView(input);
            // Cancelable is false, so the prompt closes through yes, which runs the caller's
            // listener, or through cancel, which cancels the dialog.
            this.setPositiveButton(context.getString(R.string.yes), positivePageListener);
            this.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        /**
         * Same prompt, but the caller also supplies the listener for the cancel button.
         */
        public void SetData(String title, String editTextHint, DialogInterface.OnClickListener positivePageListener, DialogInterface.OnClickListener negativepageListener) {
            this.setTitle(title);
            input = new EditText(context);
            input.setId(123);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setTextColor(context.getResources().getColor(R.color.colorWhite));
            input.setHint(editTextHint);
            this.setCancelable(false);
            input.setHintTextColor(context.getResources().getColor(R.color.colorLowGray));
            this.setView(input);
            this.setPositiveButton(context.getString(R.string.yes), positivePageListener);
            this.setNegativeButton(context.getString(R.string.cancel), negativepageListener);
        }

        public MPlusEditDialog(Context _context) {

            super(_context);
            context = _context;
        }

        public MPlusEditDialog(Context _context, int layoutResourceId) {

            // The int is passed to AlertDialog.Builder as its theme resource id and is also kept
            // in layoutId.
            super(_context, layoutResourceId);
            context = _context;
            layoutId = layoutResourceId;

        }
    }

    /**
     * Number pad built on an AlertDialog.Builder. Digits build the input string shown in
     * resultTextView. With the operator layout, each operator press records the current entry as
     * an OperationItem tagged with the operator pressed before it, and = combines the list left to
     * right with no operator precedence. A unit spinner sets currentCoefficient and unitIndex for
     * the caller to read.
     */
    public static class CalculatorDialog extends android.app.AlertDialog.Builder {
        /**
         * Text typed since the last operator, = or clear. Empty means there is nothing new to
         * record; clear sets it to 0.0.
         */
        private String input = "";
        private Activity context;
        private TextView resultTextView;
        private TextView productTextView;

        private Button button0;
        private Button button1;
        private Button button2;
        private Button button3;
        private Button button4;
        private Button button5;
        private Button button6;
        private Button button7;
        private Button button8;
        private Button button9;

        private Button buttonClear;
        private Button buttonDot;

        private Button buttonAdd;
        private Button buttonSubtract;
        private Button buttonMulti;
        private Button buttonDivide;
        private Button buttonEqual;

        /**
         * True until the first key after construction or clear. While it is true, the next key
         * replaces input instead of appending to it.
         */
        private boolean isFirst = true;
        private Spinner unitSpinner;
        private View view;
        private List<UnitModel> units;

        /**
         * When true the dot key is ignored, so only whole numbers can be typed.
         */
        private boolean disableFractional;
        /**
         * 1-based position of the chosen unit. It stays 0 until the spinner reports a selection.
         */
        private int unitIndex = 0;
        /**
         * The operator pressed last. It becomes the type of the next recorded entry. None marks
         * the first entry, which getTotal adds just like Add.
         */
        private OperationType operationType = OperationType.None;

        /**
         * Entries in the order they were pressed. getTotal combines them starting from 0.
         */
        private List<OperationItem> operationItems;

        class OperationItem {
            public OperationType type;
            public float value;
        }

        enum OperationType {
            Add,
            Subtract,
            Divide,
            Multi,
            None
        }

        /**
         * Coefficient of the selected unit. It stays 1 until the spinner reports a selection.
         */
        private float currentCoefficient = 1;
        private float oldValue;

        public void setDisableFractional(Boolean disableFractional) {
            this.disableFractional = disableFractional;
        }

        public void setProductName(String name) {
            this.productTextView.setText(name);
        }

        public int getUnitIndex() {
            return this.unitIndex;
        }

        public void setResult(String value) {
            // Whether a following digit replaces this text or extends it depends on isFirst: on a
            // fresh dialog the digit replaces it.
            this.input = value;
            this.resultTextView.setText(value);
        }

        public void setResult(float value) {
            this.input = "";
            this.resultTextView.setText(String.valueOf(value));
            // A preset value is recorded as an Add item, so it becomes the first operand of the
            // next calculation; input stays empty, so a later operator or "=" does not record it
            // again. setResult(String) records nothing; its text is only picked up by a later
            // operator or "=".
            OperationItem operationItem = new OperationItem();
            operationItem.type = OperationType.Add;
            operationItem.value = getValue();
            this.operationItems.add(operationItem);
        }

        public void setUnits(List<UnitModel> _units) {
            // The spinner listener in Initiliaze reads units by position, so this list must stay
            // in step with the adapter built from it.
            this.units = _units;
            UnitAdapter unitAdapter = new UnitAdapter(this.context, this.units);
            this.unitSpinner.setAdapter(unitAdapter);
        }

        public float getCurrentCoefficient() {
            return this.currentCoefficient;
        }

        public String GetStringResult() {
            return this.resultTextView.getText().toString();
        }

        public float getResultAsFloat() {
            // Unlike getValue, this does not fall back to 0: text that is not a number makes
            // Float.parseFloat throw here.
            return Float.parseFloat(this.resultTextView.getText().toString());
        }

        public void SetPositiveButtonListener(DialogInterface.OnClickListener listener) {
            // Labels the button with the yes string.
            this.setPositiveButton(context.getString(R.string.yes), listener);
        }

        private boolean useCalculatorButton = false;

        public CalculatorDialog(Activity _context) {
            super(_context);
            context = _context;

            // The configuration chooses between two layouts. Only with useCalculatorButton are the
            // operator and = buttons looked up and wired in Initiliaze.
            useCalculatorButton = Configuration.Factory(_context).useCalculatorButton();

            if (useCalculatorButton)
                view = context.getLayoutInflater().inflate(R.layout.layout_calculator_2, null);
            else
                view = context.getLayoutInflater().inflate(R.layout.layout_calculator, null);

            this.setView(view);
            // Runs after the view is inflated, because every findViewById in Initiliaze searches
            // that view.
            Initiliaze();
        }

        @Override
        public android.app.AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return super.setPositiveButton(textId, listener);
        }

        private void Initiliaze() {
            // Starts a fresh operation list. Clear, and a digit typed after =, also replace it.
            operationItems = new ArrayList<OperationItem>();
            resultTextView = this.view.findViewById(R.id.calc_result_textView);
            productTextView = this.view.findViewById(R.id.calc_selected_product_textView);

            button0 = this.view.findViewById(R.id.calc_zero_Button);
            button1 = this.view.findViewById(R.id.calc_one_Button);
            button2 = this.view.findViewById(R.id.calc_two_Button);
            button3 = this.view.findViewById(R.id.calc_three_Button);
            button4 = this.view.findViewById(R.id.calc_four_Button);
            button5 = this.view.findViewById(R.id.calc_five_Button);
            button6 = this.view.findViewById(R.id.calc_six_Button);
            button7 = this.view.findViewById(R.id.calc_seven_Button);
            button8 = this.view.findViewById(R.id.calc_eight_Button);
            button9 = this.view.findViewById(R.id.calc_nine_Button);
            buttonClear = this.view.findViewById(R.id.calc_clear_Button);
            buttonDot = this.view.findViewById(R.id.calc_dot_Button);
            unitSpinner = this.view.findViewById(R.id.calc_units_spinner);

            // Every key shares calculatorButtonClick, which tells the keys apart by view id.
            button0.setOnClickListener(calculatorButtonClick);
            button1.setOnClickListener(calculatorButtonClick);
            button2.setOnClickListener(calculatorButtonClick);
            button3.setOnClickListener(calculatorButtonClick);
            button4.setOnClickListener(calculatorButtonClick);
            button5.setOnClickListener(calculatorButtonClick);
            button6.setOnClickListener(calculatorButtonClick);
            button7.setOnClickListener(calculatorButtonClick);
            button8.setOnClickListener(calculatorButtonClick);
            button9.setOnClickListener(calculatorButtonClick);

            buttonClear.setOnClickListener(calculatorButtonClick);
            buttonDot.setOnClickListener(calculatorButtonClick);

            // Without useCalculatorButton the operator fields stay null, and only the digit, dot
            // and clear keys respond.
            if (useCalculatorButton) {

                buttonAdd = this.view.findViewById(R.id.calc_add_Button);
                buttonSubtract = this.view.findViewById(R.id.calc_subtract_Button);
                buttonMulti = this.view.findViewById(R.id.calc_multi_Button);
                buttonDivide = this.view.findViewById(R.id.calc_divide_Button);
                buttonEqual = this.view.findViewById(R.id.calc_equal_Button);

                buttonAdd.setOnClickListener(calculatorButtonClick);
                buttonSubtract.setOnClickListener(calculatorButtonClick);
                buttonMulti.setOnClickListener(calculatorButtonClick);
                buttonDivide.setOnClickListener(calculatorButtonClick);
                buttonEqual.setOnClickListener(calculatorButtonClick);
            }

            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Example: choosing the third unit gives position 2, so unitIndex becomes 3
                    // and currentCoefficient becomes that unit's coefficient.
                    UnitModel model = units.get(position);
                    currentCoefficient = model.getCoefficient();
                    unitIndex = position + 1;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /**
         * Set by =. The next operator resets it through addItem; the next digit resets it through
         * WriteText, which also starts a new calculation.
         */
        private boolean isEqualCommand = false;

        public void addItem() {

            // The first operator after = only clears the flag. The list still holds the finished
            // calculation, so new entries continue from its total. Example: after 2 + 3 = shows 5,
            // pressing +, then 4, then = gives 9.
            if (isEqualCommand) {
                isEqualCommand = false;
            } else {
                // Only an entry in input is recorded: after an operator or a preset float the
                // input is empty and the value shown is not recorded again, while a typed 0 is.
                if (!input.isEmpty()) {
                    OperationItem operationItem = new OperationItem();
                    operationItem.type = operationType;
                    operationItem.value = getValue();
                    operationItems.add(operationItem);
                }
            }
        }


        /**
         * Combines the entries from 0 strictly left to right, with no precedence. Example: the
         * keys 2 + 3 × 4 = record None 2, Add 3 and Multi 4. This gives 0+2=2, then 2+3=5, then
         * 5×4=20.
         */
        public float getTotal() {

            float total = 0;
            // The displayed entry is appended under whichever operator was pressed last, unless
            // input is empty: nothing typed since an operator, "=" or a preset float, whose value
            // is already recorded.
            if (!input.isEmpty()) {
                OperationItem operationItem = new OperationItem();
                operationItem.type = operationType;
                operationItem.value = getValue();
                operationItems.add(operationItem);
            }

            for (OperationItem operation : operationItems) {
                // None counts as Add, so the first entry, which is recorded with None, is added to
                // the starting 0.
                if (operation.type == OperationType.None || operation.type == OperationType.Add) {
                    total += operation.value;
                } else if (operation.type == OperationType.Multi) {
                    total = total * operation.value;
                } else if (operation.type == OperationType.Subtract) {
                    total = total - operation.value;
                } else if (operation.type == OperationType.Divide) {
                    if (operation.value > 0)
                        total = total / operation.value;
                }

            }

            return total;
        }


        /**
         * Parses the shown text. Any failure, such as a lone dot, gives 0 instead of throwing.
         */
        private float getValue() {
            float value = 0;
            try {
                value = Float.parseFloat(this.resultTextView.getText().toString());

            } catch (Exception ex) {

            }
            return value;
        }

        View.OnClickListener calculatorButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.calc_zero_Button:

                        WriteText("0");

                        break;
                    case R.id.calc_one_Button:
                        WriteText("1");

                        break;
                    case R.id.calc_two_Button:
                        WriteText("2");

                        break;
                    case R.id.calc_three_Button:
                        WriteText("3");

                        break;
                    case R.id.calc_four_Button:
                        WriteText("4");

                        break;
                    case R.id.calc_five_Button:
                        WriteText("5");

                        break;
                    case R.id.calc_six_Button:
                        WriteText("6");

                        break;
                    case R.id.calc_seven_Button:
                        WriteText("7");


                        break;
                    case R.id.calc_eight_Button:
                        WriteText("8");


                        break;
                    case R.id.calc_nine_Button:
                        WriteText("9");

                        break;
                    case R.id.calc_dot_Button:
                        // A second dot is blocked by checking input, and no dot is allowed when
                        // disableFractional is set.
                        if (!(input.contains(".")) && !disableFractional)
                            WriteText(".");

                        break;
                    case R.id.calc_clear_Button:
                        // Clear resets the display, the entry, the pending operator and the
                        // recorded list. It also sets isFirst, so the next key replaces the 0.0.
                        input = "0.0";
                        isFirst = true;
                        resultTextView.setText(input);
                        operationType = OperationType.None;
                        operationItems = new ArrayList<OperationItem>();
                        break;


                    case R.id.calc_add_Button:
                        // Each operator first records the entry typed so far under the previous
                        // operator. It then stores itself as the pending operator, resets the
                        // display to 0.0 and empties input. Example: for 8 − 3, pressing − records
                        // None 8; typing 3 and then = records Subtract 3 and gives 8−3=5.
                        addItem();
                        operationType = OperationType.Add;
                        resultTextView.setText("0.0");
                        input = "";
                        break;
                    case R.id.calc_subtract_Button:
                        addItem();
                        resultTextView.setText("0.0");
                        input = "";
                        operationType = OperationType.Subtract;
                        break;
                    case R.id.calc_divide_Button:
                        addItem();
                        operationType = OperationType.Divide;
                        resultTextView.setText("0.0");
                        input = "";
                        break;
                    case R.id.calc_multi_Button:
                        addItem();
                        operationType = OperationType.Multi;
                        resultTextView.setText("0.0");
                        input = "";
                        break;
                    case R.id.calc_equal_Button:
                        // The flag is set before getTotal so the next key knows a result is
                        // showing. Input is emptied afterwards so the total is not recorded again
                        // as an entry.
                        isEqualCommand = true;
                        float total = getTotal();
                        resultTextView.setText(String.valueOf(total));
                        input = "";

                        break;
                }

            }
        };

        private void WriteText(String value) {
            // A number typed after "=" starts a new calculation.
            if (isEqualCommand) {
                isEqualCommand = false;
                operationType = OperationType.None;
                operationItems = new ArrayList<OperationItem>();
            }
            // The first key after construction or clear replaces input, including the 0.0 that
            // clear leaves; later keys append. Example: clear, then 7, shows 7 rather than 0.07.
            if (isFirst) {
                input = value;
            } else {
                input += value;
            }
            isFirst = false;
            resultTextView.setText(input);
        }
    }
}
