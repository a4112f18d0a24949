/*
 * Holds typed references to the seventeen views of the home quick-grid layout, a LinearLayout root
 * plus sixteen children, so callers can reach them without repeated id lookups. Both inflate
 * overloads build the view tree from R.layout.layout_home_quick_grid and hand it to bind. bind
 * finds every required child by id and either builds the binding or throws, naming the first id it
 * could not find. Instances come only from bind, because the constructor is private, and every
 * reference is final, so a binding keeps pointing at the tree it was built from.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatec.live.R;

public final class LayoutHomeQuickGridBinding implements ViewBinding {
  /**
   * The top-level view of the inflated layout, kept private and exposed through getRoot as a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAiServiceIcon;

  @NonNull
  public final ImageView ivExclusiveServiceIcon;

  @NonNull
  public final ImageView ivPointsMallIcon;

  @NonNull
  public final ImageView ivSmartServiceIcon;

  /**
   * Typed as FrameLayout, as is llPointsMall, unlike the other ll-prefixed fields, which are
   * LinearLayouts.
   */
  @NonNull
  public final FrameLayout llAiService;

  @NonNull
  public final LinearLayout llAiServiceText;

  @NonNull
  public final LinearLayout llExclusiveService;

  @NonNull
  public final LinearLayout llExclusiveServiceText;

  @NonNull
  public final LinearLayout llGridCheckin;

  @NonNull
  public final LinearLayout llGridScan;

  @NonNull
  public final FrameLayout llPointsMall;

  @NonNull
  public final LinearLayout llPointsMallText;

  @NonNull
  public final LinearLayout llSmartService;

  @NonNull
  public final LinearLayout llSmartServiceText;

  @NonNull
  public final TextView tvAiServiceTitle;

  @NonNull
  public final TextView tvPointsMallTitle;

  /**
   * Private, so an instance can only come from bind, which has already checked that none of these
   * arguments is null.
   */
  private LayoutHomeQuickGridBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAiServiceIcon,
      @NonNull ImageView ivExclusiveServiceIcon, @NonNull ImageView ivPointsMallIcon,
      @NonNull ImageView ivSmartServiceIcon, @NonNull FrameLayout llAiService,
      @NonNull LinearLayout llAiServiceText, @NonNull LinearLayout llExclusiveService,
      @NonNull LinearLayout llExclusiveServiceText, @NonNull LinearLayout llGridCheckin,
      @NonNull LinearLayout llGridScan, @NonNull FrameLayout llPointsMall,
      @NonNull LinearLayout llPointsMallText, @NonNull LinearLayout llSmartService,
      @NonNull LinearLayout llSmartServiceText, @NonNull TextView tvAiServiceTitle,
      @NonNull TextView tvPointsMallTitle) {
    this.rootView = rootView;
    this.ivAiServiceIcon = ivAiServiceIcon;
    this.ivExclusiveServiceIcon = ivExclusiveServiceIcon;
    this.ivPointsMallIcon = ivPointsMallIcon;
    this.ivSmartServiceIcon = ivSmartServiceIcon;
    this.llAiService = llAiService;
    this.llAiServiceText = llAiServiceText;
    this.llExclusiveService = llExclusiveService;
    this.llExclusiveServiceText = llExclusiveServiceText;
    this.llGridCheckin = llGridCheckin;
    this.llGridScan = llGridScan;
    this.llPointsMall = llPointsMall;
    this.llPointsMallText = llPointsMallText;
    this.llSmartService = llSmartService;
    this.llSmartServiceText = llSmartServiceText;
    this.tvAiServiceTitle = tvAiServiceTitle;
    this.tvPointsMallTitle = tvPointsMallTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeQuickGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeQuickGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent but always false, so the inflater uses the parent only to build layout
    // params for the root, and attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.layout_home_quick_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds after any attach, so when attachToParent is true and a child view is missing, the
    // exception comes after the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static LayoutHomeQuickGridBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block, skipping the return and falling through to the
    // throw, so the return inside is the only normal exit.
    missingId: {
      // Lookups run in the order written, so when several views are absent only the first one in
      // this order is reported.
      id = R.id.iv_ai_service_icon;
      ImageView ivAiServiceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAiServiceIcon == null) {
        break missingId;
      }

      id = R.id.iv_exclusive_service_icon;
      ImageView ivExclusiveServiceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivExclusiveServiceIcon == null) {
        break missingId;
      }

      id = R.id.iv_points_mall_icon;
      ImageView ivPointsMallIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPointsMallIcon == null) {
        break missingId;
      }

      id = R.id.iv_smart_service_icon;
      ImageView ivSmartServiceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSmartServiceIcon == null) {
        break missingId;
      }

      id = R.id.ll_ai_service;
      FrameLayout llAiService = ViewBindings.findChildViewById(rootView, id);
      if (llAiService == null) {
        break missingId;
      }

      id = R.id.ll_ai_service_text;
      LinearLayout llAiServiceText = ViewBindings.findChildViewById(rootView, id);
      if (llAiServiceText == null) {
        break missingId;
      }

      id = R.id.ll_exclusive_service;
      LinearLayout llExclusiveService = ViewBindings.findChildViewById(rootView, id);
      if (llExclusiveService == null) {
        break missingId;
      }

      id = R.id.ll_exclusive_service_text;
      LinearLayout llExclusiveServiceText = ViewBindings.findChildViewById(rootView, id);
      if (llExclusiveServiceText == null) {
        break missingId;
      }

      id = R.id.ll_grid_checkin;
      LinearLayout llGridCheckin = ViewBindings.findChildViewById(rootView, id);
      if (llGridCheckin == null) {
        break missingId;
      }

      id = R.id.ll_grid_scan;
      LinearLayout llGridScan = ViewBindings.findChildViewById(rootView, id);
      if (llGridScan == null) {
        break missingId;
      }

      id = R.id.ll_points_mall;
      FrameLayout llPointsMall = ViewBindings.findChildViewById(rootView, id);
      if (llPointsMall == null) {
        break missingId;
      }

      id = R.id.ll_points_mall_text;
      LinearLayout llPointsMallText = ViewBindings.findChildViewById(rootView, id);
      if (llPointsMallText == null) {
        break missingId;
      }

      id = R.id.ll_smart_service;
      LinearLayout llSmartService = ViewBindings.findChildViewById(rootView, id);
      if (llSmartService == null) {
        break missingId;
      }

      id = R.id.ll_smart_service_text;
      LinearLayout llSmartServiceText = ViewBindings.findChildViewById(rootView, id);
      if (llSmartServiceText == null) {
        break missingId;
      }

      id = R.id.tv_ai_service_title;
      TextView tvAiServiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAiServiceTitle == null) {
        break missingId;
      }

      id = R.id.tv_points_mall_title;
      TextView tvPointsMallTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPointsMallTitle == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null views.
      return new LayoutHomeQuickGridBinding((LinearLayout) rootView, ivAiServiceIcon,
          ivExclusiveServiceIcon, ivPointsMallIcon, ivSmartServiceIcon, llAiService,
          llAiServiceText, llExclusiveService, llExclusiveServiceText, llGridCheckin, llGridScan,
          llPointsMall, llPointsMallText, llSmartService, llSmartServiceText, tvAiServiceTitle,
          tvPointsMallTitle);
    }
    // getResourceName turns the numeric id back into a name of the form package:id/entry. For
    // example, if ll_grid_scan is absent while the nine lookups before it succeed, the message
    // ends with id/ll_grid_scan.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException instead of returning null, so bind never hands back a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
