/*
 * Renders folder entries, including the go-to-root and go-up entries, as focusable TV cards built
 * from the same tv_card_file layout as file cards. The constructor fixes the pixel sizes once,
 * based on the full flag. bindFolder then sets the card type, icon margin, text and width for each
 * item kind, and always ends by applying the stored height. Focus handling reads the shared static
 * colours of BaseColorCardView, even though this class extends BaseCardView directly.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.graphics.Typeface;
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
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class FolderCardView extends BaseCardView {

    private RelativeLayout root;
    private TextView title;
    private TextView extra;
    private ImageView thumb;
    boolean full;
    ViewMode mode;
    int cardWidth;
    int shortCardWidth;
    int cardHeight;
    int iconTopMargin;

    public FolderCardView(Context context, ViewMode mode, boolean full) {
        super(context);
        setFocusable(true);
        this.mode = mode;
        this.full = full;
        this.cardWidth = context.getResources().getDimensionPixelSize(R.dimen.base_card_mediaitem_width);
        this.shortCardWidth = context.getResources().getDimensionPixelSize(R.dimen.base_card_mediaitem_width_short);
        // full decides the height and icon margin for the card's whole lifetime: base_card_height
        // with the full margin, or the media-item height with the normal margin.
        if (full) {
            this.cardHeight = getResources().getDimensionPixelSize(R.dimen.base_card_height);
            this.iconTopMargin = getResources().getDimensionPixelOffset(R.dimen.card_folder_icon_topmargin_full);
        } else {
            this.cardHeight = context.getResources().getDimensionPixelSize(R.dimen.base_card_mediaitem_height);
            this.iconTopMargin = getResources().getDimensionPixelOffset(R.dimen.card_folder_icon_topmargin);
        }
        initViews();
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                title.setSelected(true);
                // This is the same swap as in FileCardView: a marquee title and selected colours
                // on focus, and an end ellipsis and normal colours when focus is lost.
                setBackgroundColor(BaseColorCardView.backgroundColorSelected);
                ((ViewGroup) extra.getParent()).setBackgroundColor(BaseColorCardView.extraBackgroundColorSelected);
            } else {
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setSelected(false);
                setBackgroundColor(BaseColorCardView.backgroundColor);
                ((ViewGroup) extra.getParent()).setBackgroundColor(BaseColorCardView.extraBackgroundColor);
            }
        }
    };

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_file, this);
        root = findViewById(R.id.root);
        title = findViewById(R.id.title);
        extra = findViewById(R.id.extra);
        thumb = findViewById(R.id.thumb);
        setOnFocusChangeListener(focusListener);
        TypefaceCache.applyFontStyle(this, Typeface.BOLD);
        setBackgroundColor(BaseColorCardView.backgroundColor);
    }

    public void bindFolder(FolderCardItem folderDetails) {

        // Configure sizes
        if (full) {
            // A full card lays its info over the main region, while a compact card places it
            // underneath.
            setCardType(BaseCardView.CARD_TYPE_INFO_OVER);
        } else {
            setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
        }
        ((RelativeLayout.LayoutParams) thumb.getLayoutParams()).topMargin = iconTopMargin;
        setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);

        // Configure main view by folder type
        this.extra.setVisibility(View.GONE);
        // The _FULL kinds share a branch with their plain kinds. Compact or full styling comes
        // from the constructor's full flag, not from the kind.
        switch (folderDetails.getKind()) {
            case FOLDER_FULL:
            case FOLDER:
                this.title.setText(folderDetails.getFile().getName());
                String _extra = folderDetails.getFile().getPath();
                if (!TextUtils.isEmpty(_extra)) {
                    this.extra.setText(_extra);
                    this.extra.setVisibility(View.VISIBLE);
                    // When a path is shown the name is held to one line; without a path it may
                    // take two.
                    title.setSingleLine(true);
                    title.setMaxLines(1);
                    title.setEllipsize(null);
                } else {
                    title.setSingleLine(false);
                    title.setMaxLines(2);
                    title.setEllipsize(null);
                }
                this.thumb.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_folder));
                // Example: a plain folder gets the short width on a full card and the media-item
                // width on a compact card, while root and up entries always get the short width.
                root.getLayoutParams().width = full ? shortCardWidth : cardWidth;
                break;
            case FOLDER_ROOT:
            case FOLDER_ROOT_FULL:
                this.title.setText(getResources().getString(R.string.levelroot_description));
                this.extra.setText("");
                this.thumb.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_folder_root));
                root.getLayoutParams().width = shortCardWidth;
                break;
            case FOLDER_UP:
            case FOLDER_UP_FULL:
                this.title.setText(getResources().getString(R.string.levelup_description));
                this.extra.setText("");
                this.thumb.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_folder_parent));
                root.getLayoutParams().width = shortCardWidth;
                break;
        }
        // Height is set after the switch, so every kind, including one with no case, gets
        // cardHeight.
        root.getLayoutParams().height = cardHeight;
    }
}
