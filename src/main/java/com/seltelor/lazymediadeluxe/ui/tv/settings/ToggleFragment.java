/*
 * Shows an on/off choice, or one with two custom labels, as a leanback guided step and reports the
 * pick through a ToggleCallback. The public factories all end in createToggleWithGroup, which
 * stores the texts, optional icon and starting state in the argument bundle. onCreateGuidance,
 * onCreateActions and onStart read them back to draw the header panel, build the optional group
 * row plus the two choice rows, and focus the current state. A click calls onOn or onOff, then
 * onDone, and closes the step, so a callback has to be set before the user can click.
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

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;

import java.util.List;

public class ToggleFragment extends GuidedStepFragment {
    ToggleCallback callback;

    public static ToggleFragment createToggle(String title, String desc, String breadcrumb, boolean defState) {
        return createToggleWithGroup(null, title, desc, breadcrumb, null, null, null, defState);
    }

    /**
     * Used for a bare two-way question: no title, description or icon, and the first row starts as
     * the checked one.
     */
    public static ToggleFragment createToggleWithTitles(String groupTitle, String title_ok, String title_cancel) {
        return createToggleWithGroup(groupTitle, null, null, null, null, title_ok, title_cancel, true);
    }

    public static ToggleFragment createToggleWithIcon(String title, String desc, String breadcrumb, Integer icon, String title_ok, String title_cancel, boolean defState) {
        return createToggleWithGroup(null, title, desc, breadcrumb, icon, title_ok, title_cancel, defState);
    }

    public static ToggleFragment createToggleWithGroup(String groupTitle, String title, String desc, String breadcrumb, Integer icon, String title_ok, String title_cancel, boolean defState) {
        ToggleFragment toggle_frag = new ToggleFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(groupTitle)) args.putString("grouptitle", groupTitle);
        args.putString("title", title);
        args.putString("desc", desc);
        args.putString("breadcrumb", breadcrumb);
        args.putBoolean("def_value", defState);
        if (icon != null) args.putInt("icon", icon.intValue());
        // Empty labels are not stored, so onCreateActions falls back to the on/off strings for
        // them.
        if (!TextUtils.isEmpty(title_ok)) args.putString("title_ok", title_ok);
        if (!TextUtils.isEmpty(title_cancel)) args.putString("title_cancel", title_cancel);
        toggle_frag.setArguments(args);
        return toggle_frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus goes to the row matching the stored state: the first choice row for true, the
        // second for false, each one position lower when a group row sits above them. For example,
        // false with a group title selects position 2.
        setSelectedActionPosition((getArguments().getBoolean("def_value") ? 0 : 1) + (getArguments().containsKey("grouptitle") ? 1 : 0));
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
        Bundle args = getArguments();
        // Falls back to the generic on/off drawable when no icon was given. Titles the factories
        // left null show as empty text, because getString with a default returns the default for a
        // null value.
        Drawable drawable = AppCompatResources.getDrawable(getActivity(), args.containsKey("icon") ? args.getInt("icon") : R.drawable.ic_settings_onoff);
        return new GuidanceStylist.Guidance(args.getString("title", ""), args.getString("desc", ""), args.getString("breadcrumb", ""), drawable);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        Bundle params = getArguments();
        Boolean state = Boolean.valueOf(params.getBoolean("def_value"));
        if (params.containsKey("grouptitle"))
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .title(params.getString("grouptitle"))
                    .editable(false)
                    .build());
        // Ids 1 and 2 are what onGuidedActionClicked switches on; the checked flags only mirror
        // the state that was passed in.
        GuidedAction onAction = new GuidedAction.Builder(activity)
                .id(1)
                .title(params.containsKey("title_ok") ? params.getString("title_ok") : getActivity().getResources().getString(R.string.on))
                .build();
        onAction.setChecked(state.booleanValue());
        actions.add(onAction);
        GuidedAction offAction = new GuidedAction.Builder(activity)
                .id(2)
                .title(params.containsKey("title_cancel") ? params.getString("title_cancel") : getActivity().getResources().getString(R.string.off))
                .build();
        offAction.setChecked(!state.booleanValue());
        actions.add(offAction);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The group row (id -1) matches neither case, so clicking it still runs onDone and closes
        // the step.
        switch ((int) action.getId()) {
            case 1:
                callback.onOn();
                break;
            case 2:
                callback.onOff();
                break;

        }
        // onDone runs after onOn or onOff, so the callback can act once the new state has been
        // applied.
        callback.onDone();
        getFragmentManager().popBackStack();
    }

    public interface ToggleCallback {
        void onOn();

        void onOff();

        void onDone();
    }

    public void setCallback(ToggleCallback callback) {
        this.callback = callback;
    }
}
