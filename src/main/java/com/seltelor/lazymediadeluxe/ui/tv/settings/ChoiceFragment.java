/*
 * Shows a single-choice list as a leanback guided step. A caller builds it through the static
 * factories, which pack the titles, optional icons, default index and header texts into the
 * fragment arguments, and then registers a ChoiceCallback. The framework later reads those
 * arguments back in onCreateGuidance and onCreateActions to build the header panel and one action
 * per title, and onStart moves focus to the default entry. A click reports the title and index to
 * the callback and pops the step off the back stack, so the callback has to be set before the user
 * can click.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoiceFragment extends GuidedStepFragment {
    ChoiceCallback callback;
    ArrayList<String> titles;
    ArrayList<Integer> icons;
    Integer defaultIndex;

    public static ChoiceFragment create(String title, String desc, String breadcrumb, Integer icon, String[] choiceList, Integer[] icons, Integer defaultChoiceIndex) {
        return ChoiceFragment.createWithGroup(null, title, desc, breadcrumb, icon, choiceList, icons, defaultChoiceIndex);
    }

    /**
     * Every value goes into the argument bundle rather than a field, so it survives fragment
     * recreation. A null or empty group title adds no header row. A null icons array stores no
     * icon list, which later switches the rows to check marks.
     */
    public static ChoiceFragment createWithGroup(String groupTitle, String title, String desc, String breadcrumb, Integer icon, String[] choiceList, Integer[] icons, Integer defaultChoiceIndex) {
        ChoiceFragment choice_frag = new ChoiceFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(groupTitle)) args.putString("grouptitle", groupTitle);
        args.putString("title", title);
        args.putString("desc", desc);
        args.putString("breadcrumb", breadcrumb);
        if (icon != null) args.putInt("icon", icon.intValue());
        args.putStringArrayList("arr_titles", new ArrayList<>(Arrays.asList(choiceList)));
        if (icons != null)
            args.putIntegerArrayList("arr_icons", new ArrayList<>(Arrays.asList(icons)));
        // defaultChoiceIndex must not be null, since it is unboxed here.
        args.putInt("def_value", defaultChoiceIndex.intValue());
        choice_frag.setArguments(args);
        return choice_frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle params = getArguments();
        if (params.containsKey("def_value"))
            setSelectedActionPosition(params.getInt("def_value") + (params.containsKey("grouptitle") ? 1 : 0));
    }

    public interface ChoiceCallback {
        void onSelect(String title, int index);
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
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Bundle params = getArguments();
        // With no icon key no drawable is shown; the resource id is resolved against the hosting
        // activity.
        Drawable drawable = params.containsKey("icon") ? AppCompatResources.getDrawable(getActivity(), params.getInt("icon", 0)) : null;
        return new GuidanceStylist.Guidance(params.getString("title", ""), params.getString("desc", ""), params.getString("breadcrumb", ""), drawable);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        Bundle params = getArguments();
        titles = params.getStringArrayList("arr_titles");
        defaultIndex = params.getInt("def_value", -1);
        if (params.containsKey("arr_icons"))
            icons = params.getIntegerArrayList("arr_icons");
        // The header gets id -1 so the click handler can tell it apart from the choices, whose ids
        // are 0-based title indexes.
        if (params.containsKey("grouptitle"))
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .title(params.getString("grouptitle",""))
                    .editable(false)
                    .build());
        for (int i = 0; i < titles.size(); i++) {
            // An icon is used only when the icons list is long enough for this index, so a shorter
            // list leaves the later rows without one.
            Drawable drawable = (icons != null && i < icons.size()) ? getActivity().getResources().getDrawable(icons.get(i)) : null;
            GuidedAction action = new GuidedAction.Builder(activity)
                    .id(i)
                    .title(titles.get(i))
                    .icon(drawable)
                    .build();
            // Check marks are set only in the icon-less mode, marking the single row whose index
            // equals the default.
            if (icons==null)
                action.setChecked(i == defaultIndex.intValue());
            actions.add(action);
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Label1 holds the title set at build time, and the id is the index given to the callback.
        // The group title (-1) chooses nothing and leaves the list open.
        if (action.getId() < 0) return;
        callback.onSelect(action.getLabel1().toString(), (int)action.getId());
        getFragmentManager().popBackStack();
    }

    public void setCallback(ChoiceCallback call_back) {
        this.callback = call_back;
    }

}
