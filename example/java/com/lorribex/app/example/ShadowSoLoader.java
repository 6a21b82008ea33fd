package com.lorribex.app.example;

import android.content.Context;
import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** React Native's native libraries can't load on the JVM, so there is nothing for SoLoader to set up. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    /**
     * Empty, so SoLoader neither looks for nor loads any library.
     */
    @Implementation
    protected static void init(Context context, ExternalSoMapping mapping) {
    }
}
