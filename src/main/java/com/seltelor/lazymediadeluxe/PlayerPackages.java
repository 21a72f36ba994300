package com.seltelor.lazymediadeluxe;

public class PlayerPackages {

    /** Release descriptions, tried in order by the update checker. */
    public static final String[] updateUrls = {
            "http://update.example/release.json"
    };

    /** Known video players, offered when installed even if they do not claim video/*. */
    public static final String[] videoPlayerPackages = {
            "com.mxtech.videoplayer.ad",
            "com.mxtech.videoplayer.pro",
            "org.videolan.vlc",
            "org.xbmc.kodi"
    };
}
