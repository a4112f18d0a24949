/*
 * Binds the home search row layout, a LinearLayout root with two ImageViews and an included search
 * header, and wraps the include in a nested LayoutCommonSearchHeaderBinding. bind looks up each
 * child by id in order, binds the include's root through LayoutCommonSearchHeaderBinding.bind, and
 * then builds the binding or throws, naming the first missing id.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatec.live.R;

public final class LayoutHomeSearchRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnSccn;

  /**
   * A full binding of the included header rather than a bare view, so its children are reached as
   * fields of commonSearchHeader.
   */
  @NonNull
  public final LayoutCommonSearchHeaderBinding commonSearchHeader;

  @NonNull
  public final ImageView ivAppLogo;

  private LayoutHomeSearchRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnSccn,
      @NonNull LayoutCommonSearchHeaderBinding commonSearchHeader, @NonNull ImageView ivAppLogo) {
    this.rootView = rootView;
    this.btnSccn = btnSccn;
    this.commonSearchHeader = commonSearchHeader;
    this.ivAppLogo = ivAppLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeSearchRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeSearchRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens through addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_home_search_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeSearchRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_sccn;
      ImageView btnSccn = ViewBindings.findChildViewById(rootView, id);
      if (btnSccn == null) {
        break missingId;
      }

      id = R.id.common_search_header;
      // Only the include's root is checked here; the views inside it are left to
      // LayoutCommonSearchHeaderBinding.bind.
      View commonSearchHeader = ViewBindings.findChildViewById(rootView, id);
      if (commonSearchHeader == null) {
        break missingId;
      }
      // Runs before iv_app_logo is looked up, so anything the nested bind throws happens before
      // that id is checked.
      LayoutCommonSearchHeaderBinding binding_commonSearchHeader = LayoutCommonSearchHeaderBinding.bind(commonSearchHeader);

      id = R.id.iv_app_logo;
      ImageView ivAppLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivAppLogo == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, so bind fails with ClassCastException on a root of another
      // class.
      return new LayoutHomeSearchRowBinding((LinearLayout) rootView, btnSccn,
          binding_commonSearchHeader, ivAppLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
