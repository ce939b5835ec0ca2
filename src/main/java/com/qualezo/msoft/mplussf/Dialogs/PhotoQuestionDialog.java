/*
 * Collects one or more photos as the answer to a question in a non-cancelable dialog. Tapping the
 * camera image calls ImageUtil.takePicture with the hosting Activity. Each bitmap later passed to
 * setImageView is rotated, added to the thumbnail strip and stored as compressed bytes, and
 * validatePass and getResult read that stored set. initiliaze must run before setImageView,
 * because it creates the strip and the camera image.
 */
package com.qualezo.msoft.mplussf.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualezo.msoft.mplussf.Managers.ImageUtil;
import com.qualezo.msoft.mplussf.Models.Question.Questions;
import com.qualezo.msoft.mplussf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoQuestionDialog extends AlertDialog.Builder {

    private Activity context;
    private DialogInterface.OnClickListener confirmClickListener;

    private LinearLayout photoListLayout;

    /**
     * Keys are insertion indexes 0, 1, 2 and so on, matching the tag on each thumbnail.
     */
    private HashMap<Integer, byte[]> photoList;
    private boolean canPass;


    private ImageView imageView;
    /**
     * Compression quality passed to ImageUtil.bitmapToByteArray; it stays 100 until setQuestion
     * replaces it with the question's value.
     */
    private int quality;

    public static int CAMERA_REQUEST = 333;

    public PhotoQuestionDialog(Activity context) {
        super(context, R.style.MPlusDialogTheme);
        this.context = context;
        photoList = new HashMap<>();
        quality = 100;
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener listener) {
        confirmClickListener = listener;
    }

    public void initiliaze() {
        setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_photo_question_dialog, null);
        setView(view);
        photoListLayout = (LinearLayout) view.findViewById(R.id.photo_list_layout);

        imageView = (ImageView) view.findViewById(R.id.photo_question_take_photo_imageview);
        imageView.setOnClickListener(imageClickListener);
        setPositiveButton(context.getString(R.string.ok), confirmClickListener);
    }

    public void setQuestion(Questions question) {
        canPass = question.isPass();
        quality = question.getQuality();
        setTitle(question.getQuestion());
    }

    public boolean validatePass() {
        // Passes for optional questions, or once at least one photo has been added.
        return canPass || photoList.size() > 0;
    }

    public List<byte[]> getResult() {
        List<byte[]> result = new ArrayList<>();
        // The result follows HashMap iteration order, which the map's contract does not tie to
        // insertion order.
        for (Map.Entry<Integer, byte[]> item : photoList.entrySet()) {
            result.add(item.getValue());
        }
        return result;
    }

    public void setImageView(Bitmap bitmap) {
        // Each time a photo arrives, the camera image is set back to the add-photo icon.
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_a_photo_black_24dp));
        Bitmap bmp = ImageUtil.rotate(bitmap, 90);

        ImageView image = new ImageView(context);
        image.setImageBitmap(bmp);
        image.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
        image.setOnLongClickListener(longClickListener);
        // The tag and the map key are both the photo count before this one, so the first photo
        // gets 0 and the second gets 1.
        image.setTag(photoList.size());
        photoListLayout.addView(image);

        photoList.put(photoList.size(), ImageUtil.bitmapToByteArray(bmp,quality));
    }

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageUtil.takePicture(context);
        }
    };
}
