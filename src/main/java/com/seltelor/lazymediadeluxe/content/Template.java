/*
 * Turns a pattern string into a filled string by replacing bracketed keys. Each placeholder key is
 * replaced first, with the value that placeholder builds from the parameters, and then every
 * remaining parameter key is replaced with its value.
 */
package com.seltelor.lazymediadeluxe.content;

import android.text.TextUtils;

import java.io.Serializable;

public class Template implements Serializable {

    private String template;
    private QueryParam[] placeholders;

    public Template(String template, QueryParam... placeholders){
        this.template = template;
        this.placeholders = placeholders;
    }

    public static String wrapKey(String key) {
        return new StringBuffer().append("[").append(key).append("]").toString();
    }

    /**
     * Placeholders run first, so a key present as both a placeholder and a parameter takes the
     * placeholder's value. Empty keys and null values are skipped, which leaves their brackets in
     * place.
     */
    public String fill(ParamMap params) {
        String result = new String(template);

        if (placeholders != null) {
            for (QueryParam placeholder : placeholders) {
                result = result.replace(wrapKey(placeholder.getKey()), placeholder.buildParam(params));
            }
        }
        if (params != null) {
            for (String key : params.keySet()){
                if (TextUtils.isEmpty(key)) continue;
                String paramKey = wrapKey(key);
                String paramVal = params.get(key);
                if (TextUtils.isEmpty(paramKey) || (paramVal == null)) continue;
                result = result.replace(paramKey, paramVal);
            }
        }
        return result;
    }
}
