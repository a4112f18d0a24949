/*
 * Holds typed references to the ten views of the item_doctor_card layout, whose root is a
 * MaterialCardView. The inflate overloads inflate the layout and delegate to bind. bind checks
 * each child in a fixed order and returns a binding only when all ten exist, so every field is
 * non-null once the constructor runs. On the first missing child it throws a NullPointerException
 * naming that view's resource id.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatec.live.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemDoctorCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Looked up as a LinearLayout, so the layout must declare this id on a LinearLayout or a
   * subclass; any other type makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout btnAppointment;

  @NonNull
  public final ImageView ivDoctorAvatar;

  @NonNull
  public final ImageView ivVerified;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView tvAvailableSlots;

  @NonNull
  public final TextView tvDoctorDescription;

  @NonNull
  public final TextView tvDoctorHospital;

  @NonNull
  public final TextView tvDoctorName;

  @NonNull
  public final TextView tvDoctorSpecialty;

  @NonNull
  public final TextView tvDoctorTitle;

  private ItemDoctorCardBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout btnAppointment, @NonNull ImageView ivDoctorAvatar,
      @NonNull ImageView ivVerified, @NonNull RatingBar ratingBar,
      @NonNull TextView tvAvailableSlots, @NonNull TextView tvDoctorDescription,
      @NonNull TextView tvDoctorHospital, @NonNull TextView tvDoctorName,
      @NonNull TextView tvDoctorSpecialty, @NonNull TextView tvDoctorTitle) {
    this.rootView = rootView;
    this.btnAppointment = btnAppointment;
    this.ivDoctorAvatar = ivDoctorAvatar;
    this.ivVerified = ivVerified;
    this.ratingBar = ratingBar;
    this.tvAvailableSlots = tvAvailableSlots;
    this.tvDoctorDescription = tvDoctorDescription;
    this.tvDoctorHospital = tvDoctorHospital;
    this.tvDoctorName = tvDoctorName;
    this.tvDoctorSpecialty = tvDoctorSpecialty;
    this.tvDoctorTitle = tvDoctorTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDoctorCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching; the root carries no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDoctorCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so that the call returns the card itself. The parent only
    // supplies layout params, and attachToParent true requires it to be non-null for addView.
    View root = inflater.inflate(R.layout.item_doctor_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDoctorCardBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    // Children are checked in the order below and the search stops at the first miss, so a layout
    // lacking both rating_bar and tv_doctor_name reports only rating_bar.
    missingId: {
      id = R.id.btn_appointment;
      LinearLayout btnAppointment = ViewBindings.findChildViewById(rootView, id);
      if (btnAppointment == null) {
        break missingId;
      }

      id = R.id.iv_doctor_avatar;
      ImageView ivDoctorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivDoctorAvatar == null) {
        break missingId;
      }

      id = R.id.iv_verified;
      ImageView ivVerified = ViewBindings.findChildViewById(rootView, id);
      if (ivVerified == null) {
        break missingId;
      }

      id = R.id.rating_bar;
      // Only the declared type is checked, so any RatingBar subclass used in the layout also
      // passes this lookup.
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.tv_available_slots;
      TextView tvAvailableSlots = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailableSlots == null) {
        break missingId;
      }

      id = R.id.tv_doctor_description;
      TextView tvDoctorDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorDescription == null) {
        break missingId;
      }

      id = R.id.tv_doctor_hospital;
      TextView tvDoctorHospital = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorHospital == null) {
        break missingId;
      }

      id = R.id.tv_doctor_name;
      TextView tvDoctorName = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorName == null) {
        break missingId;
      }

      id = R.id.tv_doctor_specialty;
      TextView tvDoctorSpecialty = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorSpecialty == null) {
        break missingId;
      }

      id = R.id.tv_doctor_title;
      TextView tvDoctorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorTitle == null) {
        break missingId;
      }

      // Reached only after all ten lookups returned non-null; the root cast throws
      // ClassCastException if the layout's root is not a MaterialCardView.
      return new ItemDoctorCardBinding((MaterialCardView) rootView, btnAppointment, ivDoctorAvatar,
          ivVerified, ratingBar, tvAvailableSlots, tvDoctorDescription, tvDoctorHospital,
          tvDoctorName, tvDoctorSpecialty, tvDoctorTitle);
    }
    // getResourceName gives the full name of the missing id for the message, and an exception is
    // thrown rather than a partly filled binding being returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
