/*
 * Wraps the home header layout. inflate builds the view tree from
 * R.layout.layout_common_home_header and passes its root to bind. bind fetches each required child
 * by id and stores it in a final field for callers to use directly. bind is the only place lookups
 * happen, so a binding object exists only when all children were found; otherwise construction
 * stops with a NullPointerException naming the first missing id. The root must be a LinearLayout,
 * because bind casts it.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatec.live.R;
import com.talvatec.live.widgets.CustomTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Each public field is final and assigned once in the constructor. bind checks every lookup for
 * null before construction, so the fields are never null on a built instance.
 */
public final class LayoutCommonHomeHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnSearch;

  /**
   * This is the same object that getRoot returns, held under its own name rather than found by id.
   */
  @NonNull
  public final LinearLayout commonHomeHeaderRoot;

  @NonNull
  public final LinearLayout commonSearchBar;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivCheckinIcon;

  @NonNull
  public final ImageView ivHomeMail;

  @NonNull
  public final ImageView ivLearnBadge;

  @NonNull
  public final ImageView ivPhone;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final ImageView ivScanInner;

  @NonNull
  public final LinearLayout llCheckin;

  @NonNull
  public final TextView tvAppTitle;

  @NonNull
  public final TextView tvCheckinText;

  @NonNull
  public final CustomTextView tvSearchAction;

  @NonNull
  public final View viewSearchDivider;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private LayoutCommonHomeHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnSearch,
      @NonNull LinearLayout commonHomeHeaderRoot, @NonNull LinearLayout commonSearchBar,
      @NonNull EditText etSearch, @NonNull ImageView ivCheckinIcon, @NonNull ImageView ivHomeMail,
      @NonNull ImageView ivLearnBadge, @NonNull ImageView ivPhone, @NonNull ImageView ivScan,
      @NonNull ImageView ivScanInner, @NonNull LinearLayout llCheckin, @NonNull TextView tvAppTitle,
      @NonNull TextView tvCheckinText, @NonNull CustomTextView tvSearchAction,
      @NonNull View viewSearchDivider) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.commonHomeHeaderRoot = commonHomeHeaderRoot;
    this.commonSearchBar = commonSearchBar;
    this.etSearch = etSearch;
    this.ivCheckinIcon = ivCheckinIcon;
    this.ivHomeMail = ivHomeMail;
    this.ivLearnBadge = ivLearnBadge;
    this.ivPhone = ivPhone;
    this.ivScan = ivScan;
    this.ivScanInner = ivScanInner;
    this.llCheckin = llCheckin;
    this.tvAppTitle = tvAppTitle;
    this.tvCheckinText = tvCheckinText;
    this.tvSearchAction = tvSearchAction;
    this.viewSearchDivider = viewSearchDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCommonHomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCommonHomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root rather than
    // the parent, which is the view bind needs. The parent still supplies layout params, and
    // attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.layout_common_home_header, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCommonHomeHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btn_search;
      // Lookups run in a fixed order, so when several ids are missing the message names the
      // earliest. For example, with btn_search and et_search both absent it names btn_search.
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      // The root itself is reused here. This cast throws ClassCastException when the root is not a
      // LinearLayout, but only after btn_search was found.
      LinearLayout commonHomeHeaderRoot = (LinearLayout) rootView;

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

      id = R.id.iv_checkin_icon;
      ImageView ivCheckinIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckinIcon == null) {
        break missingId;
      }

      id = R.id.iv_home_mail;
      ImageView ivHomeMail = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeMail == null) {
        break missingId;
      }

      id = R.id.iv_learn_badge;
      ImageView ivLearnBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivLearnBadge == null) {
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

      id = R.id.iv_scan_inner;
      ImageView ivScanInner = ViewBindings.findChildViewById(rootView, id);
      if (ivScanInner == null) {
        break missingId;
      }

      id = R.id.ll_checkin;
      LinearLayout llCheckin = ViewBindings.findChildViewById(rootView, id);
      if (llCheckin == null) {
        break missingId;
      }

      id = R.id.tv_app_title;
      TextView tvAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppTitle == null) {
        break missingId;
      }

      id = R.id.tv_checkin_text;
      TextView tvCheckinText = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckinText == null) {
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

      // Reached only when all lookups succeeded. rootView is passed twice, once as the root and
      // once as commonHomeHeaderRoot.
      return new LayoutCommonHomeHeaderBinding((LinearLayout) rootView, btnSearch,
          commonHomeHeaderRoot, commonSearchBar, etSearch, ivCheckinIcon, ivHomeMail, ivLearnBadge,
          ivPhone, ivScan, ivScanInner, llCheckin, tvAppTitle, tvCheckinText, tvSearchAction,
          viewSearchDivider);
    }
    // The name is package-qualified, so the message reads, for example, "Missing required view
    // with ID: com.talvatec.live:id/et_search".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get an exception rather than a null return, so a layout edit that drops or renames
    // one of these ids fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
