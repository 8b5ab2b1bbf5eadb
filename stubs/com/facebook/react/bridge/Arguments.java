// Stand-in for React Native's Arguments, with maps kept in Java.
package com.facebook.react.bridge;

import java.util.HashMap;

public class Arguments {
    public static WritableMap createMap() {
        // Returns a plain HashMap here; React Native builds a native-backed map.
        return new JavaOnlyMap();
    }

    private static class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
        @Override
        public boolean hasKey(String name) {
            return containsKey(name);
        }

        @Override
        public double getDouble(String name) {
            return (Double) get(name);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            put(key, value);
        }

        @Override
        public void putDouble(String key, double value) {
            put(key, value);
        }
    }
}
