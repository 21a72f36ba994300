/*
 * A string map that converts to and from a pair of parallel key and value arrays.
 */
package com.seltelor.lazymediadeluxe.content;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class ParamMap extends HashMap<String, String> {

    /**
     * keys[i] belongs to values[i]; the order is the HashMap's iteration order, not insertion
     * order.
     */
    public Pair<String[], String[]> toArrays() {
        String[] keys = new String[size()];
        String[] values = new String[size()];
        int i = 0;
        for (Map.Entry<String, String> entry : this.entrySet()) {
            keys[i] = entry.getKey();
            values[i] = entry.getValue();
            i++;
        }
        return Pair.create(keys, values);
    }

    public void putArrays(String[] keys, String[] values) {
        // Entries past the end of the shorter array are ignored, and a repeated key keeps its last
        // value.
        int size = Math.min(keys.length, values.length);
        for (int i=0;i<size;i++) {
            put(keys[i], values[i]);
        }
    }
}
