/*
 * Maps the three preview modes between list position, title string and ViewMode ordinal through
 * three parallel arrays that must stay in the same order, and builds the choice page that offers
 * them.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.content.Context;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.util.StringUtils;

public class PreviewModeHelper extends ChoiceFragment
{
    static final int[] previewTitleIds = new int[] {
            R.string.mode_preview_thumb,
            R.string.mode_preview_thumbtext,
            R.string.mode_preview_text };
    static final Integer[] previewIcons = new Integer[] {
            R.drawable.ic_action_view_default,
            R.drawable.ic_action_view_full,
            R.drawable.ic_action_view_onlytext };
    /**
     * For example indexOfMode(ViewMode.EXTENDED.ordinal()) returns 1, getModeValue(1) returns that
     * ordinal again, and getModeTitle gives the mode_preview_thumbtext text.
     */
    static final int[] viewModeValues = new int[] {
            ViewMode.DEFAULT.ordinal(),
            ViewMode.EXTENDED.ordinal(),
            ViewMode.ONLYTEXT.ordinal() };

    /**
     * selectedItem is a list position, not a ViewMode value; titles are read through the
     * application context.
     */
    public static ChoiceFragment createPreviewPage(String title, String descr,
                                                   String gridDescr, int selectedItem)
    {
        return create(title, descr, gridDescr, R.drawable.ic_settings_cardview,
                StringUtils.getStrings(BaseApplication.getAppContext(), previewTitleIds),
                previewIcons, selectedItem);
    }

    /**
     * A value not in viewModeValues gets index -1 and returns the literal "unknow".
     */
    public static String getModeTitle(Context context, int viewModeValue)
    {
        int index = indexOfMode(viewModeValue);
        if (index >= 0 && index < previewTitleIds.length)
            return context.getResources().getString(previewTitleIds[index]);
        else
            return "unknow";
    }

    /**
     * Positions outside 0..2 return -1.
     */
    public static int getModeValue(int itemIndex)
    {
        if (itemIndex >= 0 && itemIndex < viewModeValues.length)
            return viewModeValues[itemIndex];
        else
            return -1;
    }

    public static int indexOfMode(int viewModeValue)
    {
        for (int j = 0; j < viewModeValues.length; j++)
            if (viewModeValues[j] == viewModeValue) return j;
        return -1;
    }
}
