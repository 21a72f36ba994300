/*
 * Ordered video quality levels, with unknow as the fallback; parse maps many textual forms onto
 * them.
 */
package com.seltelor.lazymediadeluxe.model.media;

import com.seltelor.lazymediadeluxe.util.StringUtils;

public enum Quality {

    unknow,
    quality320,
    quality480,
    quality720,
    quality1080,
    quality1440,
    quality2k,
    quality4k;

    public static Quality parse(String value) {

        // When indexOfAny finds one of the separators, only the part before it is matched, so a
        // value like 1920x1080 is cut at the x and maps through 1920 to quality1080.
        int index = StringUtils.indexOfAny(value, "x\u0445|");
        String sValue = index > -1 ? value.substring(0, index) : value;

        try {
            // Lower-casing lets "4K" and "UHD" match their lower-case cases; a null value reaching
            // this switch throws inside the try and ends as unknow.
            switch (sValue.toLowerCase()) {
                case "240":
                case "320":
                case "320p":
                    return quality320;

                case "480":
                case "480p":
                    return quality480;

                case "720":
                case "1280":
                case "720p":
                    return quality720;

                case "1080":
                case "1920":
                case "1080p":
                    return quality1080;

                case "1440":
                case "1440p":
                    return quality1440;

                case "2k":
                case "2048":
                    return quality2k;

                case "2160":
                case "2160p":
                case "4k":
                case "4096":
                case "4096p":
                case "uhd":
                    return quality4k;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return unknow;
    }

}
