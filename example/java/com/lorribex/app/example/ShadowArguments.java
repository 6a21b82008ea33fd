/*
 * Robolectric shadow of the bridge's Arguments that swaps each map and array it creates for a
 * Java-only one. makeNativeMap first turns the given Java map, with any nested maps and lists,
 * into Java-only containers through toJs. It then returns a mock whose calls all run on that one
 * converted map, so what a test puts through the mock it reads back from it.
 */
package com.lorribex.app.example;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import org.mockito.Mockito;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JS side's maps: React Native's native maps need its C++ libraries, which the JVM can't load, so
 * the bridge's map factories hand out its Java-only maps, as they hold the same data.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    /** A WritableNativeMap answered by a Java-only map that holds the converted values. */
    @Implementation
    protected static WritableNativeMap makeNativeMap(Map<String, Object> map) {
        JavaOnlyMap values = (JavaOnlyMap) toJs(map);
        // The mock's answer finds the public JavaOnlyMap method with the same name and parameter
        // types and invokes it on values, so only methods that JavaOnlyMap also has can be
        // answered.
        return Mockito.mock(WritableNativeMap.class, invocation -> {
            Method method = invocation.getMethod();
            return JavaOnlyMap.class.getMethod(method.getName(), method.getParameterTypes()).invoke(values, invocation.getArguments());
        });
    }

    /**
     * Recursive: maps become JavaOnlyMap, lists JavaOnlyArray, and anything else, null included,
     * comes back unchanged.
     */
    static Object toJs(Object value) {
        if (value instanceof Map) {
            JavaOnlyMap out = new JavaOnlyMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = toJs(e.getValue());
                // Keys are stringified, so a null key becomes "null" and the keys 1 and "1" land
                // on the same key.
                String key = String.valueOf(e.getKey());
                // Each number is stored as a double, e.g. an Integer 3 reads back as 3.0; an
                // object of no listed type is stored as its toString().
                if (v == null) out.putNull(key);
                else if (v instanceof Boolean) out.putBoolean(key, (Boolean) v);
                else if (v instanceof Number) out.putDouble(key, ((Number) v).doubleValue());
                else if (v instanceof JavaOnlyMap) out.putMap(key, (JavaOnlyMap) v);
                else if (v instanceof JavaOnlyArray) out.putArray(key, (JavaOnlyArray) v);
                else out.putString(key, v.toString());
            }
            return out;
        }
        if (value instanceof List) {
            JavaOnlyArray out = new JavaOnlyArray();
            for (Object item : (List<?>) value) {
                Object v = toJs(item);
                // Items keep their list order and follow the same type rules as map values.
                if (v == null) out.pushNull();
                else if (v instanceof Boolean) out.pushBoolean((Boolean) v);
                else if (v instanceof Number) out.pushDouble(((Number) v).doubleValue());
                else if (v instanceof JavaOnlyMap) out.pushMap((JavaOnlyMap) v);
                else if (v instanceof JavaOnlyArray) out.pushArray((JavaOnlyArray) v);
                else out.pushString(v.toString());
            }
            return out;
        }
        return value;
    }
}
