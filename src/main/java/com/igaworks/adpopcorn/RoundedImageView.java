/*
 * Rounds its corners by clipping to an outline that the provider rebuilds from the view's current
 * size, so the rounding follows resizes; a radius of 0 or less turns clipping off.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/** An ImageView whose corners are rounded by the given radius, in pixels. */
public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context, int radiusPx) {
        super(context);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
        setClipToOutline(radiusPx > 0);
    }
}
