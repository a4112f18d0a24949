/*
 * Holds typed references to the views of the fragment_video layout. Both inflate overloads build
 * the view tree and pass it to bind. bind finds each required child, wraps the header child in a
 * nested LayoutCommonHomeHeaderBinding, and builds the binding only when every child is found.
 * Otherwise it throws a NullPointerException naming the missing id.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatec.live.R;

public final class FragmentVideoBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LayoutCommonHomeHeaderBinding commonHomeHeader;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final RecyclerView rvVideo;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final FrameLayout videoTopGradientSection;

  private FragmentVideoBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LayoutCommonHomeHeaderBinding commonHomeHeader,
      @NonNull LinearLayout emptyView, @NonNull RecyclerView rvVideo,
      @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull FrameLayout videoTopGradientSection) {
    this.rootView = rootView;
    this.commonHomeHeader = commonHomeHeader;
    this.emptyView = emptyView;
    this.rvVideo = rvVideo;
    this.swipeRefresh = swipeRefresh;
    this.videoTopGradientSection = videoTopGradientSection;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, passing parent only so the root gets layout params from it, then
    // adds the root by hand; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    // Each lookup sets id first, so a break leaves id at the first missing view; the order of the
    // checks below decides which id the error reports.
    missingId: {
      id = R.id.common_home_header;
      View commonHomeHeader = ViewBindings.findChildViewById(rootView, id);
      if (commonHomeHeader == null) {
        break missingId;
      }
      // Binding the header here can itself throw for a view missing inside the header, before the
      // later ids are ever checked.
      LayoutCommonHomeHeaderBinding binding_commonHomeHeader = LayoutCommonHomeHeaderBinding.bind(commonHomeHeader);

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.rv_video;
      RecyclerView rvVideo = ViewBindings.findChildViewById(rootView, id);
      if (rvVideo == null) {
        break missingId;
      }

      // No lookup is done for this one: findChildViewById searches only below rootView, and the
      // refresh layout is the root itself. The cast throws ClassCastException if the root is
      // another type.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.video_top_gradient_section;
      FrameLayout videoTopGradientSection = ViewBindings.findChildViewById(rootView, id);
      if (videoTopGradientSection == null) {
        break missingId;
      }

      return new FragmentVideoBinding((SwipeRefreshLayout) rootView, binding_commonHomeHeader,
          emptyView, rvVideo, swipeRefresh, videoTopGradientSection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
