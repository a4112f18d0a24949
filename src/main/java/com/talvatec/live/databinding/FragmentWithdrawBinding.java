/*
 * Holds typed references to the views of the fragment_withdraw layout, whose root is a ScrollView.
 * The inflate overloads build the tree and hand it to bind. bind looks up five required children
 * in a fixed order and constructs the binding only after all are found, so every public field is
 * non-null once an instance exists.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatec.live.R;

public final class FragmentWithdrawBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout amountContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAccountInfo;

  @NonNull
  public final TextView tvAmountSelected;

  @NonNull
  public final TextView tvFeeHint;

  private FragmentWithdrawBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout amountContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView tvAccountInfo, @NonNull TextView tvAmountSelected,
      @NonNull TextView tvFeeHint) {
    this.rootView = rootView;
    this.amountContainer = amountContainer;
    this.progressBar = progressBar;
    this.tvAccountInfo = tvAccountInfo;
    this.tvAmountSelected = tvAmountSelected;
    this.tvFeeHint = tvFeeHint;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent only supplies layout params, and the manual
    // addView below needs it non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_withdraw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWithdrawBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    // id is reassigned before each lookup, so a break leaves it at the first view not found. For
    // example, if amount_container is found but progress_bar is absent, the message names
    // progress_bar.
    missingId: {
      id = R.id.amount_container;
      LinearLayout amountContainer = ViewBindings.findChildViewById(rootView, id);
      if (amountContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_account_info;
      TextView tvAccountInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountInfo == null) {
        break missingId;
      }

      id = R.id.tv_amount_selected;
      TextView tvAmountSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountSelected == null) {
        break missingId;
      }

      id = R.id.tv_fee_hint;
      TextView tvFeeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvFeeHint == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScrollView, for instance when bind
      // is called on the root of a different layout.
      return new FragmentWithdrawBinding((ScrollView) rootView, amountContainer, progressBar,
          tvAccountInfo, tvAmountSelected, tvFeeHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
