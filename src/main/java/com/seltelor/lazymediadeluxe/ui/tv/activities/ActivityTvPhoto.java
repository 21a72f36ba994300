/*
 * Full-screen pager over the photos of a VideoGroup built from a FileItem, with a text dot
 * indicator for the current page. start() serializes the group into the intent and, where it can,
 * runs a shared-element transition named "photo" from the tapped view to the root card.
 * PhotoPagerAdapter creates one PhotoFragment per link, and each one loads its URL into a
 * full-size ImageView. Every pager callback redraws the indicator from the pager's current item.
 */
package com.seltelor.lazymediadeluxe.ui.tv.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.PlayerHeaders;
import com.seltelor.lazymediadeluxe.model.media.VideoGroup;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ImageLoaderHelper;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;

public class ActivityTvPhoto extends ActivityTvBase {

  /**
   * Read from the intent in onCreate; the adapter takes its page count and page URLs from it.
   */
  VideoGroup session;
  PhotoPagerAdapter adapter;

  TextView indicator;
  ViewPager pager;
  CardView root;
  Context context;

  public static void start(Activity activity, FileItem fileItem, View view){
    Intent intent = new Intent(activity, ActivityTvPhoto.class);
    intent.putExtra("sourcephotosession", fileItem.buildGroup((PlayerHeaders) null));
    // The shared-element transition needs both a source view and API 21 or higher; otherwise the
    // activity opens plainly.
    if ((view != null)&&(SystemUtils.isLollipopOrHigher())) {
      view.setTransitionName("photo");
      ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "photo").toBundle());
    } else {
      activity.startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Theme and window features are set before super.onCreate and setContentView, because window
    // features requested after the content is set are not accepted.
    setTheme(ThemeHelper.resolveDrawableId(this, R.attr.styleTransparent, R.style.Theme_TV_Green_Transparent));
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    context = this;
    session = (VideoGroup) getIntent().getSerializableExtra("sourcephotosession");
    setContentView(R.layout.tv_activity_photo);
    pager = findViewById(R.id.pager);
    indicator = findViewById(R.id.indicator);
    root = findViewById(R.id.root);
    if (SystemUtils.isLollipopOrHigher())
      findViewById(R.id.root).setTransitionName("photo");
    adapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(adapter);
    // Opens on the photo that was selected when the group was built.
    pager.setCurrentItem(session.getSelectedIndex(), true);
    // All three callbacks redraw the indicator, so it follows the pager during a swipe as well as
    // on a settled page.
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateIndicator();
      }
      @Override
      public void onPageSelected(int position) {
        updateIndicator();
      }
      @Override
      public void onPageScrollStateChanged(int state) {
        updateIndicator();
      }
    });
  }

  /**
   * Builds one hollow square per page and fills the square at the current item; with 4 pages on
   * item 2 the text is "▫▫▪▫".
   */
  private void updateIndicator(){
    StringBuilder builder = new StringBuilder(StringUtils.repeat("▫", adapter.getCount()));
    builder.setCharAt(pager.getCurrentItem(), '▪');
    indicator.setText(builder);
  }

  /**
   * Page fragment for one image; the URL arrives through the arguments, so a fragment the
   * framework recreates still has it.
   */
  public static class PhotoFragment extends Fragment {
    private String url;
    ImageView imageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      url = getArguments().getString("url");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      imageView = new ImageView(getActivity());
      imageView.setLayoutParams(new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
      ImageLoaderHelper.getInstance().displayImage(imageView, url);
      return imageView;
    }
  }

  /**
   * Factory on the outer class that stores the URL under "url", the key PhotoFragment.onCreate
   * reads.
   */
  public static PhotoFragment newInstance(String url){
    PhotoFragment fragment = new PhotoFragment();
    Bundle args = new Bundle();
    args.putString("url", url);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * An inner, non-static class so it can read the activity's session. FragmentPagerAdapter keeps
   * created fragments in the manager and calls getItem only for positions it does not already
   * hold.
   */
  public class PhotoPagerAdapter extends FragmentPagerAdapter {
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }
    @Override
    public Fragment getItem(int position) {
      return ActivityTvPhoto.newInstance(session.getLink(position).url);
    }
    @Override
    public int getCount() {
      return session.getCount();
    }
  }

}
