/*
 * Shows the items of one set as a TV card grid. The SetItem from the arguments supplies the
 * Selection, item id, source title, description and thumbnail. setupContent builds a set-type
 * ListController keyed by the item id and wraps it in a ListRowController that fills the inherited
 * adapter. onStart rebuilds the title, badge and description; the badge loads the thumbnail
 * asynchronously while the activity's enter transition is held back. Only a search orb is offered.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SetItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ListController;
import com.seltelor.lazymediadeluxe.ui.tv.views.TvSectionTitleView;
import com.seltelor.lazymediadeluxe.util.TitleViewInflater;
import com.seltelor.lazymediadeluxe.ads.AdLoader;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ListRowController;
import com.seltelor.lazymediadeluxe.ui.tv.classes.OrbBarBuilder;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;

public class SetFragment extends CardGridFragment {
    private SetItem setCard;
    private RxHttpClient httpClient;
    ListRowController sectionPresenter;
    AdLoader adLoader;

    /**
     * The card is stored as a Serializable under "setcard", which onCreate reads back before
     * calling the base class.
     */
    public static SetFragment newInstance(SetItem setCard) {
        SetFragment fragment = new SetFragment();
        Bundle args = new Bundle();
        args.putSerializable("setcard", setCard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCard is assigned before super.onCreate, so it is already set for anything the base
        // class calls during creation.
        setCard = (SetItem) getArguments().getSerializable("setcard");
        super.onCreate(savedInstanceState);
        // The client is shared with the ListController from setupContent, and onDestroy cancels
        // its pending calls.
        httpClient = new RxHttpClient();
        adLoader = new AdLoader(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupContent();
        setupOrbs();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        httpClient.cancelPendingCalls();
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return TitleViewInflater.inflateSectionTitleView(inflater, parent);
    }

    private View createBadge() {
        // The enter transition is postponed before the image request and started once on success or
        // once on failure, so every postponement is matched by one start whatever the load outcome.
        final FragmentActivity activity = (FragmentActivity) getActivity();
        // Inflating with a null parent means the root's XML layout params are not applied until
        // setBadgeView places the badge.
        final LinearLayout badge = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.badge_set, null);
        // The cast requires the host activity to be a FragmentActivity; the postponed transition
        // is released by whichever load callback runs.
        activity.supportPostponeEnterTransition();
        ImageLoaderHelper.getInstance().loadImage(setCard.getThumbUrl(), new ImageLoaderHelper.ImageLoadingCallback() {
            @Override
            public void onLoadingStarted(String url, View view) {

            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                ImageView filterView = badge.findViewById(R.id.icon);
                // extractThumbnail scales and center-crops the loaded bitmap to the badge width
                // and height dimensions before it is shown.
                filterView.setImageBitmap(ThumbnailUtils.extractThumbnail(loadedImage, getResources().getDimensionPixelSize(R.dimen.titleview_badge_width), getResources().getDimensionPixelSize(R.dimen.titleview_badge_height)));
                filterView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // setTransitionName exists only from API 21, so older devices get the image
                // without a transition name.
                if (com.seltelor.lazymediadeluxe.util.SystemUtils.isLollipopOrHigher())
                    filterView.setTransitionName("postersec");
                activity.supportStartPostponedEnterTransition();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
                // On failure the icon keeps whatever the badge layout declares, and only the
                // transition is released.
                activity.supportStartPostponedEnterTransition();
            }
        });
        return badge;
    }

    private void setupOrbs() {
        // A single search orb with id 1, matching the only case in the click switch.
        OrbBarBuilder.OrbItem[] orbItems = new OrbBarBuilder.OrbItem[]{new OrbBarBuilder.OrbItem(1, orbSearchBackgroundColor, AppCompatResources.getDrawable(getActivity(), R.drawable.orb_search))};
        OrbBarBuilder.buildOrbBar(getActivity(), getTitleView().findViewById(R.id.search_orb), orbItems, new OrbBarBuilder.OrbClickListener() {
            @Override
            public void onOrbClicked(int item) {
                switch (item) {
                    case 1:
                        startActivity(new Intent(getActivity(), ActivityTvSearch.class));
                        break;
                }
            }
        });
    }

    private void setupContent() {
        Selection set = setCard.getSet();
        ListController controller = new ListController(ListController.ListType.set, httpClient, set);
        // The item id narrows the set-type list to this card's set.
        controller.setItemId(setCard.getId());
        sectionPresenter = new ListRowController(adapter, controller, adLoader);
    }

    /**
     * This runs on every onStart, so each restart inflates a new badge, issues a new image request
     * and postpones the enter transition again.
     */
    private void updateTitle() {
        TvSectionTitleView mTitleView = (TvSectionTitleView) getTitleView();
        setTitle(setCard.getSet().getSource().getTitle(getActivity()));
        mTitleView.setBadgeView(createBadge());
        // The description comes straight from the card, not from the list controller.
        mTitleView.setDescription(setCard.getDescription());
    }

}
