/*
 * Fills the title, subtitle and size from scraped text, and drives opening a result. open checks
 * the size limit and may require a verified account. resolveAndOpen reuses a cached magnet link or
 * resolves one through ItemResolveTask. openInPlayer picks the target app from the torrent player
 * preference. The two leanback row actions and their icons are built once and shared by every row.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.Row;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.AppConstants;
import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvListPlayersTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentSource;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.ItemResolveTask;
import com.seltelor.lazymediadeluxe.util.AccountVerifier;
import com.seltelor.lazymediadeluxe.util.AppUtils;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.IntentUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

import org.jsoup.nodes.Document;

import java.io.Serializable;

/**
 * One torrent search result: page, tracker, size and peers, plus magnet and .torrent links fetched
 * on demand by resolveMagnetLink. The static actions and drawables are not serialized with the row.
 */
public class TorrentRow extends Row implements MultiActionsProvider, Serializable {

    /**
     * title and subtitle are normally set by parseTitle; size holds the number part and sizeUnit
     * the letters, both from setSize.
     */
    public String title;
    public String subtitle;
    public String size;
    public String pageUrl;
    public TorrentSource tracker;
    public Integer seeders;
    public Integer leechers;

    /**
     * Empty and null count the same here; once a magnet link is present, resolveMagnetLink and
     * resolveAndOpen skip fetching it again.
     */
    public String magnetLink;
    public String torrentUrl;
    public boolean viewed;
    public String sizeUnit;

