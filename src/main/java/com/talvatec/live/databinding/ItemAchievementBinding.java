/*
 * Holds typed references to the views of the item_achievement layout, rooted in a LinearLayout.
 * The inflate overloads inflate the layout and delegate to bind. bind looks up the icon, the name
 * and two plain View children in order, and throws a NullPointerException naming the first id it
 * cannot find.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatec.live.R;

public final class ItemAchievementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAchievementIcon;

  @NonNull
  public final TextView tvAchievementName;

  /**
   * Typed as plain View, so the layout may use any view class for this id without changing the
   * binding.
   */
  @NonNull
  public final View viewAchievementGlow;

  @NonNull
  public final View viewAchievementLock;

  private ItemAchievementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAchievementIcon, @NonNull TextView tvAchievementName,
      @NonNull View viewAchievementGlow, @NonNull View viewAchievementLock) {
    this.rootView = rootView;
    this.ivAchievementIcon = ivAchievementIcon;
    this.tvAchievementName = tvAchievementName;
    this.viewAchievementGlow = viewAchievementGlow;
    this.viewAchievementLock = viewAchievementLock;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAchievementBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the returned root has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAchievementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating detached, so a true value requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.item_achievement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAchievementBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    // Lookups run in the order below, so when several views are missing only the first is
    // reported, for example iv_achievement_icon if it is absent.
    missingId: {
      id = R.id.iv_achievement_icon;
      ImageView ivAchievementIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAchievementIcon == null) {
        break missingId;
      }

      id = R.id.tv_achievement_name;
      TextView tvAchievementName = ViewBindings.findChildViewById(rootView, id);
      if (tvAchievementName == null) {
        break missingId;
      }

      id = R.id.view_achievement_glow;
      View viewAchievementGlow = ViewBindings.findChildViewById(rootView, id);
      if (viewAchievementGlow == null) {
        break missingId;
      }

      id = R.id.view_achievement_lock;
      View viewAchievementLock = ViewBindings.findChildViewById(rootView, id);
      if (viewAchievementLock == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the cast throws ClassCastException unless
      // the root is a LinearLayout.
      return new ItemAchievementBinding((LinearLayout) rootView, ivAchievementIcon,
          tvAchievementName, viewAchievementGlow, viewAchievementLock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
