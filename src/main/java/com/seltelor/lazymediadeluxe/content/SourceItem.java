/*
 * Describes one selectable option inside a server section: a numeric id used for lookup, a
 * category, a code passed on as a URL parameter, an optional list config and a single flag.
 */
package com.seltelor.lazymediadeluxe.content;

import java.io.Serializable;
import java.util.HashMap;

public class SourceItem implements Serializable {

    private int id;
    private Category type;
    private ListConfig config;
    private boolean single;

    private String code;

    public SourceItem(int id,
                      Category type,
                      String code,
                      ListConfig config,
                      boolean single)
    {
        init(id, type, code, config, single);
    }

    /**
     * The shorter constructors default single to true, and the three-argument one also leaves
     * config null.
     */
    public SourceItem(int id,
                      Category type,
                      String code,
                      ListConfig config)
    {
        init(id, type, code, config, true);
    }

    public SourceItem(int id,
                      Category type,
                      String code)
    {
        init(id, type, code, null, true);
    }

    private void init(int id,
                      Category type,
                      String code,
                      ListConfig config,
                      boolean single)
    {
        this.id = id;
        this.type = type;
        this.code = code;
        this.config = config;
        this.single = single;
    }

    public int getId(){
        return id;
    }
    public Category getType(){
        return type;
    }

    /**
     * Null when the item was built with the three-argument constructor.
     */
    public ListConfig getConfig(){
        return config;
    }

    public boolean isSingle(){
        return single;
    }

    /**
     * Builds a new map with the code under key C, so a template can substitute it for "[C]".
     */
    public HashMap<String, String> getParams(){
        HashMap<String, String> result = new HashMap<>();
        result.put("C", code);
        return result;
    }

}
