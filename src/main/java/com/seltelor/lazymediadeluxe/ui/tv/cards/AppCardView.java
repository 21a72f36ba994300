/*
 * Shows an installed app as a TV card. When the app has a banner, the banner fills the card;
 * otherwise the app's label and icon appear over a color picked from its package name. The layout
 * is inflated once in the constructor, and bind may be called again to reuse the view for another
 * app.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.AppUtils;
import com.seltelor.lazymediadeluxe.util.TypefaceCache;

public class AppCardView extends BaseColorCardView {

    ImageView iconView;
    TextView titleView;
    LinearLayout root;

    public AppCardView(Context context) {
        super(context);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_app, this);
        root = findViewById(R.id.root);
        titleView = findViewById(R.id.title);
        iconView = findViewById(R.id.icon);
        TypefaceCache.applyFontStyle(titleView, Typeface.BOLD);
    }

    public void bind(AppCardItem appCardItem) {
        Context context = getContext();
        PackageInfo app = appCardItem.getPackageInfo();
        Drawable banner = AppUtils.getAppBanner(context, app);
        // With a banner, the title and icon are hidden. The other branch clears the background and
        // makes them visible again, because a reused view may still hold the previous app's banner
        // and hidden views.
        if (banner != null) {
            root.setBackground(banner);
            titleView.setVisibility(GONE);
            iconView.setVisibility(GONE);
        } else {
            String title = app.applicationInfo.loadLabel(context.getPackageManager()).toString();
            Drawable icon = app.applicationInfo.loadIcon(context.getPackageManager());
            root.setBackground(null);
            root.setBackgroundColor(getColorForPackage(app.packageName));
            titleView.setText(title);
            iconView.setImageDrawable(icon);
            titleView.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
        }
    }

    static int[] categoryColors = new int[]{
            R.color.category_sets,
            R.color.category_all,
            R.color.category_film,
            R.color.category_serial,
            R.color.category_show,
            R.color.category_cartoon,
            R.color.category_anime,
            R.color.category_3d
    };

    public int getColorForPackage(String value) {
        // The hash remainder by 7 (eight colors minus one) is made non-negative, so the index runs
        // from 0 to 6. For example, package name "a" has hashCode 97, and 97 % 7 = 6 selects
        // category_anime.
        int index = Math.abs(value.hashCode() % (categoryColors.length - 1));
        return getContext().getResources().getColor(categoryColors[index]);
    }

}
