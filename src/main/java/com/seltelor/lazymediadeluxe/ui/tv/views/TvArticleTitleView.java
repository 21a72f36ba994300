/*
 * Title bar for the article screen in a Leanback fragment. It inflates its own layout. The adapter
 * returned by getTitleViewAdapter forwards title and badge updates to this view and returns no
 * search view, so no search affordance appears. setLoadingVisible shows or hides a loading
 * indicator apart from the adapter.
 */
package com.seltelor.lazymediadeluxe.ui.tv.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.TitleViewAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class TvArticleTitleView extends RelativeLayout implements TitleViewAdapter.Provider {
    private final TextView titleText;
    private final ImageView badgeView;
    private final View loadingView;

    /**
     * Only the title and the badge are forwarded; every other adapter call keeps the
     * TitleViewAdapter default.
     */
    private final TitleViewAdapter titleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            // Returning null gives the fragment no search view to show.
            return null;
        }

        @Override
        public void setTitle(CharSequence titleText) {
            TvArticleTitleView.this.setTitle(titleText);
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
            TvArticleTitleView.this.setBadgeDrawable(drawable);
        }
    };


    public TvArticleTitleView(Context context) {
		this(context, null);
	}

    public TvArticleTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvArticleTitleView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout into this view, so the findViewById calls on root find its children.
        View root = LayoutInflater.from(context).inflate(R.layout.tv_titleview_article, this);

        titleText = root.findViewById(R.id.title_text);
        badgeView = root.findViewById(R.id.title_badge);
        loadingView = root.findViewById(R.id.loading);

        // The font style is applied to the title text only.
        TypefaceCache.applyFontStyle(titleText, 2);
    }

    
    public void setTitle(CharSequence title) {
        // A null title is ignored, so the previous title stays visible instead of being cleared.
        if (title != null) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    
    public void setBadgeDrawable(Drawable drawable) {
        // A null drawable is ignored, which keeps any earlier badge.
        if (drawable != null) {
            badgeView.setImageDrawable(drawable);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadingVisible(boolean visible) {
        // GONE, not INVISIBLE, so the hidden indicator takes no layout space.
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
	public TitleViewAdapter getTitleViewAdapter() {
		return titleViewAdapter;
	}
}
