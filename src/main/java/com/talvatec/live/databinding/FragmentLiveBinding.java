/*
 * Binds the fragment_live layout to typed fields for a list, an empty-state view, a three-tab
 * strip with its labels, and a nested header binding. The layout's root is itself the swipe
 * refresh layout, so the root view and the swipeRefresh field are one object. Both inflate
 * overloads inflate the layout and pass the root to bind. bind resolves the other ids in
 * alphabetical order and throws with the first missing one's resource name, so a binding exists
 * only when all were found.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvatec.live.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentLiveBinding implements ViewBinding {
    /**
     * Binding built from the view with id common_home_header by
     * LayoutCommonHomeHeaderBinding.bind, the same header type FragmentHomeBinding uses.
     */
    @NonNull
    public final LayoutCommonHomeHeaderBinding commonHomeHeader;

    /**
     * Found by id like the list; which of the two is visible is left to the caller.
     */
    @NonNull
    public final LinearLayout emptyView;

    @NonNull
    public final LinearLayout liveTopSection;

    @NonNull
    public final RecyclerView rvLive;

    /**
     * Same object as rootView; both fields are filled from the one cast in bind.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final LinearLayout tabContainer;

    /**
     * The three tab containers and their three labels are separate fields, so a caller can attach
     * click handling to a container and change text or style on its label.
     */
    @NonNull
    public final LinearLayout tabEnded;

    @NonNull
    public final LinearLayout tabLive;

    @NonNull
    public final LinearLayout tabUpcoming;

    @NonNull
    public final TextView tvTabEnded;

    @NonNull
    public final TextView tvTabLive;

    @NonNull
    public final TextView tvTabUpcoming;

    /**
     * Typed as SwipeRefreshLayout, so getRoot gives callers the refresh layout directly without a
     * cast.
     */
    @NonNull
    private final SwipeRefreshLayout rootView;

    /**
     * Private, so instances come only from bind after every lookup succeeded.
     */
    private FragmentLiveBinding(@NonNull SwipeRefreshLayout rootView,
            @NonNull LayoutCommonHomeHeaderBinding commonHomeHeader,
            @NonNull LinearLayout emptyView, @NonNull LinearLayout liveTopSection,
            @NonNull RecyclerView rvLive, @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull LinearLayout tabContainer, @NonNull LinearLayout tabEnded,
            @NonNull LinearLayout tabLive, @NonNull LinearLayout tabUpcoming,
            @NonNull TextView tvTabEnded, @NonNull TextView tvTabLive,
            @NonNull TextView tvTabUpcoming) {
        this.rootView = rootView;
        this.commonHomeHeader = commonHomeHeader;
        this.emptyView = emptyView;
        this.liveTopSection = liveTopSection;
        this.rvLive = rvLive;
        this.swipeRefresh = swipeRefresh;
        this.tabContainer = tabContainer;
        this.tabEnded = tabEnded;
        this.tabLive = tabLive;
        this.tabUpcoming = tabUpcoming;
        this.tvTabEnded = tvTabEnded;
        this.tvTabLive = tvTabLive;
        this.tvTabUpcoming = tvTabUpcoming;
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached even when attaching, so the parent only supplies layout params;
        // attachToParent true requires a non-null parent or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_live, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLiveBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Any break exits here with id left on the failed lookup, and the code after the block
        // turns that id into the exception message.
        missingId: {
            id = R.id.common_home_header;
            View commonHomeHeader = ViewBindings.findChildViewById(rootView, id);
            if (commonHomeHeader == null) {
                break missingId;
            }
            // The include's view is bound at once, so its children are resolved by
            // LayoutCommonHomeHeaderBinding before the remaining ids here.
            LayoutCommonHomeHeaderBinding binding_commonHomeHeader = LayoutCommonHomeHeaderBinding.bind(commonHomeHeader);

            id = R.id.empty_view;
            LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.live_top_section;
            LinearLayout liveTopSection = ViewBindings.findChildViewById(rootView, id);
            if (liveTopSection == null) {
                break missingId;
            }

            id = R.id.rv_live;
            RecyclerView rvLive = ViewBindings.findChildViewById(rootView, id);
            if (rvLive == null) {
                break missingId;
            }

            // The root view itself is the swipe refresh layout.
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

            // Lookups resume after the root cast; the tab views follow in alphabetical order of
            // their ids.
            id = R.id.tab_container;
            LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabContainer == null) {
                break missingId;
            }

            id = R.id.tab_ended;
            LinearLayout tabEnded = ViewBindings.findChildViewById(rootView, id);
            if (tabEnded == null) {
                break missingId;
            }

            id = R.id.tab_live;
            LinearLayout tabLive = ViewBindings.findChildViewById(rootView, id);
            if (tabLive == null) {
                break missingId;
            }

            id = R.id.tab_upcoming;
            LinearLayout tabUpcoming = ViewBindings.findChildViewById(rootView, id);
            if (tabUpcoming == null) {
                break missingId;
            }

            id = R.id.tv_tab_ended;
            TextView tvTabEnded = ViewBindings.findChildViewById(rootView, id);
            if (tvTabEnded == null) {
                break missingId;
            }

            id = R.id.tv_tab_live;
            TextView tvTabLive = ViewBindings.findChildViewById(rootView, id);
            if (tvTabLive == null) {
                break missingId;
            }

            id = R.id.tv_tab_upcoming;
            TextView tvTabUpcoming = ViewBindings.findChildViewById(rootView, id);
            if (tvTabUpcoming == null) {
                break missingId;
            }

            // rootView is cast twice, once above for swipeRefresh and once here for the root; a
            // root of any other type fails at the first cast with ClassCastException.
            return new FragmentLiveBinding((SwipeRefreshLayout) rootView, binding_commonHomeHeader,
                    emptyView, liveTopSection, rvLive, swipeRefresh, tabContainer, tabEnded,
                    tabLive, tabUpcoming, tvTabEnded, tvTabLive, tvTabUpcoming);
        }
        // Only reached through a break; e.g. a missing tab_live leaves id at R.id.tab_live, and
        // the later tab and label ids are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
