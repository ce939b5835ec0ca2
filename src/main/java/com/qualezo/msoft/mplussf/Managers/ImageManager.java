/*
 * Downloads images for product groups and products from the server into a folder under external
 * storage, and registers each image it decodes with the MediaStore. downloadProductImages asks
 * whether to fetch every image or only missing ones. InternalDownloadImage then shows a progress
 * dialog and walks the stored groups and products on a background thread, calling
 * DownloadImageTask.execute for each item in turn. The count and progressDialog fields link each
 * download to the dialog's message, and the dialog is dismissed after the last item. A group image
 * is saved as root/group.jpg with a directory of the same name; a product image is saved as
 * root/subGroup/code.jpg.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import com.qualezo.msoft.mplussf.API.ApiDestination;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;
import com.qualezo.msoft.mplussf.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class ImageManager {
    /**
     * Created in InternalDownloadImage and updated by every DownloadImageTask through
     * DialogHelper.setMessageProgressDialog.
     */
    private ProgressDialog progressDialog;
    private String rootFolder = "MplusImages";


    public void downloadProductImages(final Activity context) {
        // The first two listeners start a download with isAll set to true and false respectively;
        // the third only closes the dialog.
        AlertDialog.Builder builder = DialogHelper.getAlertDialogWithListener(context,
                context.getString(R.string.warning),
                "Şəkillər serverdən yüklənilsin mi ?",
                false,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The field is assigned and then passed along; inside
                        // InternalDownloadImage the parameter of the same name hides the field.
                        isAll = true;
                        dialog.dismiss();
                        InternalDownloadImage(context,isAll);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isAll = false;
                        dialog.dismiss();
                        InternalDownloadImage(context,isAll);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                },
                "Hamısını yüklə",
                context.getString(R.string.cancel),
                "Yeniləri yüklə"

        );
        builder.show();
    }

    private boolean isAll;
    /**
     * Counts processed images within one run and numbers the progress message.
     */
    private int count = 0;
    private void InternalDownloadImage(final Activity context,final boolean isAll) {
        try {
            // The third argument makes the dialog indeterminate; setCancelable(false) keeps it up
            // until the worker dismisses it.
            progressDialog = ProgressDialog.show(context, context.getString(R.string.downloading), context.getString(R.string.print_formats_downloading), true);
            progressDialog.setCancelable(false);


            Thread thread = new Thread(new Runnable() {
                public void run() {
                    List<Product> productList = Product.listAll(Product.class);
                    List<ProductGroup> productGroupList = ProductGroup.listAll(ProductGroup.class);
                    // Reset at the start of each run so the progress numbering restarts at 1.
                    count=0;

                    if (isAll){
                        // A full download empties the image folder first, so images from earlier
                        // runs do not remain.
                        FileManager.removeDirectoryContent(rootFolder);
                    }

                    for (ProductGroup group : productGroupList) {
                        // Main groups are skipped, so only subgroups get an image.
                        if (group.isMainGroup())
                            continue;
                        // Dots become "$" in the key used for the download URL and the existence
                        // checks; for example, "A.B" becomes "A$B".
                        String groupName = group.getName().replace(".", "$");
                        String downloadUrl = ApiDestination.getDownloadImageUrl(groupName);

                        boolean existDirectory = FileManager.existFile("/"+rootFolder+"/"+groupName);
                        boolean existFile = FileManager.existFile("/"+rootFolder+"/"+groupName+".jpg");

                        // When only new images are wanted, skip groups already downloaded
                        if ( !isAll) {
                            // In new-only mode a group is skipped only when both its directory and
                            // its .jpg exist; if either is missing, the group is downloaded again.
                            if (isAll || (existDirectory && existFile))
                                continue;
                        }

                        // execute runs directly on this worker thread, so downloads happen one
                        // after another and the loop waits for each.
                        new DownloadImageTask(context,existFile,existDirectory).execute(downloadUrl, group.getName(),"","");
                    }


                    for (int i = 0; i < productList.size(); i++) {
                        Product product = productList.get(i);
                        // The "$" form is used only in the URL; the file check uses the unchanged
                        // code and subgroup.
                        String productCode = product.getCode().replace(".", "$");
                        String downloadUrl = ApiDestination.getDownloadImageUrl(productCode);
                        boolean existFile = FileManager.existFile("/"+rootFolder+"/"+product.getSubGroup()+"/"+product.getCode()+".jpg");

                        // Equivalent to isAll || !existFile; for example, in new-only mode a
                        // product whose file exists is not downloaded.
                        if (isAll ||  (!isAll && !existFile)){
                            new DownloadImageTask(context,existFile,false).execute(downloadUrl,"", product.getCode(),product.getSubGroup());
                        }
                    }
                    // Reached only after every execute call has returned, because the downloads
                    // are synchronous.
                    progressDialog.dismiss();
                }
            });
            thread.start();
        } catch (Exception ex) {
            progressDialog.dismiss();
        }
    }

    /**
     * A plain class rather than a background task: execute runs on whichever thread calls it.
     */
    private class DownloadImageTask  {
        private Activity context;
        private boolean existFile = false;
        private boolean existDirectory;

        public DownloadImageTask(Activity context, boolean existFile, boolean existDirectory) {
            this.context = context;
            this.existFile = existFile;
            this.existDirectory = existDirectory;
        }

        /**
         * A non-empty groupName selects the group path; otherwise productCode and productSubGroup
         * build the path. Returns the decoded bitmap, or null.
         */
        protected Bitmap  execute(String url, String groupName, String productCode, String productSubGroup) {
            Bitmap bmp = null;
            String itemName;
            String filePath = Environment.getExternalStorageDirectory()+"";
            try {
                if (!Utils.stringIsNullOrEmpty(groupName)){
                    itemName = groupName;
                    filePath+="/"+rootFolder+"/"+ groupName +".jpg";
                    // Creates the directory named after the group next to the group's image.
                    FileManager.createDirectory("/"+rootFolder+"/"+ groupName);
                }else {
                    itemName = productCode;
                    filePath+="/"+rootFolder+"/"+ productSubGroup+"/"+ productCode +".jpg";
                }

                InputStream inputStream = new URL(url).openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outHeight = 200;
                options.outWidth = 200;

                bmp = BitmapFactory.decodeStream(inputStream,null, options);
                inputStream.close();
                // The count rises for each stream that opens and is decoded, even when decoding
                // yields null, giving messages such as "3 - name".
                count++;
                DialogHelper.setMessageProgressDialog(context, progressDialog, String.valueOf(count) + " - " + itemName);

                if (bmp != null) {
                    OutputStream outputStream = new FileOutputStream(filePath);
                    // Re-encodes the image as JPEG at quality 50 before saving it.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                    outputStream.close();
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // The MediaStore entry points at the saved file path and is stamped with the
                    // current time.
                    values.put(MediaStore.MediaColumns.DATA, filePath);

                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            } catch (Exception ex) {
                // Failures are only printed; the worker moves on to the next item.
                ex.printStackTrace();
            }
            return bmp;
        }
    }

}
