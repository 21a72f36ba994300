/*
 * Fills the title, subject line and review text of a movie details panel, either from an Article
 * passed to bind or, once set, from an ArticleInfo that takes precedence. The text views are held
 * in presenter fields from the most recent onCreateViewHolder, so bind, setDetails, refreshViews
 * and setCompactLayout all act on those views rather than on the holder they receive. setDetails
 * may come before or after the views exist: refreshViews skips absent views, and the next bind
 * repeats the refresh.
 */
package com.seltelor.lazymediadeluxe.ui.tv.presenters;

import android.content.Context;
import android.graphics.Typeface;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ArticleInfo;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class MovieDescriptionPresenter extends Presenter {
    private Context context;
    TextView titleView;
    TextView subjectView;
    TextView reviewView;

    ArticleInfo details;

    public MovieDescriptionPresenter(Context ctx) {
        context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_movie_details_description, null);

        titleView = view.findViewById(R.id.title);
        subjectView = view.findViewById(R.id.subject);
        reviewView = view.findViewById(R.id.review);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Once details are set, the Article item is ignored and the panel shows the ArticleInfo
        // values.
        if (details != null) {
            refreshViews();
        } else if (item != null && item instanceof  Article) {
            Article article = (Article) item;
            titleView.setText(article.getTitle());
            subjectView.setText(article.getInfo());
            reviewView.setText(article.getDescription());
        }

        // Adds 5 extra pixels between review lines, with a line-height multiplier of 1.
        reviewView.setLineSpacing(5, 1);

        TypefaceCache.applyFontStyle(titleView, Typeface.BOLD);
        TypefaceCache.applyFontStyle(subjectView, Typeface.BOLD);
        TypefaceCache.applyFontStyle(reviewView, Typeface.ITALIC);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public void setDetails(ArticleInfo val) {
        // A null value is ignored, so earlier details stay in effect.
        if (val != null) {
            details = val;
            refreshViews();
        }
    }

    /**
     * Requires details to be non-null; an empty value leaves the previous text in its view.
     */
    public void refreshViews() {
        String title = details.getTitle();
        if (titleView != null && !TextUtils.isEmpty(title))
            titleView.setText(title);

        String subject = details.buildInfoLine(context);
        if (subjectView != null && !TextUtils.isEmpty(subject))
            subjectView.setText(subject);

        String review = details.getDescription();
        if (reviewView != null && !TextUtils.isEmpty(review))
            reviewView.setText(review);
    }

    public void setCompactLayout(boolean value) {
        if (titleView != null) {
            // Compact: title and subject get one line each, with the subject scrolling as a
            // marquee, which runs only while the view is selected; the review gets 4 lines instead
            // of 14.
            if (value) {
                titleView.setMaxLines(1);
                subjectView.setMaxLines(1);
                subjectView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                subjectView.setSelected(true);
            }
            else {
                titleView.setMaxLines(2);
                subjectView.setMaxLines(4);
                subjectView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        if (reviewView != null) {
            reviewView.setMaxLines(value ? 4 : 14);
        }
    }
}
