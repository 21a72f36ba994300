/*
 * Maps a saved theme index to a theme name and a style resource through two parallel arrays, and
 * stores that index in the default shared preferences under "app_theme". resolveColor reads
 * attributes from the context's current theme, while resolveDrawableId reads them from the saved
 * style. The entries at one index must describe the same theme in both arrays.
 */
package com.seltelor.lazymediadeluxe.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import android.util.TypedValue;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;

import java.util.ArrayList;

public class ThemeHelper {

    /**
     * Parallel to themeStyles: the same index must mean the same theme in both arrays.
     */
    private static int[] themeNames = {R.string.theme_tv_green,
            R.string.theme_tv_teal,
            R.string.theme_tv_brown,
            R.string.theme_tv_blue,
            R.string.theme_tv_black};

    private static int[] themeStyles = {R.style.Theme_TV_Green,
            R.style.Theme_TV_Teal,
            R.style.Theme_TV_Brown,
            R.style.Theme_TV_Blue,
            R.style.Theme_TV_Black};

    public static String[] getThemeNames() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        ArrayList<String> names = new ArrayList<>();
        for(int themeName : themeNames) {
            names.add(context.getResources().getString(themeName));
        }
        return names.toArray(new String[0]);
    }

    /**
     * Returns 0, the first entry, when nothing is saved. The index is not range-checked.
     */
    public static int getSavedThemeIndex() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("app_theme", 0);
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so an
     * immediate getSavedThemeIndex sees the new value.
     */
    public static void saveThemeIndex(int k) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("app_theme", k)
                .apply();
    }

    public static int getThemeStyle() {
        int index = getSavedThemeIndex();
        // The saved index must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException
        // here and in getThemeName.
        return themeStyles[index];
    }

    public static String getThemeName(Context context)
    {
        int index = getSavedThemeIndex();
        return context.getResources().getString(themeNames[index]);
    }

    public static int resolveColor(Context context, int attrResId, int defaultColorId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed so resourceId names the final color
        // resource. The default color is used when the attribute is absent from the theme.
        if (context.getTheme().resolveAttribute(attrResId, typedValue, true)) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        else {
            return ContextCompat.getColor(context, defaultColorId);
        }
    }

    public static int resolveDrawableId(Context context, int attrResId, int defaultDrawableId) {
        // Reads from the saved style, not the context's applied theme, so the result follows the
        // saved choice even before the activity is recreated.
        int themeId = getThemeStyle();
        int[] attrIds = new int[] {attrResId};
        TypedArray a = context.obtainStyledAttributes(themeId, attrIds);
        // Falls back to the default when the style lacks the attribute. The TypedArray is recycled
        // immediately and must not be used afterwards.
        int resId = a.getResourceId(0, defaultDrawableId);
        a.recycle();
        return resId;
    }

    public static int getBackgroundDrawable(Context context) {
        return resolveDrawableId(context, R.attr.baseBackground, R.drawable.background_green);
    }

}
