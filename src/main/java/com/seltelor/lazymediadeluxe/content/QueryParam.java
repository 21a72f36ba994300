package com.seltelor.lazymediadeluxe.content;

import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.content.ContentTypes.EncodeMode;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.io.Serializable;

public class QueryParam implements Serializable {
    private String key;
    private String template;
    private EncodeMode encoding;
    private String emptyValue;

    public QueryParam(String key, String template) {
        this(key, template, EncodeMode.none, "");
    }

    public QueryParam(String key, String template, EncodeMode encoding, String emptyValue) {
        this.key = key;
        this.template = template;
        this.encoding = encoding;
        this.emptyValue = emptyValue;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns "" when params is null, the key is absent, or the encoded value is empty or equals
     * emptyValue. emptyValue is compared after encoding. Otherwise every "{s}" in template becomes
     * the value, so with EncodeMode.none, template "year={s}" and value "2010" give "year=2010".
     */
    public String buildParam(ParamMap params) {
        String value = "";
        if (params != null && params.containsKey(key)) {
            value = encodeValue(params.get(key));

            if (!TextUtils.isEmpty(value) && !value.equals(emptyValue))
                value = new String(template).replace("{s}", value);
            else
                value = "";
        }

        return value;
    }

    public Pair<String, String> buildPair(ParamMap params) {
        String param = buildParam(params);
        // The pair always carries the key, and a missing value gives "" rather than null.
        if (!TextUtils.isEmpty(param))
            return Pair.create(key, param);
        else
            return Pair.create(key, "");
    }

    public String encodeValue(String value) {
        // Encodings without a case here return the value unchanged.
        switch (encoding) {
            case encode_1251:
                value = StringUtils.encodeCp1251Percent(value);
                break;
            case encode_utf:
                value = StringUtils.urlEncode(value);
                break;
        }
        return value;
    }
}
