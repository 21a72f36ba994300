/*
 * Title header for a section screen, with a title, a description and a slot for a badge view. The
 * adapter from getTitleViewAdapter forwards only the title and offers no search view, so callers
 * set the description and the badge by calling this view directly.
 */
package com.seltelor.lazymediadeluxe.ui.tv.views;

import android.content.Context;
import androidx.leanback.widget.TitleViewAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class TvSectionTitleView extends RelativeLayout implements TitleViewAdapter.Provider {
    private final TextView titleText;
    private final TextView descriptionText;
    private final FrameLayout badgeContainer;

    /**
     * Only setTitle is forwarded; badge and other adapter calls keep the TitleViewAdapter
     * defaults.
     */
    private final TitleViewAdapter titleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            return null;
        }

        @Override
        public void setTitle(CharSequence titleText) {
            TvSectionTitleView.this.setTitle(titleText);
        }
    };


    public TvSectionTitleView(Context context) {
		this(context, null);
	}

    /**
     * Passes 0 as the style attribute, so no default style from the theme is applied.
     */
    public TvSectionTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvSectionTitleView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout into this view; the three children are found from root.
        View root = LayoutInflater.from(context).inflate(R.layout.tv_titleview_section, this);

        titleText = root.findViewById(R.id.title);
        descriptionText = root.findViewById(R.id.review);
        badgeContainer = root.findViewById(R.id.badge);

        // Applies the font style to this whole view, not to a single TextView.
        TypefaceCache.applyFontStyle(this, 2);
    }

    
    public void setTitle(CharSequence title) {
        // A null title is ignored and the earlier text stays.
        if (title != null) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void setDescription(CharSequence description) {
        // A null description is ignored, so any earlier description stays shown.
        if (description != null) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        }
    }

    public void setBadgeView(View badgeView) {
        if (badgeView != null) {
            // Removes any earlier badge first, so the container holds at most one child.
            badgeContainer.removeAllViews();
            badgeContainer.addView(badgeView);
            badgeContainer.setVisibility(View.VISIBLE);

            // setTransitionName exists only from API 21, hence the check. Shared-element
            // transitions pair views by this name, so it has to equal the name used on the other
            // screen.
            if (SystemUtils.isLollipopOrHigher())
                badgeContainer.setTransitionName("postersec");
        }
    }

    @Override
	public TitleViewAdapter getTitleViewAdapter() {
		return titleViewAdapter;
	}
}
