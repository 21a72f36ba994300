/*
 * Sets up a leanback search screen with a centered "searching" overlay, a speech orb shown only
 * when voice search is enabled in preferences, and keyboard helpers. An initial query is read from
 * the "query" argument. When voice is off or a query is given, the text field gets focus at start
 * instead of speech input.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.content.Context;
import android.os.Bundle;
import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SearchEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.ToastUtils;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class SearchInputFragment extends SearchFragment {

    protected SearchEditText searchEditText;
    protected SearchBar searchBar;
    private View searchingView;
    InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Leanback starts speech recognition automatically only when the saved state is null, so a
        // non-null bundle is passed whenever voice is off or a query was given.
        if (!(isSpeechEnabled() && !hasInitialQuery()))
            super.onCreate(savedInstanceState == null ? new Bundle() : savedInstanceState);
        else
            super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        searchBar = view.findViewById(R.id.lb_search_bar);
        searchEditText = view.findViewById(R.id.lb_search_text_editor);

        // INVISIBLE hides the speech orb but keeps its space in the search bar layout.
        if (!isSpeechEnabled())
            view.findViewById(R.id.lb_search_bar_speech_orb).setVisibility(View.INVISIBLE);

        // Full-size and centered, and added on top of the search layout so setSearchingVisible can
        // cover the results.
        searchingView = getActivity().getLayoutInflater().inflate(R.layout.tv_searching, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        searchingView.setLayoutParams(lp);
        TypefaceCache.applyFontStyle(searchingView, 4);
        ((ViewGroup) view).addView(searchingView);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replaces any focus listener the search bar had set on the text field with one that does
        // nothing.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        if (!isSpeechEnabled() && !hasInitialQuery())
            searchEditText.requestFocus();
    }

    protected void showNoResults() {
        ToastUtils.showErrorRes(getActivity(), R.string.no_search_data);
    }

    public boolean isSpeechEnabled() {
        return AppPreferences.isVoiceSearchEnabled(getActivity());
    }

    public void setSearchingVisible(boolean value) {
        searchingView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    public boolean handleBackPress() {
        // Returns true only when the keyboard was open and got hidden.
        boolean res = inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        if (res)
            inputMethodManager.showSoftInput(getActivity().getCurrentFocus(), 0);
        return res;
    }

    //Если не указан запрос для поиска, то переходи ко вводу (если нет голосового ввода)
    public boolean hasInitialQuery() {
        // The fragment must have arguments, since this reads them without a null check; a missing
        // or empty "query" counts as no query.
        Bundle arguments = this.getArguments();
        return arguments.containsKey("query") && !TextUtils.isEmpty(arguments.getString("query"));
    }
}
