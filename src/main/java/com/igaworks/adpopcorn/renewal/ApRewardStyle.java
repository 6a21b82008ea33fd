package com.igaworks.adpopcorn.renewal;

import android.graphics.Color;

/** The offerwall's look that the app sets: its main colour, and whether screens draw edge to edge. */
public class ApRewardStyle {
    /**
     * Parsed once, when the class loads, into an opaque colour int such as 0xFFF72F08.
     */
    public static int mainOfferwallColor = Color.parseColor("#F72F08");
    /**
     * When false, screens keep their default window insets.
     */
    public static boolean enableEdgeToEdge = false;
}
