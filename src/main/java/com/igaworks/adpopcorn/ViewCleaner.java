package com.igaworks.adpopcorn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/** Lets go of a closed dialog's views: their images, backgrounds and click listeners, all the way down. */
public class ViewCleaner {
    /**
     * Clears depth-first so every descendant lets go of its images, backgrounds and click
     * listeners. A null view does nothing.
     */
    public static void release(View view) {
        if (view == null) return;
        // Unhooks the drawable's callback so the drawable no longer holds a reference back to this
        // view.
        if (view.getBackground() != null) view.getBackground().setCallback(null);
        view.setBackground(null);
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
        // AdapterView throws on setOnClickListener, even when the listener is null.
        if (!(view instanceof AdapterView)) view.setOnClickListener(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) release(group.getChildAt(i));
        }
    }
}
