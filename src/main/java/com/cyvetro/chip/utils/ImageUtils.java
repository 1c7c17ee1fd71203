/*
 * Decodes image resources into bitmaps or drawables straight from the raw stream, reads an image's
 * width from its header alone, and frees the bitmap behind an ImageView or a Button background.
 * The loaders open the resource stream, decode it with purgeable options, then close the stream.
 * The unload methods recycle the bitmap and detach it, so a bitmap must not be shared with any
 * view that still needs it.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class to operate bitmap image
 * Hold all the public static functions
 *
 */
public class ImageUtils {

    /**
     * Load the resource image as bitmap
     * decoded with the ALPHA_8 config
     */
    public static Bitmap createBitmapWithoutCache(Context context, int resID)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inInputShareable = false;
        // ALPHA_8 keeps one alpha byte per pixel, so colour is discarded and only transparency
        // survives.
        opts.inPreferredConfig = Bitmap.Config.ALPHA_8;

        InputStream is = context.getResources().openRawResource(resID);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Load the resource image as bitmapDrawable
     */
    public static BitmapDrawable createBitmapDrawableWithoutCache(Context context, int resID)
    {
        BitmapDrawable drawable = null;
        // An id of 0 means no resource, so null is returned instead of opening a stream.
        if( resID != 0 )
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inInputShareable = false;

            InputStream is = context.getResources().openRawResource(resID);
            Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            drawable = new BitmapDrawable(context.getResources(), bmp);
        }

        return drawable;
    }

    /**
     * release the resource
     */
    public static void unloadImageView(ImageView vImg)
    {
        if( vImg != null && vImg.getDrawable() != null && vImg.getDrawable() instanceof BitmapDrawable )
        {
            BitmapDrawable drawable = (BitmapDrawable)vImg.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            if( bitmap != null ) {
                // A recycled bitmap can no longer be drawn, so the view's image is cleared right
                // after, to stop it drawing freed pixels.
                bitmap.recycle();
            }

            vImg.setImageBitmap(null);
        }
    }

    /**
     * release the resource
     */
    public static void unloadButton(Button btn)
    {
        if( btn != null && btn.getBackground() != null && btn.getBackground() instanceof BitmapDrawable )
        {
            BitmapDrawable drawable = (BitmapDrawable)btn.getBackground();
            Bitmap bitmap = drawable.getBitmap();
            if( bitmap != null ) {
                bitmap.recycle();
            }

            // Cleared for the same reason as in unloadImageView. setBackground needs API level 16
            // or later.
            btn.setBackground(null);
        }
    }


    /**
     * get the image width
     */
    public static int getResourceImageWidth( Context context, int resourceId )
    {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read: decodeResource returns null and
        // just fills outWidth and outHeight, so no pixel memory is allocated.
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, dimensions);
        int imageHeight = dimensions.outHeight;
        int imageWidth = dimensions.outWidth;
        return imageWidth;
    }
}
