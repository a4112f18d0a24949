/*
 * Binds the home video and news section layout, whose LinearLayout root holds seventeen required
 * children: two FrameLayouts, four LinearLayouts, three RecyclerViews, five TextViews and three
 * ImageViews. Both inflate overloads build the tree from R.layout.layout_home_video_news_section
 * and pass it to bind. bind looks up each child by id in a fixed order and either constructs the
 * binding or throws with the name of the first missing id. Every reference is final and set once
 * in the private constructor, so callers only read these fields.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatec.live.R;

public final class LayoutHomeVideoNewsSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivHomeTabBg;

  @NonNull
  public final LinearLayout llLiveBooking;

  @NonNull
  public final LinearLayout llLiveBookingMore;

  @NonNull
  public final LinearLayout llNewsMore;

  @NonNull
  public final LinearLayout llTabContent;

  /**
   * llTabNews and llTabVideo are FrameLayouts, although the LinearLayout fields use the same ll
   * prefix.
   */
  @NonNull
  public final FrameLayout llTabNews;

  @NonNull
  public final FrameLayout llTabVideo;

  /**
   * One of three RecyclerViews bound here; this class sets no adapter or layout manager on any of
   * them.
   */
  @NonNull
  public final RecyclerView rvLiveBookingHome;

  @NonNull
  public final RecyclerView rvNews;

  @NonNull
  public final RecyclerView rvVideos;

  @NonNull
  public final TextView tvLiveBookingTitle;

  @NonNull
  public final TextView tvNewsTitle;

  @NonNull
  public final TextView tvTabNewsTitle;

  @NonNull
  public final TextView tvTodayVideoTitle;

  @NonNull
  public final TextView tvVideoEmpty;

  /**
   * Typed as ImageView although the name starts with view, as is viewTabVideoIndicator.
   */
  @NonNull
  public final ImageView viewTabNewsIndicator;

  @NonNull
  public final ImageView viewTabVideoIndicator;

  /**
   * Private; only bind calls it, after every argument has been checked for null.
   */
  private LayoutHomeVideoNewsSectionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivHomeTabBg, @NonNull LinearLayout llLiveBooking,
      @NonNull LinearLayout llLiveBookingMore, @NonNull LinearLayout llNewsMore,
      @NonNull LinearLayout llTabContent, @NonNull FrameLayout llTabNews,
      @NonNull FrameLayout llTabVideo, @NonNull RecyclerView rvLiveBookingHome,
      @NonNull RecyclerView rvNews, @NonNull RecyclerView rvVideos,
      @NonNull TextView tvLiveBookingTitle, @NonNull TextView tvNewsTitle,
      @NonNull TextView tvTabNewsTitle, @NonNull TextView tvTodayVideoTitle,
      @NonNull TextView tvVideoEmpty, @NonNull ImageView viewTabNewsIndicator,
      @NonNull ImageView viewTabVideoIndicator) {
    this.rootView = rootView;
    this.ivHomeTabBg = ivHomeTabBg;
    this.llLiveBooking = llLiveBooking;
    this.llLiveBookingMore = llLiveBookingMore;
    this.llNewsMore = llNewsMore;
    this.llTabContent = llTabContent;
    this.llTabNews = llTabNews;
    this.llTabVideo = llTabVideo;
    this.rvLiveBookingHome = rvLiveBookingHome;
    this.rvNews = rvNews;
    this.rvVideos = rvVideos;
    this.tvLiveBookingTitle = tvLiveBookingTitle;
    this.tvNewsTitle = tvNewsTitle;
    this.tvTabNewsTitle = tvTabNewsTitle;
    this.tvTodayVideoTitle = tvTodayVideoTitle;
    this.tvVideoEmpty = tvVideoEmpty;
    this.viewTabNewsIndicator = viewTabNewsIndicator;
    this.viewTabVideoIndicator = viewTabVideoIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeVideoNewsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root has no layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeVideoNewsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded: false makes inflate return the layout's own root, which
    // bind needs, while the parent only serves to build layout params.
    View root = inflater.inflate(R.layout.layout_home_video_news_section, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null; the view is added before bind runs, so
      // if bind then throws, the root stays in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeVideoNewsSectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A null from any lookup breaks out of this block to the code after it; only the return inside
    // the block avoids the throw.
    missingId: {
      // The order of these lookups decides which id is reported when more than one view is absent;
      // with both rv_news and tv_video_empty missing, only rv_news is named.
      id = R.id.iv_home_tab_bg;
      ImageView ivHomeTabBg = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeTabBg == null) {
        break missingId;
      }

      id = R.id.ll_live_booking;
      LinearLayout llLiveBooking = ViewBindings.findChildViewById(rootView, id);
      if (llLiveBooking == null) {
        break missingId;
      }

      id = R.id.ll_live_booking_more;
      LinearLayout llLiveBookingMore = ViewBindings.findChildViewById(rootView, id);
      if (llLiveBookingMore == null) {
        break missingId;
      }

      id = R.id.ll_news_more;
      LinearLayout llNewsMore = ViewBindings.findChildViewById(rootView, id);
      if (llNewsMore == null) {
        break missingId;
      }

      id = R.id.ll_tab_content;
      LinearLayout llTabContent = ViewBindings.findChildViewById(rootView, id);
      if (llTabContent == null) {
        break missingId;
      }

      id = R.id.ll_tab_news;
      FrameLayout llTabNews = ViewBindings.findChildViewById(rootView, id);
      if (llTabNews == null) {
        break missingId;
      }

      id = R.id.ll_tab_video;
      FrameLayout llTabVideo = ViewBindings.findChildViewById(rootView, id);
      if (llTabVideo == null) {
        break missingId;
      }

      id = R.id.rv_live_booking_home;
      RecyclerView rvLiveBookingHome = ViewBindings.findChildViewById(rootView, id);
      if (rvLiveBookingHome == null) {
        break missingId;
      }

      id = R.id.rv_news;
      RecyclerView rvNews = ViewBindings.findChildViewById(rootView, id);
      if (rvNews == null) {
        break missingId;
      }

      id = R.id.rv_videos;
      RecyclerView rvVideos = ViewBindings.findChildViewById(rootView, id);
      if (rvVideos == null) {
        break missingId;
      }

      id = R.id.tv_live_booking_title;
      TextView tvLiveBookingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveBookingTitle == null) {
        break missingId;
      }

      id = R.id.tv_news_title;
      TextView tvNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewsTitle == null) {
        break missingId;
      }

      id = R.id.tv_tab_news_title;
      TextView tvTabNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTabNewsTitle == null) {
        break missingId;
      }

      id = R.id.tv_today_video_title;
      TextView tvTodayVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayVideoTitle == null) {
        break missingId;
      }

      id = R.id.tv_video_empty;
      TextView tvVideoEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoEmpty == null) {
        break missingId;
      }

      id = R.id.view_tab_news_indicator;
      ImageView viewTabNewsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewTabNewsIndicator == null) {
        break missingId;
      }

      id = R.id.view_tab_video_indicator;
      ImageView viewTabVideoIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewTabVideoIndicator == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null.
      return new LayoutHomeVideoNewsSectionBinding((LinearLayout) rootView, ivHomeTabBg,
          llLiveBooking, llLiveBookingMore, llNewsMore, llTabContent, llTabNews, llTabVideo,
          rvLiveBookingHome, rvNews, rvVideos, tvLiveBookingTitle, tvNewsTitle, tvTabNewsTitle,
          tvTodayVideoTitle, tvVideoEmpty, viewTabNewsIndicator, viewTabVideoIndicator);
    }
    // getResourceName maps the stored numeric id to a name like package:id/rv_videos, so the
    // message gives the layout id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with NullPointerException means bind returns either a complete binding or nothing at
    // all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
