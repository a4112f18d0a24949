/*
 * Binds the error-state layout, a LinearLayout with a title, a message, two icons, a network
 * status text and two buttons. inflate builds R.layout.layout_error_state and passes the root to
 * bind. bind looks up each of the seven children by id, stops at the first one absent, and builds
 * the binding only when all are present. getRoot returns the same root view that bind received.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatec.live.R;
import com.google.android.material.button.MaterialButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * All seven public fields are final and non-null once built, since bind rejects any missing child
 * before calling the constructor.
 */
public final class LayoutErrorStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnNetworkSettings;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final ImageView ivErrorIcon;

  @NonNull
  public final ImageView ivNetworkStatus;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvErrorTitle;

  @NonNull
  public final TextView tvNetworkStatus;

  private LayoutErrorStateBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnNetworkSettings, @NonNull MaterialButton btnRetry,
      @NonNull ImageView ivErrorIcon, @NonNull ImageView ivNetworkStatus,
      @NonNull TextView tvErrorMessage, @NonNull TextView tvErrorTitle,
      @NonNull TextView tvNetworkStatus) {
    this.rootView = rootView;
    this.btnNetworkSettings = btnNetworkSettings;
    this.btnRetry = btnRetry;
    this.ivErrorIcon = ivErrorIcon;
    this.ivNetworkStatus = ivNetworkStatus;
    this.tvErrorMessage = tvErrorMessage;
    this.tvErrorTitle = tvErrorTitle;
    this.tvNetworkStatus = tvNetworkStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutErrorStateBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree with no parent and leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutErrorStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns this layout's root instead of the parent;
    // bind relies on receiving that root.
    View root = inflater.inflate(R.layout.layout_error_state, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutErrorStateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btn_network_settings;
      // The order of lookups fixes which id is reported. With btn_network_settings and
      // tv_error_title both absent, the first check breaks out and the message names
      // btn_network_settings.
      MaterialButton btnNetworkSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnNetworkSettings == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.iv_error_icon;
      ImageView ivErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorIcon == null) {
        break missingId;
      }

      id = R.id.iv_network_status;
      ImageView ivNetworkStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivNetworkStatus == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_error_title;
      TextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTitle == null) {
        break missingId;
      }

      id = R.id.tv_network_status;
      TextView tvNetworkStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkStatus == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a LinearLayout gives ClassCastException
      // only when every child was found.
      return new LayoutErrorStateBinding((LinearLayout) rootView, btnNetworkSettings, btnRetry,
          ivErrorIcon, ivNetworkStatus, tvErrorMessage, tvErrorTitle, tvNetworkStatus);
    }
    // A missing view raises a NullPointerException instead of returning null. For example, a
    // layout without btn_retry fails with "Missing required view with ID:
    // com.talvatec.live:id/btn_retry".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