    public TorrentRow(Context context) {
        super();
        // Only the first row builds the shared actions and icons, from its own context. Later rows
        // reuse them, so every row shares the same MultiAction objects and any index state set on
        // them.
        if (actions == null) {
            bookmarkOnDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_bookmark_on);
            bookmarkOffDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_bookmark_off);
            optionsDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_options);
            actions = new MultiAction[2];
            // Action 1 switches between two drawables, bookmark off at index 0 and on at index 1;
            // action 2 has only the options icon.
            MultiAction action = new MultiAction(1L);
            action.setDrawables(new Drawable[]{bookmarkOffDrawable, bookmarkOnDrawable});
            actions[0] = action;
            action = new MultiAction(2L);
            action.setDrawables(new Drawable[]{optionsDrawable});
            actions[1] = action;
        }

    }

    public TorrentRow(Context context, String title, String subtitle, String size, String pageUrl, TorrentSource tracker) {
        this(context);
        this.title = title;
        this.subtitle = subtitle;
        this.size = size;
        this.pageUrl = pageUrl;
        this.tracker = tracker;
        this.viewed = false;
        // sizeUnit starts empty rather than null, because getSizeBytes lower-cases it outside any
        // try; the context-only constructor leaves it null.
        this.sizeUnit = "";
    }

    Long sizeBytes;


    @Override
    public MultiAction[] getActions() {
        return actions;
    }

    public void markViewed() {
        viewed = true;
    }

    public boolean hasMagnetLink() {
        return !TextUtils.isEmpty(magnetLink);
    }

    /**
     * Strips <b> tags, then splits at the separators '/', '(' and '['. With "Ab / Cd (2010)" and
     * indexOfAny giving the first separator, openBracket is 3, and the rest " Cd (2010)" has '('
     * at 4. The title becomes "Ab / Cd" and the subtitle "(2010)", so the title keeps everything
     * before the second separator. A separator at position 0 counts as none.
     */
    public void parseTitle(String value) {
        try {
            value = value.replace("<b>", "").replace("</b>", "");
            int openBracket = StringUtils.indexOfAny(value, "/([");
            if (openBracket > 0) {
                int secondBracket = StringUtils.indexOfAny(value.substring(openBracket + 1), "/([");
                if (secondBracket > 0) {
                    this.title = value.substring(0, openBracket + secondBracket);
                    this.subtitle = value.substring(openBracket + secondBracket + 1);
                } else {
                    // With only one separator the subtitle keeps it: "Ab / Cd" gives "Ab " and "/
                    // Cd", and the leading slash is removed below.
                    this.title = value.substring(0, openBracket);
                    this.subtitle = value.substring(openBracket);
                }
            } else {
                // No subtitle is set on this path, so a null subtitle throws at startsWith, and
                // the catch leaves the trimmed title without a tracker suffix.
                this.title = value;
            }
            this.title = this.title.trim();
            // чистим субтитры
            if (this.subtitle.startsWith("/")) {
                this.subtitle = this.subtitle.substring(1).trim();
            }
            this.subtitle = this.subtitle.trim();
            // добавляем трекер
            if (!TextUtils.isEmpty(this.subtitle)) {
                this.subtitle = this.subtitle.concat(getTrackerSuffix());
            } else {
                this.title = this.title.concat(getTrackerSuffix());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String getTrackerSuffix() {
        if (tracker != null) {
            return " (".concat(tracker.toString()).concat(")");
        } else {
            return "";
        }
    }

    public String getSizeLabel() {
        return size + " " + StringUtils.capitalize(sizeUnit);
    }

    public void setSize(String data) {
        size = StringUtils.keepDigits(data);
        sizeUnit = StringUtils.keepLetters(data);
    }

    public boolean hasTitleAndUrl() {
        return !TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.pageUrl);
    }


    /**
     * Returns true only for a parsable size above 1.3 in GB or above 1300 in MB, with the unit in
     * Latin or Cyrillic and any case. For example, "1.5" GB is over the limit and "900" MB is not.
     * Any other unit, an unparsable size or a null field gives false.
     */
    public boolean isOverSizeLimit() {
        try {
            float fSize = Float.parseFloat(size);
            String unit = sizeUnit.toLowerCase();
            if (unit.equals("gb") || unit.equals("гб")) {
                return fSize > 1.3;
            } else if (unit.equals("mb") || unit.equals("мб")) {
                return fSize > 1300;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when pageUrl is empty or a magnet link is already known. tracker must be
     * non-null, because a switch on a null enum throws NullPointerException. Trackers not listed
     * here, and a null page, leave the links unchanged.
     */
    public void resolveMagnetLink() throws Exception {
        if (!TextUtils.isEmpty(pageUrl) && TextUtils.isEmpty(magnetLink)) {
            Document doc = HttpUtils.getDocument(pageUrl);
            switch (tracker) {
                case Rutor:
                case RutorIs:
                    if (doc != null) {
                        // The first anchor in the download block is the magnet link, and the
                        // second is the .torrent file, whose href is resolved against pageUrl.
                        magnetLink = HtmlUtils.getAttribute(doc.select("div[id=download] a:eq(0)"), "href");
                        torrentUrl = StringUtils.resolveUrl(pageUrl, HtmlUtils.getAttribute(doc.select("div[id=download] a:eq(1)"), "href"));
                    }
                    break;
                case Maintracker:
                    if (doc != null) {
                        magnetLink = HtmlUtils.getAttribute(doc.select("a.magnet-link"), "href");
                    }
                    break;
                case KinozalTV:
                    if (doc != null) {
                        // This page holds the magnet link inside an iframe, so the iframe's src is
                        // fetched as a second page and its first anchor's href is taken.
                        String url = HtmlUtils.getAttribute(doc.select("iframe[src*=getmagnet]"), "src");
                        if (!TextUtils.isEmpty(url)) {
                            doc = HttpUtils.getDocument(url.replace("//", "http://"));
                            if (doc != null) {
                                magnetLink = HtmlUtils.getAttribute(doc.select("a"), "href");
                            }
                        }
                    }
                    break;
                case ThePiratBay:
                    if (doc != null) {
                        magnetLink = HtmlUtils.getAttribute(doc.select("div.download a[href^=magnet]"), "href");
                    }
                    break;
                case Underverse:
                    if (doc != null) {
                        magnetLink = HtmlUtils.getAttribute(doc.select("a[href^=magnet]"), "href");
                    }
                    break;
            }
        }
    }

    /**
     * A result above the size limit needs a verified account first; if verification fails, an
     * error toast is shown and nothing opens.
     */
    public void open(final Activity activity) {
        if (isOverSizeLimit()) {
            AccountVerifier.verifyAccount(activity, new AccountVerifier.VerifyCallback() {
                @Override
                public void onVerified(String token) {
                    resolveAndOpen(activity);
                }

                @Override
                public void onNotVerified() {
                    ToastUtils.showErrorRes(activity, R.string.toast_torrent_limit_size);
                }
            });
        } else {
            resolveAndOpen(activity);
        }
    }

    // OPEN
    public void resolveAndOpen(final Activity activity) {
        // A cached magnet link opens at once; otherwise ItemResolveTask resolves this row and the
        // callback opens it. openInPlayer reads this row's magnetLink, not the url passed to the
        // callback, and that url is only checked for emptiness.
        if (hasMagnetLink()) {
            openInPlayer(activity);
        } else {
            final TorrentRow row = this;
            ItemResolveTask.start(activity, this, new ItemResolveTask.Callback() {
                @Override
                public void onResolved(String url, String info) {
                    if (!TextUtils.isEmpty(url)) {
                        // запусткаем открытие ссылки на клиенте
                        row.openInPlayer(activity);
                    } else {
                        ToastUtils.showError(activity, activity.getString(R.string.toast_torrent_geturl_error));
                    }
                }
            });
        }
    }

    // OPEN
    public void openInPlayer(Activity activity) {
        // открываем в приложении
        String player = AppPreferences.getTorrentPlayer(activity);
        // "ask" opens the player chooser activity for this row. An empty preference, or one naming
        // a package that is not installed, opens the magnet link with no package given. An
        // installed package receives the magnet link directly.
        if (!TextUtils.isEmpty(player)) {
            if (player.equals("ask")) {
                ActivityTvListPlayersTorrent.launch(activity, this);
            } else if (player.equals("ask") || !AppUtils.isPackageInstalled(activity.getPackageManager(), player)) {
                IntentUtils.openUrlInApp(activity, null, magnetLink, R.string.toast_torrent_player_error);
            } else {
                IntentUtils.openUrlInApp(activity, player, magnetLink, R.string.toast_torrent_player_error);
            }
        } else {
            IntentUtils.openUrlInApp(activity, null, magnetLink, R.string.toast_torrent_player_error);
        }
    }

    /**
     * A size that cannot be parsed counts as 0. GB, MB or KB, in Latin or Cyrillic, picks its
     * AppConstants multiplier, and any other unit uses 1, so the number is taken as bytes. The
     * product is truncated to a long and also stored in sizeBytes.
     */
    public Long getSizeBytes() {
        Float value;
        try {
            value = Float.parseFloat(this.size);
        } catch (Exception ex) {
            value = 0F;
        }
        float multiplier = 1;
        String sizeLabel = sizeUnit.toLowerCase().trim();
        if (sizeLabel.equals("gb") || sizeLabel.equals("гб")) {
            multiplier = AppConstants.SizeMultiplierGb;
        } else if (sizeLabel.equals("mb") || sizeLabel.equals("мб")) {
            multiplier = AppConstants.SizeMultiplierMb;
        } else if (sizeLabel.equals("kb") || sizeLabel.equals("кб")) {
            multiplier = AppConstants.SizeMultiplierKb;
        }
        sizeBytes = (long) (value * multiplier);
        return sizeBytes;
    }

    /**
     * These are set by the first constructor call and never rebuilt, so the icons come from that
     * first row's context.
     */
    private static MultiAction[] actions;
    private static Drawable bookmarkOnDrawable;
    private static Drawable bookmarkOffDrawable;
    private static Drawable optionsDrawable;

}
