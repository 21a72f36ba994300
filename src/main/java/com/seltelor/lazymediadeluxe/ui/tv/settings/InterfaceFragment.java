/*
 * Shows the interface settings screen with theme, language and voice-search rows, each of which
 * opens a sub-screen that writes the choice through a callback to ThemeHelper or AppPreferences.
 * Theme and language choices call AppPreferences.markChanged after saving, while the voice toggle
 * writes on each on or off event. refreshStates runs in onResume and rewrites each row's second
 * label from the stored values, so a row shows the new value once its sub-screen pops back.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

import java.util.Arrays;
import java.util.List;

public class InterfaceFragment extends GuidedStepFragment {

    public static InterfaceFragment newInstance() {
        return new InterfaceFragment();
    }

    @NonNull
    @Override
    public Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        String title = context.getResources().getString(R.string.settings_interface);
        String description = context.getResources().getString(R.string.settings);
        String breadcrumb = "";
        Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_settings_player);
        return new Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display, after onCreateActions has created rows 1 to 3, which
        // refreshStates looks up by id.
        refreshStates();
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new CustomGuidanceStylist();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(1)
                        .title(getResources().getString(R.string.settings_interface_theme))
                        .build()
        );
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(2)
                        .title(getResources().getString(R.string.settings_interface_language))
                        .build()
        );
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(3)
                        .title(getResources().getString(R.string.settings_interface_voicesearch))
                        .build()
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Context context = getActivity();
        int id = (int)action.getId();
        switch (id) {
            case 1: //Тема приложения
                // Lists the theme names with the saved theme index preselected; the callback
                // stores the chosen index.
                ChoiceFragment fragment = ChoiceFragment.create(
                        context.getResources().getString(R.string.settings_interface_theme),
                        context.getResources().getString(R.string.settings_interface),
                        context.getResources().getString(R.string.settings),
                        R.drawable.ic_settings_setting,
                        ThemeHelper.getThemeNames(),
                        null,
                        ThemeHelper.getSavedThemeIndex()
                );
                fragment.setCallback(new ChoiceFragment.ChoiceCallback() {
                    @Override
                    public void onSelect(String value, int index) {
                        ThemeHelper.saveThemeIndex(index);
                        AppPreferences.markChanged();
                    }
                });
                GuidedStepFragment.add(getFragmentManager(), fragment);
                break;
            case 2: //Язык интерфейса
                final String[] langValues = getResources().getStringArray(R.array.set_language_values);
                // set_language_values and set_language are parallel arrays: the choice list shows
                // labels from set_language, and the stored locale is the value at the same index
                // in set_language_values. A saved locale missing from the values array preselects
                // index 0.
                int langIndex = Arrays.asList(langValues).indexOf(AppPreferences.getLocale(getActivity()));
                if (langIndex < 0) langIndex = 0;
                ChoiceFragment fragmentLang = ChoiceFragment.create(
                        context.getResources().getString(R.string.settings_interface_language),
                        context.getResources().getString(R.string.settings_interface),
                        context.getResources().getString(R.string.settings),
                        R.drawable.ic_settings_setting,
                        getResources().getStringArray(R.array.set_language),
                        null,
                        langIndex
                );
                fragmentLang.setCallback(new ChoiceFragment.ChoiceCallback() {
                    @Override
                    public void onSelect(String value, int index) {
                        // Maps the chosen label index back to its value. langValues is final so
                        // the callback can capture it.
                        AppPreferences.setLocale(getActivity(), langValues[index]);
                        AppPreferences.markChanged();
                    }
                });
                GuidedStepFragment.add(getFragmentManager(), fragmentLang);
                break;
            case 3: //Использование голосового ввода для поиска
                // Starts from the stored flag. The callbacks below write each change at once, so
                // onDone has nothing left to do.
                ToggleFragment voiceToggle = ToggleFragment.createToggle(
                        context.getResources().getString(R.string.settings_interface_voicesearch),
                        "",
                        "",
                        AppPreferences.isVoiceSearchEnabled(context)
                );
                voiceToggle.setCallback(new ToggleFragment.ToggleCallback() {
                    @Override
                    public void onOn() {
                        AppPreferences.setVoiceSearchEnabled(context, true);
                    }

                    @Override
                    public void onOff() {
                        AppPreferences.setVoiceSearchEnabled(context, false);
                    }

                    @Override
                    public void onDone() { }
                });
                GuidedStepFragment.add(getFragmentManager(), voiceToggle);
                break;
        }
    }

    private void refreshStates() {
        Activity context = getActivity();
        //Тема приложения
        findActionById(1).setLabel2(ThemeHelper.getThemeName(context));
        notifyActionChanged(findActionPositionById(1));
        //Язык интерфейса
        Action languageAction = findActionById(2);
        String locale = AppPreferences.getLocale(context);
        // An empty locale is shown as Auto; any other value is shown as the raw stored value, not
        // its display label.
        languageAction.setLabel2(TextUtils.isEmpty(locale) ? "Auto" : locale);
        notifyActionChanged(findActionPositionById(2));
        //Использование голосового ввода для поиска
        Action voiceAction = findActionById(3);
        // Uses the same on/off label that the dashboard toggles use.
        voiceAction.setLabel2(AppPreferences.getOnOffLabel(context, AppPreferences.isVoiceSearchEnabled(context)));
        notifyActionChanged(findActionPositionById(3));
    }

}
