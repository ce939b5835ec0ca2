/*
 * Acts as the startup screen: it stamps the opening time and seeds the authorization key
 * preference when that is empty. A background thread then creates the app's directories, waits two
 * seconds and asks for eight permissions. Once all are granted, it makes sure a phone IMEI file
 * exists, asking the user for the IMEI where needed, then checks the license and either opens
 * MainActivity or offers to download a license. The screen finishes when MainActivity returns, on
 * back, or when no license can be obtained.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.qualezo.msoft.mplussf.Dialogs.PhoneImeiDialog;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.FileManager;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.R;

public class EntryActivity extends AppCompatActivity {

    /**
     * Ties the request made in requestPermission to its case in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_CODE = 200;
    public static int apiVersion = Build.VERSION.SDK_INT;
    /**
     * checkPermissions requires every entry here, so refusing any one of them blocks startup.
     */
    private String[] permissions = new String[]{Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.INTERNET,Manifest.permission.BLUETOOTH,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Public static and set in initPart2, so other code can read the IMEI without an instance of
     * this activity.
     */
    public static String phoneImei;
    public static String company;
    private Thread thread;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);

        saveCurrentDateInPreference();

        String key = PreferenceHelper.getStringPreference(getApplicationContext(),"authorizationKey","");
        // Writes a default only when no key is stored, so an existing key is never overwritten.
        if(Utils.stringIsNullOrEmpty(key)){
            PreferenceHelper.savePreference(getApplicationContext(),"authorizationKey","0000000000");
        }
        // Directory creation and the two-second pause run off the UI thread, and the permission
        // request follows them on the same thread.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileManager.createDirectories();
                Wait();
                requestPermission();
            }
        });

        thread.start();

    }

    /**
     * The dialog opens only when Utils.moreThanApi() holds and the IMEI file is missing or empty.
     * An empty answer calls this method again, which reopens the dialog; a non-empty answer is
     * written to the file before initPart2 runs.
     */
    private void checkPhoneImeiFile () {
        String oldImei = FileManager.readAllToEnd1("/mplus_1/phoneImei.txt");
        if (Utils.moreThanApi() && !(Boolean) (FileManager.existFile("/mplus_1/phoneImei.txt") && !Utils.stringIsNullOrEmpty(oldImei))) {
            final PhoneImeiDialog dialog = new PhoneImeiDialog(EntryActivity.this);
            dialog.setConfirmClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Utils.stringIsNullOrEmpty(dialog.getResult())) {
                        checkPhoneImeiFile();
                    } else {
                        FileManager.createFile("/mplus_1/phoneImei.txt", dialog.getResult(), true);
                        initPart2();
                    }
                }
            });
            dialog.initiliaze();
            dialog.show();
        } else {
            initPart2();
        }
    }

    private void saveCurrentDateInPreference() {
        // Stores the current time, formatted and then converted to an epoch value, under
        // openedDate.
        long epochDate = Utils.convertEpochDate(Utils.getCurrentDateAsFormat("yyyy-MM-dd HH:mm:ss"), "");
        PreferenceHelper.saveLongPreference(getApplicationContext(), "openedDate", epochDate);
    }

    private void Wait(){
        try {
            // Blocks the background thread, not the UI thread, for two seconds.
            Thread.sleep(2000);
        } catch (Exception e) {

        }
    }

    /**
     * A valid license goes straight to MainActivity. Otherwise a dialog shows the IMEI and, on
     * confirm, tries to download a license file. A non-empty reply is stored with the current day
     * of year and MainActivity opens; an empty reply leads to a dialog whose two buttons both end
     * the app through Utils.finishByApi.
     */
    private void initPart2() {
        phoneImei = Utils.GetPhoneImei(EntryActivity.this);
        if (Utils.CheckLicense(getApplicationContext(),phoneImei)) {
            toMainActivity();
        } else {
            final  AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(this,getString(R.string.warning),getString(R.string.download_license_file) + " " + phoneImei,false,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    phoneImei = Utils.GetPhoneImei(EntryActivity.this);
                    String response = Utils.GetLisenceFile(getApplicationContext());
                    if(!Utils.stringIsNullOrEmpty(response)) {
                        PreferenceHelper.savePreference(getApplicationContext(),"license",response);
                        PreferenceHelper.savePreference(getApplicationContext(),"licenseDay",String.valueOf(Utils.getDayOfYear()));
                        dialog.dismiss();
                        toMainActivity();
                    } else {
                        AlertDialog.Builder demoDialog = DialogHelper.getAlertDialogWithListener(EntryActivity.this,getString(R.string.warning),getString(R.string.cannot_download_license) + "\n" + phoneImei,false,getString(R.string.demo),getString(R.string.cancel),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Utils.finishByApi(EntryActivity.this);
                            }
                        },new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Utils.finishByApi(EntryActivity.this);
                            }
                        });

                        demoDialog.show();
                    }
                }
            });

            dialog.show();
        }
    }

    private void toMainActivity(){
        Intent intent = new Intent(this,MainActivity.class);
        // Request code 5 is not checked, because onActivityResult finishes this screen through
        // Utils.finishByApi for any result.
        startActivityForResult(intent,5);
    }

    /**
     * Rechecks every permission from scratch and stops at the first one not granted; grantResults
     * is not consulted.
     */
    private boolean checkPermissions() {
        boolean result = true;
        for(int i=0; i < this.permissions.length; i++) {
            int grant = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[i]);
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }

        return result;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        Utils.finishByApi(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.finishByApi(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // Only a non-empty result is handled; an empty array, as Android delivers when the
                // request is interrupted, does nothing.
                if (grantResults.length > 0) {
                    if (checkPermissions()) {
                        // Storage may have been refused when onCreate made the directories.
                        FileManager.createDirectories();
                        checkPhoneImeiFile();
                    } else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access location data and camera.", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            // On Android M and later, the user can confirm to ask for the whole
                            // list again, which leads back into this method.
                            final AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(EntryActivity.this, getString(R.string.warning), "You need to allow access to both the permissions", false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(permissions,
                                                PERMISSION_REQUEST_CODE);
                                    }
                                }
                            });

                            dialog.show();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
