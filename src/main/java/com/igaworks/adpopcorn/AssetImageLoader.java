package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import java.io.IOException;
import java.io.InputStream;

/** Shows an image of the app's assets in an ImageView, as its image or as its background. */
public class AssetImageLoader {
    /**
     * Only IOException is caught. An asset that is not an image decodes to null, and the view then
     * shows nothing.
     */
    public static void setImage(Context context, String assetName, ImageView view, boolean asBackground) {
        try (InputStream in = context.getAssets().open(assetName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (asBackground) view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            else view.setImageBitmap(bitmap);
        } catch (IOException ignored) {
            // A missing asset leaves the view empty.
        }
    }
}
