/*
 * Loads font files from the app assets once and reuses them, and applies one of seven fixed fonts
 * to every TextView in a view tree, chosen by a numeric style code. applyFontStyle walks the tree
 * recursively, applyTypeface sets each font and turns failures into false, and getTypeface fills
 * the shared static map on first use.
 */
package com.seltelor.lazymediadeluxe.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    /**
     * Process-wide map keyed by asset path; entries are never removed.
     */
    private static Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * On a miss the font is loaded and stored. If createFromAsset throws, nothing is cached and
     * the exception reaches the caller.
     */
    public static Typeface getTypeface(Context context, String fileName) {
        if (! typefaces.containsKey(fileName)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            typefaces.put(fileName, typeface);
        }
        return typefaces.get(fileName);
    }

    /**
     * Returns false instead of throwing when the font cannot be loaded or set, including when tv
     * is null.
     */
    public static boolean applyTypeface(Context context, TextView tv, String fileName) {
        try {
            tv.setTypeface(getTypeface(context, fileName));
        }
        catch(Exception e) {
            return false;
        }
        return true;
    }

    /**
     * ViewGroups are recursed into, and every TextView, including subclasses such as Button, gets
     * the font. Codes 1 to 3 select the condensed regular, light and bold fonts, and codes 4 to 7
     * select the regular, light, thin and bold fonts. Any other code, such as 0, leaves the views
     * unchanged.
     */
    public static void applyFontStyle(View v, int fontStyle) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i<((ViewGroup)v).getChildCount(); i++) {
                applyFontStyle(((ViewGroup) v).getChildAt(i), fontStyle);
            }
        }
        else {
            if (v instanceof TextView) {
                switch (fontStyle) {
                    case 1:
                        try{
                            applyTypeface(v.getContext(), (TextView) v, "fonts/RobotoCondensed-Regular.ttf");
                        }
                        catch (Exception ex){ ex.printStackTrace(); }
                        break;
                    case 2:
                        try{
                            applyTypeface(v.getContext(), (TextView) v, "fonts/RobotoCondensed-Light.ttf");
                        }
                        catch (Exception ex){ ex.printStackTrace(); }
                        break;
                    case 3:
                        try{
                            applyTypeface(v.getContext(), (TextView) v, "fonts/RobotoCondensed-Bold.ttf");
                        }
                        catch (Exception ex){ ex.printStackTrace(); }
                        break;
                    case 4:
                        try{
                            applyTypeface(v.getContext(), (TextView) v, "fonts/Roboto-Regular.ttf");
                        }
                        catch (Exception ex){ ex.printStackTrace(); }
                        break;
                    case 5:
                        try{
                            applyTypeface(v.getContext(), (TextView) v, "fonts/Roboto-Light.ttf");
                        }
                        catch (Exception ex){ ex.printStackTrace(); }
                        break;
                    case 6:
                        try{
                            applyTypeface(v.getContext(), (TextView) v, "fonts/Roboto-Thin.ttf");
                        }
                        catch (Exception ex){ ex.printStackTrace(); }
                        break;
                    case 7:
                        try{
                            applyTypeface(v.getContext(), (TextView) v, "fonts/Roboto-Bold.ttf");
                        }
                        catch (Exception ex){ ex.printStackTrace(); }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
