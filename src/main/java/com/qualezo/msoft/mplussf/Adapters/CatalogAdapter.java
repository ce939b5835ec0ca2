/*
 * Binds catalog items to RecyclerView cards, where each item is either a group or a product. The
 * nested holder reads the adapter's activity, text size and module, builds the card text and loads
 * a picture from external storage, downsampled by decodeImageFromFiles. Taps and long presses go
 * to the OnItemClickListener given at construction. Product cards show name, amount, price with
 * currency and a remaining figure; group cards show only the name.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Components.ProportionalImageView;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.GridItem;
import com.qualezo.msoft.mplussf.R;

import java.io.File;
import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.ItemViewHolder> {
    private Activity activity;
    private List<GridItem> data;
    private OnItemClickListener clickListener;
    /**
     * Decides the sign of the current amount in the rest figure; Arrival flips it.
     */
    private Constants.Modules module;
    /**
     * Passed to setTextSize on every bind, which reads the number as scaled pixels.
     */
    private int textSize;

    public CatalogAdapter(Activity context, List<GridItem> items,int textSize, Constants.Modules module,OnItemClickListener listener) {
        this.activity = context;
        this.data = items;
        this.module=module;
        this.clickListener = listener;
        this.textSize = textSize;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_catalog_item,parent,false);
        return  new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        GridItem item = data.get(position);
        holder.bind(item,position,clickListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        public TextView textView;
        public ProportionalImageView imageView;

        public ItemViewHolder(View v) {
            super(v);

            textView = (TextView) v.findViewById(R.id.catalog_item_textView);
            imageView = (ProportionalImageView) v.findViewById(R.id.catalog_item_imageView);
        }
        /**
         * Runs on every bind, including recycled holders, so the text, the image and both
         * listeners are replaced each time; position is captured as bound and handed to the
         * listener unchanged.
         */
        public void bind(final GridItem item, final int position, final OnItemClickListener clickListener){

            textView.setTextSize(textSize);

            String textData ="";

            if(!item.isGroup()){
                float currentAmount = item.getCurrentAmount();
                // For Arrival, rest minus the negated amount adds it: with rest 10 and amount 3
                // the card shows 13, while other modules show 7.
                if (module==Constants.Modules.Arrival){
                    currentAmount = currentAmount * -1;
                }

                 textData = item.getName() + "\n" + activity.getString(R.string.amount) + ": " + item.getCurrentAmount() + "\n" +
                                     activity.getString(R.string.price) + ": " + String.valueOf(item.getPrice()) + " " + Utils.getCurrencyAsString(activity) + "\n" +
                                     activity.getString(R.string.rest) + ": " + String.valueOf( item.getRest() -  currentAmount);

                // Product pictures are looked up as MplusImages/<group name>/<code>.jpg under
                // external storage; a missing file falls back to the not_found_product drawable.
                String imgPath = Environment.getExternalStorageDirectory() + "/MplusImages/" + item.getGroupName() + "/" +  item.getCode() + ".jpg";
                File imgFile = new  File(imgPath);
                if(imgFile.exists()){
                    Bitmap  myBitmap = decodeImageFromFiles(imgFile.getAbsolutePath(),100,100);
                    imageView.setImageBitmap(myBitmap);
                } else {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.not_found_product));
                }

                // The product code becomes the image's transition name, so each product image has
                // its own name for a shared-element transition started from the long-press
                // callback.
                ViewCompat.setTransitionName(imageView, item.getCode());

            } else {
                textData = item.getName();

                // Group pictures sit directly in MplusImages, named after the group, and are
                // decoded against a smaller 50x50 target.
                String imgPath = Environment.getExternalStorageDirectory() + "/MplusImages/" + item.getName() +  ".jpg";
                File imgFile = new  File(imgPath);
                if(imgFile.exists()){
                    Bitmap  myBitmap = decodeImageFromFiles(imgFile.getAbsolutePath(),50,50);
                    imageView.setImageBitmap(myBitmap);
                } else {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.not_found_product));
                }

            }

            textView.setText(textData);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v)
                {
                    // The listener must be non-null, since a tap calls it without a check.
                    clickListener.onItemClick(item, position);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onItemLongClick(item,position,imageView);
                    // Returning true consumes the long press, so no plain click fires after it.
                    return true;
                }
            });

        }
    }

    /**
     * Decodes twice: first bounds only, then the pixels with a power-of-two sample size. Scale
     * doubles while one more halving still leaves both sides at or above the target. For an
     * 800x600 file and a 100x100 target, scale goes 1, 2, 4 and stops because 600/4/2 is 75,
     * giving about 200x150.
     */
    public Bitmap decodeImageFromFiles(String path, int WIDTH, int HIGHT) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path ,o);
        int scale = 1;
        while (o.outWidth / scale / 2 >= WIDTH && o.outHeight / scale / 2 >= HIGHT) {
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        Bitmap bmp = BitmapFactory.decodeFile(path, o2);
        return bmp;
    }

    /**
     * Implemented by the screen hosting the grid; the long-press variant also gets the card's
     * image view.
     */
    public interface OnItemClickListener {
        void onItemClick(GridItem item, int position);
        void onItemLongClick(GridItem item, int position,ImageView imageView);
    }
}
