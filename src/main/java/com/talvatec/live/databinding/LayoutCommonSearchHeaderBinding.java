/*
 * Binds the search header layout. inflate builds R.layout.layout_common_search_header and passes
 * the root to bind, which finds each required child by id and passes them to the private
 * constructor. The ids checked are a subset of those LayoutCommonHomeHeaderBinding checks, under
 * the same names, without the checkin, mail, badge, inner scan and title ids. A binding exists
 * only when every lookup succeeded; a missing id ends in a NullPointerException naming it.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvatec.live.R;
import com.talvatec.live.widgets.CustomTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Fields are final, and bind confirms each one is non-null before construction.
 */
public final class LayoutCommonSearchHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final LinearLayout commonSearchBar;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivPhone;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final CustomTextView tvSearchAction;

  @NonNull
  public final View viewSearchDivider;

  private LayoutCommonSearchHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnSearch, @NonNull LinearLayout commonSearchBar,
      @NonNull EditText etSearch, @NonNull ImageView ivPhone, @NonNull ImageView ivScan,
      @NonNull CustomTextView tvSearchAction, @NonNull View viewSearchDivider) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.commonSearchBar = commonSearchBar;
    this.etSearch = etSearch;
    this.ivPhone = ivPhone;
    this.ivScan = ivScan;
    this.tvSearchAction = tvSearchAction;
    this.viewSearchDivider = viewSearchDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCommonSearchHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is created without container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCommonSearchHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than the parent, so bind
    // receives the LinearLayout it casts.
    View root = inflater.inflate(R.layout.layout_common_search_header, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCommonSearchHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btn_search;
      // Lookups run in this order, so with both et_search and iv_scan absent the message names
      // et_search.
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.common_search_bar;
      LinearLayout commonSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (commonSearchBar == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_phone;
      ImageView ivPhone = ViewBindings.findChildViewById(rootView, id);
      if (ivPhone == null) {
        break missingId;
      }

      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.tv_search_action;
      CustomTextView tvSearchAction = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchAction == null) {
        break missingId;
      }

      id = R.id.view_search_divider;
      View viewSearchDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewSearchDivider == null) {
        break missingId;
      }

      // The root cast happens only after all seven lookups pass, so a root of the wrong type
      // surfaces here as ClassCastException.
      return new LayoutCommonSearchHeaderBinding((LinearLayout) rootView, btnSearch,
          commonSearchBar, etSearch, ivPhone, ivScan, tvSearchAction, viewSearchDivider);
    }
    // getResourceName returns the package-qualified name, ending for example in id/iv_phone, which
    // the message below appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
