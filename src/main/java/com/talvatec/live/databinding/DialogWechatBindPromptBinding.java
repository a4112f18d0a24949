/*
 * Binds the views of the dialog_wechat_bind_prompt layout (a LinearLayout root with a button, an
 * icon and a message) to typed fields. Both inflate overloads inflate the layout and pass the root
 * to bind. bind can also be called directly on a view already inflated from this layout, and it
 * returns a binding only when all three children are found.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatec.live.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogWechatBindPromptBinding implements ViewBinding {
    @NonNull
    public final Button btnConfirm;

    @NonNull
    public final ImageView ivPromptIcon;

    @NonNull
    public final TextView tvPromptMessage;

    @NonNull
    private final LinearLayout rootView;

    /**
     * Private, so instances come only from bind, which calls this only after all three lookups
     * returned non-null.
     */
    private DialogWechatBindPromptBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm,
            @NonNull ImageView ivPromptIcon, @NonNull TextView tvPromptMessage) {
        this.rootView = rootView;
        this.btnConfirm = btnConfirm;
        this.ivPromptIcon = ivPromptIcon;
        this.tvPromptMessage = tvPromptMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWechatBindPromptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWechatBindPromptBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached, so a given parent only supplies layout params;
        // attaching is done by hand below. Passing true with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.dialog_wechat_bind_prompt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogWechatBindPromptBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // A break jumps past the return with id still holding the failed lookup; e.g. a missing
        // iv_prompt_icon leaves id at R.id.iv_prompt_icon, and that resource name goes into the
        // exception.
        missingId: {
            id = R.id.btn_confirm;
            Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.iv_prompt_icon;
            ImageView ivPromptIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivPromptIcon == null) {
                break missingId;
            }

            id = R.id.tv_prompt_message;
            TextView tvPromptMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvPromptMessage == null) {
                break missingId;
            }

            // The cast requires the inflated root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new DialogWechatBindPromptBinding((LinearLayout) rootView, btnConfirm, ivPromptIcon, tvPromptMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
