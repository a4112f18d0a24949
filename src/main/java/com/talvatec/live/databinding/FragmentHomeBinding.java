/*
 * Binds the fragment_home layout, whose root is a FrameLayout, to typed fields for its scroll
 * container, refresh layout, web view, banners and tap targets, plus nested bindings for four
 * included sections. Both inflate overloads inflate the layout and hand the root to bind, which
 * can also be called on an already inflated view. bind resolves ids in alphabetical order and
 * stops at the first one that is absent, throwing with its resource name, so a binding object
 * exists only when every view was found. Included sections are not walked here; each is handed to
 * its own binding class's bind.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvatec.live.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentHomeBinding implements ViewBinding {
    /**
     * Not a view but the binding built from the view carrying id common_home_header;
     * FragmentLiveBinding holds the same header type.
     */
    @NonNull
    public final LayoutCommonHomeHeaderBinding commonHomeHeader;

    /**
     * Nested binding for the header_top include, built by LayoutHomeHeaderBinding.bind on that
     * view.
     */
    @NonNull
    public final LayoutHomeHeaderBinding headerTop;

    @NonNull
    public final LinearLayout homeLayout;

    @NonNull
    public final NestedScrollView homeNestedScroll;

    /**
     * Nested binding for the home_quick_grid include; its children are resolved by
     * LayoutHomeQuickGridBinding, not by this class.
     */
    @NonNull
    public final LayoutHomeQuickGridBinding homeQuickGrid;

    @NonNull
    public final FrameLayout homeTopGradientSection;

    /**
     * Nested binding for the home_video_news_section include, built the same way as the other
     * sections.
     */
    @NonNull
    public final LayoutHomeVideoNewsSectionBinding homeVideoNewsSection;

    @NonNull
    public final WebView homeWebview;

    @NonNull
    public final ImageView ivCheckinBanner;

    @NonNull
    public final LinearLayout llAppointmentBanner;

    @NonNull
    public final LinearLayout llComplaint;

    @NonNull
    public final LinearLayout llCustomerService;

    @NonNull
    public final LinearLayout llScan;

    @NonNull
    public final LinearLayout llVideoMore;

    /**
     * Found as a descendant of the root by id, so it is a different object from rootView, unlike
     * in FragmentLiveBinding.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    /**
     * The FrameLayout returned by getRoot; it is what a fragment would return as its content view.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Private, so every instance comes from bind after all fifteen lookups succeeded and every
     * nested binding was built.
     */
    private FragmentHomeBinding(@NonNull FrameLayout rootView,
            @NonNull LayoutCommonHomeHeaderBinding commonHomeHeader,
            @NonNull LayoutHomeHeaderBinding headerTop, @NonNull LinearLayout homeLayout,
            @NonNull NestedScrollView homeNestedScroll,
            @NonNull LayoutHomeQuickGridBinding homeQuickGrid,
            @NonNull FrameLayout homeTopGradientSection,
            @NonNull LayoutHomeVideoNewsSectionBinding homeVideoNewsSection,
            @NonNull WebView homeWebview, @NonNull ImageView ivCheckinBanner,
            @NonNull LinearLayout llAppointmentBanner, @NonNull LinearLayout llComplaint,
            @NonNull LinearLayout llCustomerService, @NonNull LinearLayout llScan,
            @NonNull LinearLayout llVideoMore, @NonNull SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.commonHomeHeader = commonHomeHeader;
        this.headerTop = headerTop;
        this.homeLayout = homeLayout;
        this.homeNestedScroll = homeNestedScroll;
        this.homeQuickGrid = homeQuickGrid;
        this.homeTopGradientSection = homeTopGradientSection;
        this.homeVideoNewsSection = homeVideoNewsSection;
        this.homeWebview = homeWebview;
        this.ivCheckinBanner = ivCheckinBanner;
        this.llAppointmentBanner = llAppointmentBanner;
        this.llComplaint = llComplaint;
        this.llCustomerService = llCustomerService;
        this.llScan = llScan;
        this.llVideoMore = llVideoMore;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached even when attaching, so the parent only lends layout params;
        // attachToParent true needs a non-null parent or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Breaking out skips the constructor call and reaches the resource-name lookup with id set
        // to whichever view was missing.
        missingId: {
            id = R.id.common_home_header;
            // findChildViewById searches below the root, so the root's own id never satisfies a
            // lookup.
            View commonHomeHeader = ViewBindings.findChildViewById(rootView, id);
            if (commonHomeHeader == null) {
                break missingId;
            }
            // The include's root is bound immediately, so its children are resolved by that
            // class's bind before the remaining ids here are checked; any failure inside it comes
            // from that class, not from this block.
            LayoutCommonHomeHeaderBinding binding_commonHomeHeader = LayoutCommonHomeHeaderBinding.bind(commonHomeHeader);

            id = R.id.header_top;
            View headerTop = ViewBindings.findChildViewById(rootView, id);
            if (headerTop == null) {
                break missingId;
            }
            LayoutHomeHeaderBinding binding_headerTop = LayoutHomeHeaderBinding.bind(headerTop);

            id = R.id.home_layout;
            LinearLayout homeLayout = ViewBindings.findChildViewById(rootView, id);
            if (homeLayout == null) {
                break missingId;
            }

            id = R.id.home_nested_scroll;
            NestedScrollView homeNestedScroll = ViewBindings.findChildViewById(rootView, id);
            if (homeNestedScroll == null) {
                break missingId;
            }

            id = R.id.home_quick_grid;
            View homeQuickGrid = ViewBindings.findChildViewById(rootView, id);
            if (homeQuickGrid == null) {
                break missingId;
            }
            LayoutHomeQuickGridBinding binding_homeQuickGrid = LayoutHomeQuickGridBinding.bind(homeQuickGrid);

            id = R.id.home_top_gradient_section;
            FrameLayout homeTopGradientSection = ViewBindings.findChildViewById(rootView, id);
            if (homeTopGradientSection == null) {
                break missingId;
            }

            id = R.id.home_video_news_section;
            View homeVideoNewsSection = ViewBindings.findChildViewById(rootView, id);
            if (homeVideoNewsSection == null) {
                break missingId;
            }
            LayoutHomeVideoNewsSectionBinding binding_homeVideoNewsSection = LayoutHomeVideoNewsSectionBinding.bind(homeVideoNewsSection);

            id = R.id.home_webview;
            // Typed lookups like this one rely on the layout declaring the matching class; the
            // generic return type is unchecked, so a mismatch surfaces as ClassCastException on
            // assignment.
            WebView homeWebview = ViewBindings.findChildViewById(rootView, id);
            if (homeWebview == null) {
                break missingId;
            }

            id = R.id.iv_checkin_banner;
            ImageView ivCheckinBanner = ViewBindings.findChildViewById(rootView, id);
            if (ivCheckinBanner == null) {
                break missingId;
            }

            id = R.id.ll_appointment_banner;
            LinearLayout llAppointmentBanner = ViewBindings.findChildViewById(rootView, id);
            if (llAppointmentBanner == null) {
                break missingId;
            }

            id = R.id.ll_complaint;
            LinearLayout llComplaint = ViewBindings.findChildViewById(rootView, id);
            if (llComplaint == null) {
                break missingId;
            }

            id = R.id.ll_customer_service;
            LinearLayout llCustomerService = ViewBindings.findChildViewById(rootView, id);
            if (llCustomerService == null) {
                break missingId;
            }

            id = R.id.ll_scan;
            LinearLayout llScan = ViewBindings.findChildViewById(rootView, id);
            if (llScan == null) {
                break missingId;
            }

            id = R.id.ll_video_more;
            LinearLayout llVideoMore = ViewBindings.findChildViewById(rootView, id);
            if (llVideoMore == null) {
                break missingId;
            }

            id = R.id.swipe_refresh;
            // Last in alphabetical order, so a missing refresh layout is reported only after all
            // fourteen earlier ids were found.
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // The cast requires the inflated root to be a FrameLayout; nested bindings are passed
            // in place of their include views.
            return new FragmentHomeBinding((FrameLayout) rootView, binding_commonHomeHeader,
                    binding_headerTop, homeLayout, homeNestedScroll, binding_homeQuickGrid,
                    homeTopGradientSection, binding_homeVideoNewsSection, homeWebview,
                    ivCheckinBanner, llAppointmentBanner, llComplaint, llCustomerService, llScan,
                    llVideoMore, swipeRefresh);
        }
        // Only reached through a break; id names the single missing view, e.g. if ll_scan is
        // absent the message ends with that resource name even though later ids were never
        // checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
