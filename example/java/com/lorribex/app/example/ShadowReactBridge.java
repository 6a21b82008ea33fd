package com.lorribex.app.example;

import com.facebook.react.bridge.ReactBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** React Native's C++ bridge libraries can't load on the JVM; the JS side here needs none of them. */
@Implements(ReactBridge.class)
public class ShadowReactBridge {
    /**
     * Left empty so that no native library is loaded.
     */
    @Implementation
    protected static void staticInit() {
    }
}
