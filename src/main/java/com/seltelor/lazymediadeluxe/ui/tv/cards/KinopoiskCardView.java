/*
 * Renders a movie's details as a TV card: a progress bar while no MovieInfo is loaded, then the
 * title, two summary lines, description, ratings, age limit and an asynchronously loaded poster.
 * initView inflates tv_card_kinopoisk once and caches every child view. bind can then run
 * repeatedly on a recycled card, resetting each optional view before deciding whether to show it.
 * subjectLine and detailLine build the two summary strings, and getThumbView exposes the poster
 * view to callers.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.kinopoisk.MovieInfo;
import com.seltelor.lazymediadeluxe.kinopoisk.SearchItem;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper.ImageLoadingCallback;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class KinopoiskCardView extends BaseColorCardView {

    private TextView title;
    private TextView subject;
    private TextView subject2;
    private TextView description;
    private ImageView thumb;
    private ProgressBar progress;
    private View content;
    private TextView ageLimit;
    private TextView kinopoiskRating;
    private View kinopoiskIcon;
    private TextView imdbRating;
    private View imdbIcon;

    public KinopoiskCardView(Context context, ViewMode mode) {
        super(context);
        initView(mode);
    }

    public ImageView getThumbView() {
        return this.thumb;
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the title reacts to focus here; the background colours are left as they are.
            if (hasFocus) {
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                title.setSelected(true);
            } else {
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setSelected(false);
            }
        }
    };

    public void initView(ViewMode mode) {

        // With MAIN_ONLY the card has a main region only and no separate info area.
        setCardType(CARD_TYPE_MAIN_ONLY);
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_kinopoisk, this);
        setOnFocusChangeListener(focusListener);
        content = findViewById(R.id.content);
        progress = findViewById(R.id.progress);
        title = findViewById(R.id.title);
        subject = findViewById(R.id.subject);
        subject2 = findViewById(R.id.subject2);
        description = findViewById(R.id.description);
        thumb = findViewById(R.id.thumb);
        ageLimit = findViewById(R.id.agelimit);
        kinopoiskRating  = findViewById(R.id.kinopoisk_rating);
        imdbRating = findViewById(R.id.imdb_rating);
        kinopoiskIcon = findViewById(R.id.kinopoisk_icon);
        imdbIcon = findViewById(R.id.imdb_icon);
        TypefaceCache.applyFontStyle(this, Typeface.BOLD);
        // The description is restyled italic after the whole card has been made bold.
        TypefaceCache.applyFontStyle(description, Typeface.ITALIC);
    }

    public void bind(KinopoiskItem item) {
        MovieInfo movie = item.getMovie();
        // A null movie shows only the progress spinner. The other views keep whatever an earlier
        // bind wrote, but they stay hidden inside content.
        if (movie == null) {
            content.setVisibility(GONE);
            progress.setVisibility(VISIBLE);
        } else {
            content.setVisibility(VISIBLE);
            progress.setVisibility(GONE);
            this.title.setText(movie.nameRu);
            this.subject.setText(subjectLine(movie));
            this.subject2.setText(detailLine(movie));
            // Takes the first non-empty value of description and trivia via
            // StringUtils.firstNonEmpty, then passes it through removeAll with the "<br>" and
            // "<br/>" tags.
            description.setText(StringUtils.removeAll(StringUtils.firstNonEmpty(new String[] {movie.description, movie.trivia}), new String[] {"<br>", "<br/>"}));
            // The poster stays hidden until its load reports a start.
            thumb.setVisibility(GONE);
            // рейтинги
            // A reused card hides the previous movie's ratings first.
            this.kinopoiskRating.setVisibility(GONE);
            this.kinopoiskIcon.setVisibility(GONE);
            this.imdbRating.setVisibility(GONE);
            this.imdbIcon.setVisibility(GONE);
            if (movie.rating != null) {
                if (!TextUtils.isEmpty(movie.rating.kpRating)) {
                    this.kinopoiskRating.setText(movie.rating.kpRating);
                    this.kinopoiskRating.setVisibility(View.VISIBLE);
                    this.kinopoiskIcon.setVisibility(VISIBLE);
                }
                if (!TextUtils.isEmpty(movie.rating.imdb)) {
                    this.imdbRating.setText(movie.rating.imdb);
                    this.imdbRating.setVisibility(View.VISIBLE);
                    this.imdbIcon.setVisibility(VISIBLE);
                }
            }
            // This check works because both kinopoisk views were set to GONE above, so the search
            // item's rating is used only when the movie has no kpRating. Example: with kpRating
            // empty and searchItem.rating "7.5", the card shows 7.5. With kpRating "8.1", that
            // value wins over any search rating.
            if (this.kinopoiskRating.getVisibility() != View.VISIBLE) {
                SearchItem searchItem = item.getInfo();
                if (searchItem != null &&
                        !TextUtils.isEmpty(searchItem.rating)) {
                    this.kinopoiskRating.setText(searchItem.rating);
                    this.kinopoiskRating.setVisibility(View.VISIBLE);
                    this.kinopoiskIcon.setVisibility(VISIBLE);
                }
            }
            // Возрастное ограничение
            if (!TextUtils.isEmpty(movie.ageLimit)) {
                this.ageLimit.setVisibility(VISIBLE);
                this.ageLimit.setText(movie.ageLimit);
            } else {
                this.ageLimit.setVisibility(GONE);
            }

            // постер
            String urlPoster = StringUtils.firstNonEmpty(new String[] {movie.posterBig, movie.posterSmall});
            // The tag names the poster this bind waits for, so an earlier movie's late poster is
            // dropped.
            thumb.setTag(urlPoster);
            // The tag is set even for an empty URL, so a late callback for the previous movie's
            // poster is still rejected. With no URL nothing is loaded and the thumb stays GONE.
            if (!TextUtils.isEmpty(urlPoster)) {
                ImageLoaderHelper.getInstance().loadImage(urlPoster, new ImageLoadingCallback() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        KinopoiskCardView.this.thumb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (!TextUtils.equals(s, (String) thumb.getTag())) return;
                        KinopoiskCardView.this.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        KinopoiskCardView.this.thumb.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view) {
                        // A failed load of the current poster hides the thumb that
                        // onLoadingStarted had made visible.
                        if (!TextUtils.equals(s, (String) thumb.getTag())) return;
                        KinopoiskCardView.this.thumb.setVisibility(View.GONE);
                    }
                });
            }


        }
    }

    public String subjectLine(MovieInfo movie) {
        // Joins country, year and genre, in that order, through StringUtils.joinNonEmpty, using a
        // space, a bullet (U+2022) and a space as the separator.
        return StringUtils.joinNonEmpty(" \u2022 ", new String[] {
                movie.country,
                movie.year,
                movie.genre,
        });
    }

    public String detailLine(MovieInfo movie) {
        // Each part pairs a localised label with its value through joinWithAffixes using ": ", in
        // the order duration, premiere, premiere_ru, studio.
        return StringUtils.joinNonEmpty(" \u2022 ", new String[] {
                StringUtils.joinWithAffixes(": ", getContext().getString(R.string.duration), movie.duration),
                StringUtils.joinWithAffixes(": ", getContext().getString(R.string.premiere), movie.premiere),
                StringUtils.joinWithAffixes(": ", getContext().getString(R.string.premiere_ru), movie.premiereRus!=null?movie.premiereRus.toString():""),
                StringUtils.joinWithAffixes(": ", getContext().getString(R.string.studio), movie.studio),
        });
    }
}
