package com.seltelor.lazymediadeluxe;

public class AppConstants {

    /** Sent with every page request, so the sites answer as they would to a desktop browser. */
    public static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0 Safari/537.36";

    /** Bytes per unit of a torrent's size label. */
    public static final long SizeMultiplierKb = 1024L;
    public static final long SizeMultiplierMb = 1024L * SizeMultiplierKb;
    public static final long SizeMultiplierGb = 1024L * SizeMultiplierMb;
}
