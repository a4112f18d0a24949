/*
 * Binds the page search header layout, whose LinearLayout root contains one included home search
 * row, by wrapping that row in a nested LayoutHomeSearchRowBinding. bind finds the include's root
 * by id. LayoutHomeSearchRowBinding.bind then resolves btn_sccn, common_search_header and
 * iv_app_logo inside it, so the result is a chain of three bindings.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatec.live.R;

public final class LayoutPageSearchHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The row's views are reached through this field, for example homeSearchRow.btnSccn.
   */
  @NonNull
  public final LayoutHomeSearchRowBinding homeSearchRow;

  private LayoutPageSearchHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutHomeSearchRowBinding homeSearchRow) {
    this.rootView = rootView;
    this.homeSearchRow = homeSearchRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPageSearchHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPageSearchHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_page_search_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPageSearchHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.home_search_row;
      // Only the include's root is checked here; a missing view inside the row makes the nested
      // bind throw with that inner id instead of this method's id.
      View homeSearchRow = ViewBindings.findChildViewById(rootView, id);
      if (homeSearchRow == null) {
        break missingId;
      }
      LayoutHomeSearchRowBinding binding_homeSearchRow = LayoutHomeSearchRowBinding.bind(homeSearchRow);

      // The nested binding is complete at this point, since LayoutHomeSearchRowBinding.bind either
      // returns with all fields set or throws.
      return new LayoutPageSearchHeaderBinding((LinearLayout) rootView, binding_homeSearchRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
