/*
 * Detail screen for a single Review opened from a ReviewCardView. start() gives the card's views
 * the transition names sv1 to sv5 and launches with them as shared elements. onCreate() gives the
 * matching views in the detail layout the same names, fills in the text fields, and loads the
 * avatar into a rounded icon when one is set.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.core.util.Pair;
import androidx.core.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Review;
import com.seltelor.lazymediadeluxe.ui.tv.cards.ReviewCardView;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.ThumbnailHelper;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

/**
 * Extends FragmentActivity directly rather than ActivityTvBase.
 */
public class ActivityTvReview extends FragmentActivity {

  /**
   * Kept for the image callback, which builds the rounded thumbnail after onCreate has returned.
   */
  Context context;

  public static void start(Activity activity, Review sourceEntry, ReviewCardView view) {
    Intent intent = new Intent(activity, ActivityTvReview.class);
    intent.putExtra("review", sourceEntry);
    // Shared elements are used only on API 21 or higher; older versions open the activity without
    // a transition.
    if (SystemUtils.isLollipopOrHigher()) {
      view.getRootView().setTransitionName("sv1");
      view.getIconView().setTransitionName("sv2");
      view.getTitleView().setTransitionName("sv3");
      view.getExtraView().setTransitionName("sv5");
      Pair<View, String> icon = Pair.create(view.getIconView(), "sv2");
      Pair<View, String> title = Pair.create(view.getTitleView(), "sv3");
      Pair<View, String> review = Pair.create(view.getReviewView(), "sv4");
      Pair<View, String> extra = Pair.create(view.getExtraView(), "sv5");
      // From API 23 the whole card is added as shared element "sv1". Below that, only the icon,
      // title, review and extra views are paired.
      activity.startActivity(intent, (SystemUtils.isMarshmallowOrHigher() ?
              ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                      Pair.create((View) view, "sv1"),
                      icon, title, review, extra) :
              ActivityOptionsCompat.makeSceneTransitionAnimation(activity, icon, title, review, extra)).toBundle());
    } else {
      activity.startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so the transparent style applies to this window.
    setTheme(ThemeHelper.resolveDrawableId(this, R.attr.styleTransparent, R.style.Theme_TV_Green_Transparent));
    super.onCreate(savedInstanceState);
    context = this;
    final Review sourceEntry = (Review) getIntent().getSerializableExtra("review");
    setContentView(R.layout.tv_activity_review_detail);
    View root = findViewById(R.id.root);
    final ImageView icon = findViewById(R.id.icon);
    TextView title = findViewById(R.id.title);
    TextView review = findViewById(R.id.review);
    TextView extra = findViewById(R.id.extra);
    // These names must equal the ones used in start() so each card view animates into its
    // counterpart.
    if (SystemUtils.isLollipopOrHigher()) {
      root.setTransitionName("sv1");
      icon.setTransitionName("sv2");
      title.setTransitionName("sv3");
      review.setTransitionName("sv4");
      extra.setTransitionName("sv5");
    }
    // Edge length of the icon in pixels, passed to createRoundedThumbnail when the avatar arrives.
    final int size = getResources().getDimensionPixelOffset(R.dimen.card_review_icon_size);
    // Fields are shown crosswise: author in the title view, text in the review view, and date in the
    // extra view.
    title.setText(sourceEntry.getAuthor());
    review.setText(sourceEntry.getText());
    extra.setText(sourceEntry.getDate());
    // The icon stays gone unless getAvatar() is non-empty and the image loads. A failed or skipped
    // load leaves it hidden.
    icon.setVisibility(View.GONE);
    if(!TextUtils.isEmpty(sourceEntry.getAvatar()))
      ImageLoaderHelper.getInstance().loadImage(sourceEntry.getAvatar(), new ImageLoaderHelper.ImageLoadingCallback() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
        @Override
        public void onLoadingFailed(String imageUri, View view) {
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          icon.setVisibility(View.VISIBLE);
          icon.setImageDrawable(ThumbnailHelper.createRoundedThumbnail(context, loadedImage, size));
        }
      });
    TypefaceCache.applyFontStyle(root, 1);
  }

}
