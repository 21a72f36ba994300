/*
 * Pairs each ServerId constant with a domain string by position: getDomain reads the domains array
 * at the constant's ordinal, so the array entries and the constant order must stay aligned.
 */
package com.seltelor.mediaservices;

public class ServerIds {
    private static String[] domains = new String[]{
            "tree.tv",      //0
            "filmix",       //1
            "tivio",        //2
            "kinokiwi",     //3
            "zona.mobi",    //4
            "123movies",    //5
            "kinokong",     //6
            "torrentino",   //7
    };

    public enum ServerId {
        treetv,
        filmix,
        tivio,
        kinokiwi,
        zona,
        movies123,
        kinokong,
        torrentino;

        public String getDomain() {
            return domains[ordinal()];
        }

        public static ServerId fromIndex(int index) {
            // Throws ArrayIndexOutOfBoundsException for an index below 0 or above 7.
            return values()[index];
        }
    }

}
