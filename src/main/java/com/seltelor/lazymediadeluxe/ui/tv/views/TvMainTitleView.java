/*
 * Custom title bar for the main browse screen, with a badge, a title and a search orb. Leanback
 * drives it through the adapter from getTitleViewAdapter, which forwards each call to a matching
 * method of this view. Whether the search orb shows depends on two pieces of state: whether a
 * click listener is set, and the last component flags. Both setters call
 * updateSearchOrbVisibility, so the orb fades in or out whenever either one changes.
 */
package com.seltelor.lazymediadeluxe.ui.tv.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class TvMainTitleView extends FrameLayout implements TitleViewAdapter.Provider {
    private ImageView badgeView;
    private TextView titleText;

    private SearchOrbView searchOrbView;
    /**
     * Last visibility flags received from the adapter. It starts as FULL_VIEW_VISIBLE, which
     * includes the search bit, so at first the listener alone decides the orb.
     */
    private int flags = TitleViewAdapter.FULL_VIEW_VISIBLE;
    /**
     * True while a non-null search click listener is set.
     */
    private boolean hasSearchListener = false;

    /**
     * Each override calls the view method of the same purpose: updateComponentsVisibility goes to
     * setComponentsFlags, and setAnimationEnabled goes to enableSearchOrbAnimation.
     */
    private final TitleViewAdapter titleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            return TvMainTitleView.this.getSearchAffordanceView();
        }

        @Override
        public void setOnSearchClickedListener(View.OnClickListener listener) {
            TvMainTitleView.this.setOnSearchClickedListener(listener);
        }

        @Override
        public void setAnimationEnabled(boolean enable) {
            TvMainTitleView.this.enableSearchOrbAnimation(enable);
        }

        @Override
        public Drawable getBadgeDrawable() {
            return TvMainTitleView.this.getBadgeDrawable();
        }

        @Override
        public SearchOrbView.Colors getSearchAffordanceColors() {
            return TvMainTitleView.this.getSearchAffordanceColors();
        }

        @Override
        public CharSequence getTitle() {
            return TvMainTitleView.this.getTitle();
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
            TvMainTitleView.this.setBadgeDrawable(drawable);
        }

        @Override
        public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
            TvMainTitleView.this.setSearchAffordanceColors(colors);
        }

        @Override
        public void setTitle(CharSequence titleText) {
            TvMainTitleView.this.setTitle(titleText);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            TvMainTitleView.this.setComponentsFlags(flags);
        }
    };


    public TvMainTitleView(Context context) {
		this(context, null);
	}

    public TvMainTitleView(Context context, AttributeSet attrs) {
        // Uses browseTitleViewStyle as the default style attribute, so the theme's browse title
        // values apply.
        this(context, attrs, R.attr.browseTitleViewStyle);
    }

    public TvMainTitleView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout into this view, so the children below are found from root.
        View root = LayoutInflater.from(context).inflate(R.layout.tv_titleview_main, this);

        badgeView = root.findViewById(R.id.title_badge);
        titleText = root.findViewById(R.id.title_text);
        searchOrbView = root.findViewById(R.id.title_orb);

        // Lets children such as the orb draw outside this view's padding and bounds.
        setClipToPadding(false);
        setClipChildren(false);

        TypefaceCache.applyFontStyle(titleText, 2);
    }

    
    public void setTitle(CharSequence title) {
        // There is no null check here: TextView shows null as empty text, and the title is made
        // visible either way.
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    
    public CharSequence getTitle() {
        return titleText.getText();
    }

    
    public void setBadgeDrawable(Drawable drawable) {
        badgeView.setImageDrawable(drawable);
        badgeView.setVisibility(View.VISIBLE);
        // Sets the title's right padding to the logo size plus 30 pixels, so a 100 px logo gives
        // 130 px. The padding is set, not added, so repeated calls don't stack, and it applies
        // even when drawable is null.
        titleText.setPadding(
                titleText.getPaddingLeft(),
                titleText.getPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.logo_size) + 30,
                titleText.getPaddingBottom());
    }

    
    public Drawable getBadgeDrawable() {
        return badgeView.getDrawable();
    }

    
    public void setOnSearchClickedListener(View.OnClickListener listener) {
        // A null listener clears the flag, and the update below then fades the orb out.
        hasSearchListener = listener != null;
        searchOrbView.setOnOrbClickedListener(listener);
        updateSearchOrbVisibility();
    }

    
    public View getSearchAffordanceView() {
        return searchOrbView;
    }

    
    public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
        searchOrbView.setOrbColors(colors);
    }

    
    public SearchOrbView.Colors getSearchAffordanceColors() {
        return searchOrbView.getOrbColors();
    }

    
    public void enableSearchOrbAnimation(boolean enable) {
        // The colour animation is enabled only while the orb has focus; passing false always turns
        // it off.
        searchOrbView.enableOrbColorAnimation(enable && searchOrbView.hasFocus());
    }

    
    public void setComponentsFlags(int componentsVisibility) {

        // Only the search bit is read from these flags; the other bits are stored but change
        // nothing in this view.
        flags = componentsVisibility;

        updateSearchOrbVisibility();
    }

    // Fades the search orb in when a listener is set and the search flag (4) is on
    private void updateSearchOrbVisibility() {
        final int visibility = (hasSearchListener
                && (flags & TitleViewAdapter.SEARCH_VIEW_VISIBLE) == TitleViewAdapter.SEARCH_VIEW_VISIBLE) ? View.VISIBLE : View.INVISIBLE;

        // Fades alpha to 1 or 0 over 200 ms. For example, with a listener set and the flags at
        // FULL_VIEW_VISIBLE, visibility is VISIBLE and alpha goes to 1.
        searchOrbView.animate().alpha(visibility == View.VISIBLE ? 1f : 0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // A fade-in shows the orb from its start.
                        if (visibility == View.VISIBLE) searchOrbView.setVisibility(visibility);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A fade-out ends INVISIBLE, so the orb keeps its layout space; a fade-in
                        // ends VISIBLE.
                        searchOrbView.setVisibility(visibility);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    /**
     * Returns the one adapter instance, so every update from Leanback reaches this view.
     */
    @Override
	public TitleViewAdapter getTitleViewAdapter() {
		return titleViewAdapter;
	}
}
