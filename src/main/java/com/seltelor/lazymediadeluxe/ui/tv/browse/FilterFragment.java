/*
 * Lets the user set a section's list filters as a guided step: a header row, one row per filter
 * option from the section's list config, and set and clear buttons. Chosen values live in a
 * ParamMap keyed by each option's parameter key, restored from parallel key and value arrays in
 * the arguments. Clicking a filter row pushes an OptionPickerFragment whose listener writes the
 * picked value or removes the key, and onResume redraws the row descriptions from the map. The set
 * button hands the map back to the activity as key and value arrays and closes the guided steps.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.FilterOption;
import com.seltelor.lazymediadeluxe.content.ListConfig;
import com.seltelor.lazymediadeluxe.content.ParamMap;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

import java.util.List;

public class FilterFragment extends GuidedStepFragment {

    /**
     * Chosen filter values; filled from the arguments, changed by the picker listener and the
     * clear button, and returned by the set button.
     */
    ParamMap values;
    /**
     * Filter options from the section's list config; a row's action id is its index here, so
     * filters[id] maps a click back to its option.
     */
    FilterOption[] filters;

    int themeRes;
    private Selection section;

    /**
     * Packs the section and the current filter as parallel key and value arrays; an array that is
     * null or empty is left out, and onCreateActions restores values only when both arrays are
     * present.
     */
    public static FilterFragment newInstance(Selection section, String[] keysfilter, String[] valuesfilter) {

        FilterFragment guidedStepFragment = new FilterFragment();

        //Собираем Bundle с аргументами
        Bundle arguments = new Bundle();
        arguments.putSerializable("place_section", section);
        if (keysfilter != null && keysfilter.length > 0) {
            arguments.putStringArray("keys", keysfilter);
        }
        if (valuesfilter != null && valuesfilter.length > 0) {
            arguments.putStringArray("values", valuesfilter);
        }
        //Отправляем данные
        guidedStepFragment.setArguments(arguments);

        return guidedStepFragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                "",
                "",
                "",
                null);
    }

    @Override
    public int onProvideTheme() {
        // ThemeHelper resolves the theme from the styleFilter attribute, given Theme_TV_Filter as
        // the style resource.
        themeRes = ThemeHelper.resolveDrawableId(getActivity(), R.attr.styleFilter, R.style.Theme_TV_Filter);
        return themeRes;
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist(){
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // section, filters and values are all set here, so refreshDescriptions and click handling
        // need onCreateActions to have run first.
        section = (Selection) arguments.getSerializable("place_section");
        ListConfig fi = section.resolveConfig();
        Activity a = getActivity();

        filters = fi.getPagers();
        values = new ParamMap();
        if (arguments.containsKey("keys") &&
                arguments.containsKey("values")) {
            values.putArrays(arguments.getStringArray("keys"), arguments.getStringArray("values"));
        }

        // Id -1 keeps the header outside the index range that filter rows use as ids.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(-1L)
                .title(getResources().getString(R.string.filter_parameter).toUpperCase())
                .editable(false)
                .build());

        // Заполняем параметрами фильтра
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                FilterOption filter = filters[i];

                // Each row starts with the not-defined description; refreshDescriptions replaces
                // it with the chosen value on resume.
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(i)
                        .title(filter.getTitle(a))
                        .description(R.string.definition_notdefine)
                        .editable(false)
                        .build());
            }
        }

    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Button ids -2 and -3 are negative like the header, so onGuidedActionClicked can tell
        // them apart from filter indexes 0 and up.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(-2L)
                .title(R.string.set_filter)
                .editable(false)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(-3L)
                .title(R.string.clear_filter)
                .editable(false)
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Descriptions are rebuilt from values on every resume, so they reflect changes the
        // picker's listener made while this screen was covered.
        refreshDescriptions();
    }

    /**
     * Rewrites every filter row's description from values: a missing key shows the not-defined
     * text, a present one the text getValueByLabel returns for its value. Each row is found by its
     * id, which equals its index, and redrawn through notifyActionChanged.
     */
    public void refreshDescriptions() {
        FilterOption filter;
        for (int i = 0; filters != null && i < filters.length; i++) {
            filter = filters[i];

            String title = getString(R.string.definition_notdefine);
            String key = filter.getParam().getKey();
            if (values.containsKey(key)) {
                title = filter.getValueByLabel(getActivity(), values.get(key));
            }
            findActionById(i).setDescription(title);
            notifyActionChanged(findActionPositionById(i));
        }
    }

    public ParamMap getValues() {
        return values;
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction guidedAction) {

        final Activity a = getActivity();

        int action = (int)guidedAction.getId();

        switch (action) {
            case -3:
                // Clearing only empties the local map; nothing goes back to the activity until the
                // set button is used.
                values.clear();
                refreshDescriptions();
                break;
            case -2:
                // Возвращаем результат
                Pair<String[], String[]> newvalues = getValues().toArrays();
                Intent intent = new Intent();
                intent.putExtra("keys", newvalues.first);
                intent.putExtra("values", newvalues.second);
                getActivity().setResult(Activity.RESULT_OK, intent);
                finishGuidedStepFragments();
                break;
            // The header only labels the list.
            case -1:
                break;
            default:
                // Иначе доподнительная фильтрация
                Bundle args = new Bundle();
                args.putInt("index_def", action);

                // Reached for filter rows only.
                final FilterOption option = filters[action];

                // indexOfLabel turns the current value into a position so the picker can preselect
                // that option.
                OptionPickerFragment fragment =
                        OptionPickerFragment.newInstance(
                                option.getTitle(a),
                                option.getValues(a),
                                option.indexOfLabel(a, values.get(option.getParam().getKey())));

                // Слушатель выбора значения в списке
                fragment.setListener(new OptionPickerFragment.OptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int index, Bundle bundle) {
                        // Ids 0 and up are option indexes and store the value at that index; any
                        // negative id, from the not-defined row or the picker's header, removes
                        // the key and unsets the filter.
                        if (index >= 0) {
                            values.put(option.getParam().getKey(), option.getValueAt(FilterFragment.this.getActivity(), index));
                        } else {
                            values.remove(option.getParam().getKey());
                        }
                    }
                });

                // Покаываем еще один фрагмент с выбором значения в этом пункте
                add(getFragmentManager(), fragment);

                break;
        }
    }

    /**
     * Single-choice list pushed above FilterFragment: a header, a not-defined row, then one row
     * per option; each click passes its id to the listener before the picker pops itself.
     */
    public static class OptionPickerFragment extends GuidedStepFragment {

        /**
         * Set by FilterFragment right after newInstance; it is not kept in the arguments.
         */
        private OptionSelectedListener listener;
        String[] titles;

        public static OptionPickerFragment newInstance(String title, String[] options, Integer selectedItemPosition) {
            OptionPickerFragment categoryPickerFragment = new OptionPickerFragment();

            Bundle args = new Bundle();
            args.putString("title", title);
            args.putStringArray("titles", options);
            args.putInt("value", selectedItemPosition);


            categoryPickerFragment.setArguments(args);
            return categoryPickerFragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Option rows follow the header and the not-defined row, so option index i sits at
            // position i + 2, e.g. a current value at index 0 selects position 2. A negative index
            // selects position 0, the header.
            int sel = getArguments().getInt("value");
            if (sel >= 0) {
                sel += 2;
                setSelectedActionPosition(sel);
            } else {
                setSelectedActionPosition(0);
            }
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    "",
                    "",
                    "",
                    null);
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist(){
            return new ActionsStylist();
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

            Activity a = getActivity();
            Bundle arguments = getArguments();
            titles = arguments.getStringArray("titles");

            actions.add(new GuidedAction.Builder(a)
                    .id(-1L)
                    .title(arguments.getString("title", "").toUpperCase())
                    .build());

            // Добавляем признак не определенного в любом фильтре
            actions.add(new GuidedAction.Builder(a)
                    .id(-100L)
                    .title(getString(R.string.not_define))
                    .build());

            // Option ids equal their index in titles, which is the index FilterFragment's listener
            // passes to getValueAt.
            for (int i = 0; i < titles.length; i++) {
                actions.add(new GuidedAction.Builder(a)
                        .id(i)
                        .title(StringUtils.capitalize(titles[i]))
                        .build());

            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction guidedAction) {
            int id = (int)guidedAction.getId();

            // A picker restored by the system has no listener; its choice is then dropped.
            if (listener != null)
                listener.onOptionSelected(id, getArguments());
            // The back stack is popped after every click, the header included, which returns to
            // the filter list.
            getFragmentManager().popBackStack();
        }

        public void setListener(OptionSelectedListener listener) {
            this.listener = listener;
        }

        public interface OptionSelectedListener {
            void onOptionSelected(int index, Bundle args);
        }
    }

}
