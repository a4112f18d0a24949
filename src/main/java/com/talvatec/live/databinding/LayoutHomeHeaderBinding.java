/*
 * Binds the home header layout, which holds a hot-search title and a container LinearLayout.
 * inflate builds R.layout.layout_home_header, and bind checks both children by id before building
 * the binding. If one is missing, bind throws a NullPointerException carrying the first missing
 * id's resource name.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvatec.live.R;
import com.talvatec.live.widgets.CustomTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Both public fields are final, and bind checks both for null before construction.
 */
public final class LayoutHomeHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llHotSearchContainer;

  @NonNull
  public final CustomTextView tvHotSearchTitle;

  private LayoutHomeHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llHotSearchContainer, @NonNull CustomTextView tvHotSearchTitle) {
    this.rootView = rootView;
    this.llHotSearchContainer = llHotSearchContainer;
    this.tvHotSearchTitle = tvHotSearchTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root. addView attaches it
    // afterwards when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_home_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.ll_hot_search_container;
      // llHotSearchContainer is checked first, so if both ids are absent the message names
      // ll_hot_search_container.
      LinearLayout llHotSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (llHotSearchContainer == null) {
        break missingId;
      }

      id = R.id.tv_hot_search_title;
      CustomTextView tvHotSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHotSearchTitle == null) {
        break missingId;
      }

      return new LayoutHomeHeaderBinding((LinearLayout) rootView, llHotSearchContainer,
          tvHotSearchTitle);
    }
    // For example, a layout lacking tv_hot_search_title gives a message ending in
    // id/tv_hot_search_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
