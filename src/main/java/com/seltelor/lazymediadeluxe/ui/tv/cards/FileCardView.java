/*
 * Renders a file entry as a focusable TV card whose layout depends on the media type. Video, audio
 * and torrent lists get an icon with the info text always shown below it, while photos fill the
 * card with a downloaded, centre-cropped thumbnail. initView inflates tv_card_file and installs a
 * focus listener that swaps the card and info-strip colours between the shared normal and selected
 * values of BaseColorCardView. bind can be called repeatedly on a recycled card, so it resets
 * visibility, background and tag before applying the new file.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper.ImageLoadingCallback;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class FileCardView extends BaseColorCardView {

    private RelativeLayout root;
    private TextView title;
    private TextView extra;
    private ImageView thumb;

    public FileCardView(Context context, ViewMode mode) {
        super(context);
        setFocusable(true);
        initView(mode);
    }

    /**
     * Field initialisers run right after super(context) returns, so this listener already exists
     * when the constructor calls initView and registers it.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The info strip is the parent of extra, so its colour changes with focus along with
            // the card's.
            View par = (ViewGroup) extra.getParent();
            if (hasFocus) {
                // MARQUEE scrolls only while the TextView is selected, hence setSelected(true).
                // Losing focus returns the title to an end ellipsis.
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                title.setSelected(true);
                setBackgroundColor(backgroundColorSelected);
                par.setBackgroundColor(extraBackgroundColorSelected);
            } else {
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setSelected(false);
                setBackgroundColor(backgroundColor);
                par.setBackgroundColor(extraBackgroundColor);
            }
        }
    };


    public void initView(ViewMode mode) {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_file, this);
        root = findViewById(R.id.root);
        title = findViewById(R.id.title);
        extra = findViewById(R.id.extra);
        thumb = findViewById(R.id.thumb);
        setOnFocusChangeListener(focusListener);
        TypefaceCache.applyFontStyle(this, Typeface.BOLD);
        // The card starts in the unfocused colour, and the listener takes over from the first
        // focus change.
        setBackgroundColor(backgroundColor);
    }

    public void bind(FileCardItem fileDetails) {
        String _title = fileDetails.getFile().getTitle();
        String _extra = fileDetails.getFile().joinDetails();
        // TextUtils.isEmpty treats null and "" alike, so a missing title or detail line hides its
        // view instead of leaving a blank space.
        if (TextUtils.isEmpty(_title)) {
            this.title.setVisibility(View.GONE);
        } else {
            this.title.setText(_title);
            this.title.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(_extra)) {
            this.extra.setVisibility(View.GONE);
        } else {
            this.extra.setText(_extra);
            this.extra.setVisibility(View.VISIBLE);
        }

        // Configure main view by files type. A reused card drops the photo and tag of its last file.
        root.setBackground(null);
        root.setTag(null);
        // A null media type throws NullPointerException here. A type with no case keeps the card
        // type and icon left by the previous bind.
        switch (fileDetails.getMediaType()) {
            case video:
                setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
                setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);
                this.thumb.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_file_video));
                break;
            case photo:
                setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
                // Start and failure do nothing, so a failed load leaves the card without a
                // background. The tag names the photo this bind waits for.
                this.thumb.setImageDrawable(null);
                root.setTag(fileDetails.getFile().getThumbnail());
                ImageLoaderHelper.getInstance().loadImage(fileDetails.getFile().getThumbnail(), new ImageLoadingCallback() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Example: the card is bound to photo a, then rebound to photo b before a
                        // finishes loading. When a's callback arrives it sees tag b and returns,
                        // so b's card never shows a's picture.
                        if (!TextUtils.equals(s, (String) root.getTag())) return;
                        // extractThumbnail scales and centre-crops the bitmap to the media-item
                        // width and height in pixels.
                        Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(bitmap,
                                FileCardView.this.getResources().getDimensionPixelSize(R.dimen.base_card_mediaitem_width),
                                FileCardView.this.getResources().getDimensionPixelSize(R.dimen.base_card_mediaitem_height));
                        root.setBackground(new BitmapDrawable(bitmap2));
                    }

                    @Override
                    public void onLoadingFailed(String s, View view) {
                    }
                });
                break;
            case audio:
                setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
                setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);
                this.thumb.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_file_video));
                break;
            case torrentlist:
                setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
                setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);
                this.thumb.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_file_torrentlist));
                break;
        }
    }

}
