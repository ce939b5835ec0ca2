/*
 * Shows one product's code and picture, using the code and group extras sent by the catalog's long
 * tap. The picture is read from MplusImages/<group>/<code>.jpg under external storage, and a
 * not-found drawable is shown when that file does not exist.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.R;

import java.io.File;

public class CatalogDetailActivity extends AppCompatActivity {

    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_detail);

        Bundle args = getIntent().getExtras();

        String code = args.getString("code", "");
        String group = args.getString("group", "");

        ImageView imgView = (ImageView) findViewById(R.id.catalod_detail_imageView);
        textView = (TextView) findViewById(R.id.catalog_detail_textView);

        textView.setText(code);

        // setTransitionName exists only from API 21, so older devices skip the shared-element
        // naming.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String transitionName = args.getString("transitionName");
            imgView.setTransitionName(transitionName);
        }

        // Group "Drinks" and code "A1" give .../MplusImages/Drinks/A1.jpg; missing extras become
        // empty strings in the path.
        File imgFile = new  File(Environment.getExternalStorageDirectory() + "/MplusImages/" + group+"/" + code + ".jpg");

        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgView.setImageBitmap(myBitmap);
        }
        else {
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.not_found_product));
        }

    }

}
