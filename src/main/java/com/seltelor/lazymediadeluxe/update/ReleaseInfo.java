/*
 * Parses update JSON of the form {"release": {version_code, version_name, date, description,
 * urls}} into public fields, and reports whether enough was read to offer an update.
 */
package com.seltelor.lazymediadeluxe.update;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReleaseInfo {
    public Integer versionCode;
    public String versionName;
    public String date;
    public String description;
    public String[] urls;

    public ReleaseInfo(String jsonText){
        parse(jsonText);
    }

    /**
     * Any parse error is printed and swallowed, and fields read before the error stay set. A
     * missing release object or urls array leaves urls null, which isValid rejects.
     */
    public void parse(String jsonText) {
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            if (jsonObject.has("release")) {
                JSONObject updateJson = (JSONObject) jsonObject.get("release");
                versionCode = updateJson.getInt("version_code");
                versionName = updateJson.getString("version_name");
                date = updateJson.getString("date");
                description = updateJson.getString("description");

                JSONArray jsonArray = updateJson.getJSONArray("urls");
                urls = new String[jsonArray.length()];
                for (int i=0; i<jsonArray.length(); i++){
                    urls[i] = jsonArray.getString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isValid(){
        return (versionCode != null) && (urls != null) && (urls.length > 0);
    }
}
