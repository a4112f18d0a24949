/*
 * Builds a typed holder for the six views of the activity_jd_webview layout: inflate turns the
 * layout into a view tree and hands its root to bind, which looks up each child by id and either
 * returns a binding holding them all or throws, naming the first id it could not find. The
 * instance only keeps references and does no setup of its own.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talvatec.live.R;
import com.talvatec.live.widgets.LoadingView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityJdWebviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnExit;

  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView tvSub;

  @NonNull
  public final TextView tvTitle;

  /**
   * webviewVideo is found and stored like the other fields; nothing here configures or tears down
   * the WebView, so that is left to whoever holds the binding.
   */
  @NonNull
  public final WebView webviewVideo;

  private ActivityJdWebviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnExit,
      @NonNull LinearLayout headerBar, @NonNull LoadingView loadingView, @NonNull TextView tvSub,
      @NonNull TextView tvTitle, @NonNull WebView webviewVideo) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.headerBar = headerBar;
    this.loadingView = loadingView;
    this.tvSub = tvSub;
    this.tvTitle = tvTitle;
    this.webviewVideo = webviewVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJdWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false means the null parent is never touched, and the root
    // gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJdWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when a parent is given, so the parent
    // only supplies layout params and the call returns the layout's own root rather than the
    // parent. The explicit addView then attaches it, and bind receives the right view. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_jd_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJdWebviewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      id = R.id.btn_exit;
      ImageButton btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.header_bar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.tv_sub;
      TextView tvSub = ViewBindings.findChildViewById(rootView, id);
      if (tvSub == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.webview_video;
      WebView webviewVideo = ViewBindings.findChildViewById(rootView, id);
      if (webviewVideo == null) {
        break missingId;
      }

      return new ActivityJdWebviewBinding((ConstraintLayout) rootView, btnExit, headerBar,
          loadingView, tvSub, tvTitle, webviewVideo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
