/*
 * Shows a single-choice list as a leanback guided step: a title row that chooses nothing, then one
 * action per string in titles, with the current value checked and focused. newInstance packs every
 * setting into the argument bundle, and each callback reads it from there. Clicking an option
 * reports its index to the listener set through setOptionListener, then closes the guided steps.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;

import java.util.List;

public class OptionsStepFragment extends GuidedStepFragment{

    private  OptionSelectedListener listener;
    String[] titles;

    public interface OptionSelectedListener {
        void onOptionSelected(int index, Bundle data);
    }

    /**
     * titles is required. title, style and value are stored only when non-null, so absent ones
     * fall back to the defaults read below.
     */
    public static OptionsStepFragment newInstance(String title, Integer colorfullStyle, String[] titles, Integer value){
        OptionsStepFragment fragment = new OptionsStepFragment();
        Bundle args = new  Bundle();

        if (null != title)
            args.putString("title", title);

        if (null != colorfullStyle)
            args.putInt("style", colorfullStyle);

        args.putStringArray("titles", titles);

        if (null != value)
            args.putInt("value", value);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Position 0 is the title action, so option i sits at position i + 1; a value of 2 focuses
        // position 3. With no value stored, getInt returns 0 and the first option gets focus. A
        // negative value focuses the title.
        int index = getArguments().getInt("value");
        if (index >= 0){
            index ++;
            setSelectedActionPosition(index);
        } else setSelectedActionPosition(0);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = "";
        String description = "";
        Drawable icon = null;

        Bundle args = getArguments();
        // newInstance never stores guidestep_mode, so by default the guidance panel is empty. Only
        // a bundle with it set to false shows the icon, title and hint.
        if (!args.getBoolean("guidestep_mode", true)){
            if (args.containsKey("icon"))
                icon = getResources().getDrawable(args.getInt("icon", -1));
            title = args.getString("title", "");
            description = args.getString("hint", "");
        }
        return new GuidanceStylist.Guidance(title, description, "", icon);
    }

    @Override
    public int onProvideTheme() {
        // style is a theme resource id; without it the leanback default theme is used.
        return getArguments().containsKey("style") ? getArguments().getInt("style") : super.onProvideTheme();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist(){
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle args = getArguments();

        titles = args.getStringArray("titles");
        // An absent value reads as 0, so the first option is checked.
        int index = args.getInt("value");

        actions.add(new GuidedAction.Builder(activity)
                .id(-1)
                .title(args.getString("title", ""))
                .editable(false)
                .build());

        // Option ids equal their index in titles, and the click handler passes that id on.
        for (int i = 0; i < titles.length; ++i){
            actions.add(new GuidedAction.Builder(activity)
                    .id(i)
                    .checked(i == index)
                    .title(titles[i])
                    .build());
        }
    }

    public void setOptionListener(OptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The listener must be set before any click. The title action (-1) chooses nothing and
        // leaves the list open; an option passes its index and the whole argument bundle along.
        if (action.getId() == -1) return;
        listener.onOptionSelected((int)action.getId(), getArguments());
        // Runs after the listener returns, so the step closes only once the choice has been
        // reported.
        finishGuidedStepFragments();
    }
}
