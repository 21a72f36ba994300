/*
 * Collects HTTP header pairs and passes them to an external player Intent. Both lists are created
 * together on the first add, so they always have the same length. With no headers any player
 * package is allowed; once headers exist, only a package whose name contains the tested prefix is
 * allowed and receives them.
 */
package com.seltelor.lazymediadeluxe.model.media;

import android.content.Intent;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayerHeaders implements Serializable {

    private ArrayList<String> names;
    private ArrayList<String> values;

    public void add(Pair<String, String> header) {
        if (names == null) {
            names = new ArrayList<String>();
            values = new ArrayList<String>();
        }

        names.add(header.first);
        values.add(header.second);
    }

    public boolean isAllowed(String packageName) {
        if (names != null) {
            return isMxPlayer(packageName);
        }
        return true;
    }

    public Intent attachTo(String packageName, Intent intent) {

        if (names != null && isMxPlayer(packageName)) {
            // Headers are passed as an alternating name/value array
            String[] headers = new String[names.size() * 2];
            int ic = 0;
            for (int i = 0; i < names.size() * 2; i += 2) {
                headers[i] = names.get(ic);
                headers[i + 1] = values.get(ic);
                ic++;
            }
            intent.putExtra("headers", headers);
        }

        return intent;
    }

    public boolean isMxPlayer(String packageName) {
        return packageName.contains("com.mxtech.");
    }

}
