/*
 * Gives typed access to the views of the fragment_profile layout. The inflate overloads inflate
 * the layout and pass its root to bind, which resolves each id in IDS, fills an array in the same
 * order and hands it to the private constructor. The constructor assigns fields by array position,
 * so IDS and the constructor's indexes form one ordered list that must change together. A missing
 * view stops binding with a NullPointerException naming its resource.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvatec.live.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds R.layout.fragment_profile. The root and swipeRefreshProfile are the same
 * SwipeRefreshLayout; every other field is a required child.
 */
public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshProfile;
  @NonNull
  public final TextView tvUsername;
  @NonNull
  public final TextView tvVipLevel;
  @NonNull
  public final TextView tvPhoneNumber;
  @NonNull
  public final TextView tvCheckinStreak;
  @NonNull
  public final TextView tvCheckinStatus;
  @NonNull
  public final TextView tvCheckinReward;
  @NonNull
  public final TextView tvPointsCount;
  @NonNull
  public final TextView tvRedPacketsCount;
  @NonNull
  public final ImageView ivAvatar;
  @NonNull
  public final ImageView ivSettings;
  @NonNull
  public final LinearLayout llSettingsEntry;
  @NonNull
  public final LinearLayout llPointsMall;
  @NonNull
  public final LinearLayout llCheckinGift;
  @NonNull
  public final LinearLayout llMyPoints;
  @NonNull
  public final LinearLayout llMyRedPackets;
  @NonNull
  public final LinearLayout llPersonalInfo;
  @NonNull
  public final LinearLayout llFeedback;
  @NonNull
  public final LinearLayout llDedicatedCounselor;
  @NonNull
  public final LinearLayout llQualificationCertificate;
  @NonNull
  public final LinearLayout llAboutUs;
  @NonNull
  public final LinearLayout ll400Phone;
  @NonNull
  public final LinearLayout llCustomerService;
  @NonNull
  public final LinearLayout llPersonCode;
  @NonNull
  public final View viewMoreServicesRow2EndSpacer;
  @NonNull
  public final LinearLayout llInstructor;
  @NonNull
  public final TextView tvCounselorName;
  @NonNull
  public final TextView tvCounselorPhone;
  @NonNull
  public final TextView btnContactCounselor;
  @NonNull
  public final ImageView ivCounselorBanner;
  @NonNull
  public final TextView tvCounselorTag;
  @NonNull
  public final LinearLayout llCounselorPhoneRow;

  /**
   * views holds exactly IDS.length entries in IDS order; each index is cast to its field's type,
   * so a view of a different class fails here with ClassCastException rather than in bind.
   */
  private FragmentProfileBinding(@NonNull SwipeRefreshLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    // The refresh layout field is the root itself rather than a looked-up child, so it has no
    // entry in IDS.
    this.swipeRefreshProfile = rootView;
    // Index 0 matches the first IDS entry, tv_username; adding a field means inserting its id at
    // the same position and shifting every later index.
    this.tvUsername = (TextView) views[0];
    this.tvVipLevel = (TextView) views[1];
    this.tvPhoneNumber = (TextView) views[2];
    this.tvCheckinStreak = (TextView) views[3];
    this.tvCheckinStatus = (TextView) views[4];
    this.tvCheckinReward = (TextView) views[5];
    this.tvPointsCount = (TextView) views[6];
    this.tvRedPacketsCount = (TextView) views[7];
    this.ivAvatar = (ImageView) views[8];
    this.ivSettings = (ImageView) views[9];
    this.llSettingsEntry = (LinearLayout) views[10];
    this.llPointsMall = (LinearLayout) views[11];
    this.llCheckinGift = (LinearLayout) views[12];
    this.llMyPoints = (LinearLayout) views[13];
    this.llMyRedPackets = (LinearLayout) views[14];
    this.llPersonalInfo = (LinearLayout) views[15];
    this.llFeedback = (LinearLayout) views[16];
    this.llDedicatedCounselor = (LinearLayout) views[17];
    this.llQualificationCertificate = (LinearLayout) views[18];
    this.llAboutUs = (LinearLayout) views[19];
    this.ll400Phone = (LinearLayout) views[20];
    this.llCustomerService = (LinearLayout) views[21];
    this.llPersonCode = (LinearLayout) views[22];
    // The spacer is kept as a plain View, so it takes no cast and accepts any view class.
    this.viewMoreServicesRow2EndSpacer = views[23];
    this.llInstructor = (LinearLayout) views[24];
    this.tvCounselorName = (TextView) views[25];
    this.tvCounselorPhone = (TextView) views[26];
    this.btnContactCounselor = (TextView) views[27];
    this.ivCounselorBanner = (ImageView) views[28];
    this.tvCounselorTag = (TextView) views[29];
    // Index 30 is the last of the 31 ids; an IDS array shorter than that makes this read throw
    // ArrayIndexOutOfBoundsException.
    this.llCounselorPhoneRow = (LinearLayout) views[30];
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in ActivityMainBinding, the layout is inflated unattached and added afterwards, so parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** The ids in field order; bind looks each one up and stops at the first missing one. */
  private static final int[] IDS = {
      R.id.tv_username,
      R.id.tv_vip_level,
      R.id.tv_phone_number,
      R.id.tv_checkin_streak,
      R.id.tv_checkin_status,
      R.id.tv_checkin_reward,
      R.id.tv_points_count,
      R.id.tv_red_packets_count,
      R.id.iv_avatar,
      R.id.iv_settings,
      R.id.ll_settings_entry,
      R.id.ll_points_mall,
      R.id.ll_checkin_gift,
      R.id.ll_my_points,
      R.id.ll_my_red_packets,
      R.id.ll_personal_info,
      R.id.ll_feedback,
      R.id.ll_dedicated_counselor,
      R.id.ll_qualification_certificate,
      R.id.ll_about_us,
      R.id.ll_400_phone,
      R.id.ll_customer_service,
      R.id.ll_person_code,
      R.id.view_more_services_row2_end_spacer,
      R.id.ll_instructor,
      R.id.tv_counselor_name,
      R.id.tv_counselor_phone,
      R.id.btn_contact_counselor,
      R.id.iv_counselor_banner,
      R.id.tv_counselor_tag,
      R.id.ll_counselor_phone_row,
  };

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Lookups run in IDS order, so when several views are missing the exception names the first in
    // that order, for example tv_username before iv_avatar.
    View[] views = new View[IDS.length];
    for (int n = 0; n < IDS.length; n++) {
      // Each id is looked up among the root's children and their descendants, not on the root view
      // itself.
      views[n] = ViewBindings.findChildViewById(rootView, IDS[n]);
      if (views[n] == null) {
        String missingId = rootView.getResources().getResourceName(IDS[n]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // The cast assumes the root is a SwipeRefreshLayout; any other root class throws
    // ClassCastException, and only after every lookup has succeeded.
    return new FragmentProfileBinding((SwipeRefreshLayout) rootView, views);
  }
}
