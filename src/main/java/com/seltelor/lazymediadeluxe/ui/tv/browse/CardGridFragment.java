/*
 * Shows cards in a vertical grid with three display modes that cycle DEFAULT, EXTENDED, ONLYTEXT
 * and back. EXTENDED and ONLYTEXT use 3 wider columns and DEFAULT uses 6 base-width columns.
 * Column changes reach the live grid by reading VerticalGridFragment's private mGridViewHolder
 * field through reflection. numColumns keeps the last count set, so selectFirstColumn and
 * selectLastColumn can work out which column the selection is in. Subclasses choose the starting
 * mode through defaultDisplayMode and react to switches through onDisplayModeChanged.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.util.ReflectUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class CardGridFragment extends VerticalGridFragment {

    private BackgroundManager backgroundManager;
    public ArrayObjectAdapter adapter;
    public ContentPresenterSelector cardPresenter;
    private VerticalGridPresenter gridPresenter;
    /**
     * Resolved in onCreate from theme attributes, with green colors as the fallback.
     */
    public int orbBackgroundColor;
    public int orbSearchBackgroundColor;
    /**
     * Filled lazily by ensureGridViewHolder and kept once found.
     */
    private VerticalGridPresenter.ViewHolder gridViewHolder = null;
    /**
     * Null until setColumns first runs; the 6 columns set in setupGrid do not update it, so the
     * cursor helpers do nothing before a mode or column change.
     */
    private Integer numColumns = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orbBackgroundColor = ThemeHelper.resolveColor(getActivity(), R.attr.colorOrbBackground, R.color.green_orb);
        orbSearchBackgroundColor = ThemeHelper.resolveColor(getActivity(), R.attr.colorOrbBackgroundSearch, R.color.green_orb_search);

        // The background is attached before the grid is built, and listeners are set last.
        setupBackground();
        setupGrid();
        setupListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the theme background again on every start, after the first pass in
        // setupBackground.
        updateBackground();
    }


    /**
     * Вывод списка в виде сетки
     */
    protected void setupGrid() {
        // Six columns match the DEFAULT card width used by setColumns.
        gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE);
        gridPresenter.setNumberOfColumns(6);
        setGridPresenter(gridPresenter);
        // The presenter starts in whatever mode defaultDisplayMode returns, so a subclass override
        // sets the initial card style.
        cardPresenter = new ContentPresenterSelector(this,
                defaultDisplayMode());
        adapter = new ArrayObjectAdapter(cardPresenter);
        setAdapter(adapter);
    }

    protected void updateColumns() {
        // Brings the column layout in line with the current style without changing the style; for
        // example, EXTENDED gives 3 columns of extended card width.
        if ((cardPresenter.getDefaultStyle() == ViewMode.EXTENDED) || (cardPresenter.getDefaultStyle() == ViewMode.ONLYTEXT))
            setColumns(3, getResources().getDimensionPixelSize(R.dimen.card_movie_extended_width));
        else
            setColumns(6, getResources().getDimensionPixelSize(R.dimen.base_card_width));
    }

    /**
     * Обработчики нажатий
     */
    protected void setupListeners() {
        // The listener does nothing, but setting one makes leanback show the search orb in the
        // title.
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setOnItemViewClickedListener(new ItemViewClickListener(getActivity()));
    }

    /**
     * Создание титульной панели
     */
    protected View createTitleView(int bgcolor, String title, Drawable icon) {
        // Inflated with no parent, so the caller decides where the view goes; the font style is
        // applied to the whole layout.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.tv_titleview_badge, null);
        layout.setBackgroundColor(bgcolor);
        ((TextView) layout.findViewById(R.id.title)).setText(title);
        ((ImageView) layout.findViewById(R.id.icon)).setImageDrawable(icon);
        TypefaceCache.applyFontStyle(layout, 1);
        return layout;
    }

    /**
     * Режим отображения объекта по умолчанию
     */
    protected ViewMode defaultDisplayMode() {
        return ViewMode.DEFAULT;
    }

    // Вызывается при переключении режима отображения
    protected void onDisplayModeChanged(ViewMode mode) {
        // Do nothing but it can be overriden
    }

    /**
     * Фоновое изображение
     */
    private void setupBackground() {
        // Ends by setting the background once, and onStart sets it again on every start.
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
        updateBackground();
    }

    private void updateBackground() {
        Activity activity = getActivity();
        // Фон обновляем
        backgroundManager.setDrawable(AppCompatResources.getDrawable(activity, ThemeHelper.getBackgroundDrawable(activity)));
    }

    protected ViewMode getDisplayMode() {
        return cardPresenter.getDefaultStyle();
    }

    /**
     * Переключение режимов отображения
     */
    protected void cycleDisplayMode() {
        // Any mode other than DEFAULT and EXTENDED falls through to DEFAULT, so the cycle always
        // returns to the 6-column layout.
        if (getDisplayMode() == ViewMode.DEFAULT) {
            setColumns(3, getResources().getDimensionPixelSize(R.dimen.card_movie_extended_width));
            setDisplayMode(ViewMode.EXTENDED);
        } else if (getDisplayMode() == ViewMode.EXTENDED) {
            setColumns(3, getResources().getDimensionPixelSize(R.dimen.card_movie_extended_width));
            setDisplayMode(ViewMode.ONLYTEXT);
        } else {
            setColumns(6, getResources().getDimensionPixelSize(R.dimen.base_card_width));
            setDisplayMode(ViewMode.DEFAULT);
        }
    }

    /**
     * Установка режима отображения
     */
    protected void setDisplayMode(ViewMode mode) {
        // Changes the style first, then marks every item as changed so existing cards are bound
        // again in the new style, and only then calls the subclass hook.
        cardPresenter.setDefaultStyle(mode);
        adapter.notifyArrayItemRangeChanged(0, adapter.size());
        onDisplayModeChanged(mode);
    }

    /**
     * Установить число столбцов и ширину элементов
     */
    private void setColumns(int cols, int card_width) {
        // The holder is private in VerticalGridFragment and is read by reflection; if the grid
        // view does not exist yet only numColumns is recorded, and the grid keeps its current
        // layout.
        VerticalGridPresenter.ViewHolder gridViewHolder = (VerticalGridPresenter.ViewHolder) ReflectUtils.getField(this, VerticalGridFragment.class, "mGridViewHolder");
        if (gridViewHolder != null) {
            gridViewHolder.getGridView().setColumnWidth(card_width);
            gridViewHolder.getGridView().setNumColumns(cols);
        }
        numColumns = cols;
    }

    private void ensureGridViewHolder() {
        if (gridViewHolder == null)
            gridViewHolder = (VerticalGridPresenter.ViewHolder) ReflectUtils.getField(this, VerticalGridFragment.class, "mGridViewHolder");
    }

    private Integer getSelectedIndex() {
        ensureGridViewHolder();
        // Null when the grid holder cannot be found yet.
        return (gridViewHolder != null) ? gridViewHolder.getGridView().getSelectedPosition() : null;
    }

    /**
     * Управление курсором
     */
    public void selectFirstColumn() {
        Integer pos = getSelectedIndex();
        if (pos == null || numColumns == null) return;
        // With 6 columns, position 12 gives 12 % 6 = 0, so the selection jumps to the first item.
        if ((pos % numColumns) == 0)
            setSelectedPosition(0);
    }

    public void selectLastColumn() {
        Integer pos = getSelectedIndex();
        if (pos == null || numColumns == null) return;
        // With 6 columns, position 17 gives 17 % 6 = 5, the last column, so the selection jumps to
        // the last item.
        if ((pos % numColumns) == (numColumns - 1))
            setSelectedPosition(adapter.size() - 1);
    }
}
