/*
 * Binds the home user header layout, a ConstraintLayout root with two ImageViews and one TextView,
 * which bind finds by id and stores in final public fields. The inflate overloads create the tree
 * from R.layout.layout_home_user_header and pass it to bind. bind either returns a complete
 * binding or throws, naming the first id it could not find.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatec.live.R;

public final class LayoutHomeUserHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivHomeAvatar;

  @NonNull
  public final ImageView ivHomeMail;

  @NonNull
  public final TextView tvHomeStatus;

  private LayoutHomeUserHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivHomeAvatar, @NonNull ImageView ivHomeMail,
      @NonNull TextView tvHomeStatus) {
    this.rootView = rootView;
    this.ivHomeAvatar = ivHomeAvatar;
    this.ivHomeMail = ivHomeMail;
    this.tvHomeStatus = tvHomeStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeUserHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeUserHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; when attachToParent is true, the root is added afterwards with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_home_user_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeUserHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Checks run in the order avatar, mail, status; the first null breaks to the throw below, and
    // the remaining ids are never looked up.
    missingId: {
      id = R.id.iv_home_avatar;
      ImageView ivHomeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeAvatar == null) {
        break missingId;
      }

      id = R.id.iv_home_mail;
      ImageView ivHomeMail = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeMail == null) {
        break missingId;
      }

      id = R.id.tv_home_status;
      TextView tvHomeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeStatus == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout, so any other class fails here with
      // ClassCastException after all three lookups pass.
      return new LayoutHomeUserHeaderBinding((ConstraintLayout) rootView, ivHomeAvatar, ivHomeMail,
          tvHomeStatus);
    }
    // For example, if tv_home_status is absent, getResourceName resolves its numeric id and the
    // message ends with id/tv_home_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
