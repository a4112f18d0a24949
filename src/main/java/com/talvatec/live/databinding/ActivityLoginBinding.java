/*
 * Binds the activity_login layout, whose root is a FrameLayout, to 33 typed fields covering its
 * buttons, text inputs, checkbox, icon images and the LinearLayout containers around them. inflate
 * produces the view tree and passes its root to bind. bind finds each child by id in a fixed order
 * and, only if all are present, calls the private constructor, so every binding it returns has all
 * 33 references set. When a view is absent, bind throws instead, naming that id. The binding reads
 * and changes nothing; any behaviour is left to the code holding it.
 */
package com.talvatec.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.talvatec.live.R;
import com.talvatec.live.widgets.CustomButton;
import com.talvatec.live.widgets.CustomTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * rootView is private and exposed only through getRoot, which returns it typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * btnGetCode and btnSwitchPhone are typed CustomTextView, not CustomButton, so callers get that
   * class's API for them. The type has to match the view in the layout because bind casts to it.
   */
  @NonNull
  public final CustomTextView btnGetCode;

  @NonNull
  public final CustomButton btnOneKeyConfirm;

  @NonNull
  public final CustomButton btnSmsConfirm;

  @NonNull
  public final CustomTextView btnSwitchPhone;

  @NonNull
  public final CustomButton btnUsernameLogin;

  @NonNull
  public final CustomButton btnWechatConfirm;

  @NonNull
  public final AppCompatCheckBox cbAgreePolicy;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPhoneNumber;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final EditText etVerificationCode;

  /**
   * flLoginHeaderBg is typed LinearLayout and is looked up under id fl_login_header_bg; the field
   * type, not the name, decides what bind casts to.
   */
  @NonNull
  public final LinearLayout flLoginHeaderBg;

  /**
   * The three ivOtherLoginIcon fields, three llOtherLoginIcon fields and three tvOtherLoginLabel
   * fields are separate lookups with ids numbered _1 to _3. llOtherLoginIcons is a further,
   * unnumbered id, and nothing in this class ties any icon to a container.
   */
  @NonNull
  public final ImageView ivOtherLoginIcon1;

  @NonNull
  public final ImageView ivOtherLoginIcon2;

  @NonNull
  public final ImageView ivOtherLoginIcon3;

  @NonNull
  public final LinearLayout llLoginFooter;

  @NonNull
  public final LinearLayout llLoginFormBox;

  /**
   * llOneKeyLoginDetail, llSmsLoginDetail, llUsernameLoginDetail and llWechatLoginDetail are all
   * required by bind, so the layout must include each of them. Which of them is visible is left to
   * the caller.
   */
  @NonNull
  public final LinearLayout llOneKeyLoginDetail;

  @NonNull
  public final LinearLayout llOtherLoginIcon1;

  @NonNull
  public final LinearLayout llOtherLoginIcon2;

  @NonNull
  public final LinearLayout llOtherLoginIcon3;

  @NonNull
  public final LinearLayout llOtherLoginIcons;

  @NonNull
  public final LinearLayout llSmsLoginDetail;

  @NonNull
  public final LinearLayout llUsernameLoginDetail;

  @NonNull
  public final LinearLayout llWechatLoginDetail;

  @NonNull
  public final CustomTextView tvForgotPassword;

  @NonNull
  public final CustomTextView tvLoginSubtitle;

  @NonNull
  public final CustomTextView tvLoginTitle;

  @NonNull
  public final CustomTextView tvOtherLoginLabel1;

  @NonNull
  public final CustomTextView tvOtherLoginLabel2;

  @NonNull
  public final CustomTextView tvOtherLoginLabel3;

  @NonNull
  public final CustomTextView tvQuickLoginSubtitle;

  @NonNull
  public final CustomTextView tvUserAgreement;

  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull CustomTextView btnGetCode,
      @NonNull CustomButton btnOneKeyConfirm, @NonNull CustomButton btnSmsConfirm,
      @NonNull CustomTextView btnSwitchPhone, @NonNull CustomButton btnUsernameLogin,
      @NonNull CustomButton btnWechatConfirm, @NonNull AppCompatCheckBox cbAgreePolicy,
      @NonNull EditText etPassword, @NonNull EditText etPhoneNumber, @NonNull EditText etUsername,
      @NonNull EditText etVerificationCode, @NonNull LinearLayout flLoginHeaderBg,
      @NonNull ImageView ivOtherLoginIcon1, @NonNull ImageView ivOtherLoginIcon2,
      @NonNull ImageView ivOtherLoginIcon3, @NonNull LinearLayout llLoginFooter,
      @NonNull LinearLayout llLoginFormBox, @NonNull LinearLayout llOneKeyLoginDetail,
      @NonNull LinearLayout llOtherLoginIcon1, @NonNull LinearLayout llOtherLoginIcon2,
      @NonNull LinearLayout llOtherLoginIcon3, @NonNull LinearLayout llOtherLoginIcons,
      @NonNull LinearLayout llSmsLoginDetail, @NonNull LinearLayout llUsernameLoginDetail,
      @NonNull LinearLayout llWechatLoginDetail, @NonNull CustomTextView tvForgotPassword,
      @NonNull CustomTextView tvLoginSubtitle, @NonNull CustomTextView tvLoginTitle,
      @NonNull CustomTextView tvOtherLoginLabel1, @NonNull CustomTextView tvOtherLoginLabel2,
      @NonNull CustomTextView tvOtherLoginLabel3, @NonNull CustomTextView tvQuickLoginSubtitle,
      @NonNull CustomTextView tvUserAgreement) {
    this.rootView = rootView;
    this.btnGetCode = btnGetCode;
    this.btnOneKeyConfirm = btnOneKeyConfirm;
    this.btnSmsConfirm = btnSmsConfirm;
    this.btnSwitchPhone = btnSwitchPhone;
    this.btnUsernameLogin = btnUsernameLogin;
    this.btnWechatConfirm = btnWechatConfirm;
    this.cbAgreePolicy = cbAgreePolicy;
    this.etPassword = etPassword;
    this.etPhoneNumber = etPhoneNumber;
    this.etUsername = etUsername;
    this.etVerificationCode = etVerificationCode;
    this.flLoginHeaderBg = flLoginHeaderBg;
    this.ivOtherLoginIcon1 = ivOtherLoginIcon1;
    this.ivOtherLoginIcon2 = ivOtherLoginIcon2;
    this.ivOtherLoginIcon3 = ivOtherLoginIcon3;
    this.llLoginFooter = llLoginFooter;
    this.llLoginFormBox = llLoginFormBox;
    this.llOneKeyLoginDetail = llOneKeyLoginDetail;
    this.llOtherLoginIcon1 = llOtherLoginIcon1;
    this.llOtherLoginIcon2 = llOtherLoginIcon2;
    this.llOtherLoginIcon3 = llOtherLoginIcon3;
    this.llOtherLoginIcons = llOtherLoginIcons;
    this.llSmsLoginDetail = llSmsLoginDetail;
    this.llUsernameLoginDetail = llUsernameLoginDetail;
    this.llWechatLoginDetail = llWechatLoginDetail;
    this.tvForgotPassword = tvForgotPassword;
    this.tvLoginSubtitle = tvLoginSubtitle;
    this.tvLoginTitle = tvLoginTitle;
    this.tvOtherLoginLabel1 = tvOtherLoginLabel1;
    this.tvOtherLoginLabel2 = tvOtherLoginLabel2;
    this.tvOtherLoginLabel3 = tvOtherLoginLabel3;
    this.tvQuickLoginSubtitle = tvQuickLoginSubtitle;
    this.tvUserAgreement = tvUserAgreement;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind was given, the top of the hierarchy that holds all 33
    // referenced views.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to produce layout params
    // from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when a parent is given, so the parent only supplies
    // layout params. Attaching is done by the explicit addView below, which keeps root pointing at
    // the FrameLayout rather than at the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // parent is @Nullable, but with attachToParent true a null parent throws
      // NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // Lookups run in the alphabetical order of the ids, from btn_get_code to tv_user_agreement,
      // and stop at the first miss. If et_username and tv_user_agreement were both absent, the
      // tenth lookup fails first and only et_username is named. The other shows up on the next
      // run, once the first has been added.
      id = R.id.btn_get_code;
      CustomTextView btnGetCode = ViewBindings.findChildViewById(rootView, id);
      if (btnGetCode == null) {
        break missingId;
      }

      id = R.id.btn_one_key_confirm;
      CustomButton btnOneKeyConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnOneKeyConfirm == null) {
        break missingId;
      }

      id = R.id.btn_sms_confirm;
      CustomButton btnSmsConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnSmsConfirm == null) {
        break missingId;
      }

      id = R.id.btn_switch_phone;
      CustomTextView btnSwitchPhone = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchPhone == null) {
        break missingId;
      }

      id = R.id.btn_username_login;
      CustomButton btnUsernameLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnUsernameLogin == null) {
        break missingId;
      }

      id = R.id.btn_wechat_confirm;
      CustomButton btnWechatConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnWechatConfirm == null) {
        break missingId;
      }

      id = R.id.cb_agree_policy;
      // The generic lookup result is cast to the declared local type, so a view with id
      // cb_agree_policy of another class fails here with ClassCastException, not with the
      // missing-view exception.
      AppCompatCheckBox cbAgreePolicy = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreePolicy == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_phone_number;
      EditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.et_username;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.et_verification_code;
      EditText etVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode == null) {
        break missingId;
      }

      id = R.id.fl_login_header_bg;
      LinearLayout flLoginHeaderBg = ViewBindings.findChildViewById(rootView, id);
      if (flLoginHeaderBg == null) {
        break missingId;
      }

      id = R.id.iv_other_login_icon_1;
      ImageView ivOtherLoginIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherLoginIcon1 == null) {
        break missingId;
      }

      id = R.id.iv_other_login_icon_2;
      ImageView ivOtherLoginIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherLoginIcon2 == null) {
        break missingId;
      }

      id = R.id.iv_other_login_icon_3;
      ImageView ivOtherLoginIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (ivOtherLoginIcon3 == null) {
        break missingId;
      }

      id = R.id.ll_login_footer;
      LinearLayout llLoginFooter = ViewBindings.findChildViewById(rootView, id);
      if (llLoginFooter == null) {
        break missingId;
      }

      id = R.id.ll_login_form_box;
      LinearLayout llLoginFormBox = ViewBindings.findChildViewById(rootView, id);
      if (llLoginFormBox == null) {
        break missingId;
      }

      id = R.id.ll_one_key_login_detail;
      LinearLayout llOneKeyLoginDetail = ViewBindings.findChildViewById(rootView, id);
      if (llOneKeyLoginDetail == null) {
        break missingId;
      }

      id = R.id.ll_other_login_icon_1;
      LinearLayout llOtherLoginIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (llOtherLoginIcon1 == null) {
        break missingId;
      }

      id = R.id.ll_other_login_icon_2;
      LinearLayout llOtherLoginIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (llOtherLoginIcon2 == null) {
        break missingId;
      }

      id = R.id.ll_other_login_icon_3;
      LinearLayout llOtherLoginIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (llOtherLoginIcon3 == null) {
        break missingId;
      }

      id = R.id.ll_other_login_icons;
      LinearLayout llOtherLoginIcons = ViewBindings.findChildViewById(rootView, id);
      if (llOtherLoginIcons == null) {
        break missingId;
      }

      id = R.id.ll_sms_login_detail;
      LinearLayout llSmsLoginDetail = ViewBindings.findChildViewById(rootView, id);
      if (llSmsLoginDetail == null) {
        break missingId;
      }

      id = R.id.ll_username_login_detail;
      LinearLayout llUsernameLoginDetail = ViewBindings.findChildViewById(rootView, id);
      if (llUsernameLoginDetail == null) {
        break missingId;
      }

      id = R.id.ll_wechat_login_detail;
      LinearLayout llWechatLoginDetail = ViewBindings.findChildViewById(rootView, id);
      if (llWechatLoginDetail == null) {
        break missingId;
      }

      id = R.id.tv_forgot_password;
      CustomTextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      id = R.id.tv_login_subtitle;
      CustomTextView tvLoginSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_login_title;
      CustomTextView tvLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      id = R.id.tv_other_login_label_1;
      CustomTextView tvOtherLoginLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherLoginLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_other_login_label_2;
      CustomTextView tvOtherLoginLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherLoginLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_other_login_label_3;
      CustomTextView tvOtherLoginLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherLoginLabel3 == null) {
        break missingId;
      }

      id = R.id.tv_quick_login_subtitle;
      CustomTextView tvQuickLoginSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQuickLoginSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_user_agreement;
      CustomTextView tvUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvUserAgreement == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all 33 children are found, so a root of another
      // class fails with ClassCastException only once every id is present.
      return new ActivityLoginBinding((FrameLayout) rootView, btnGetCode, btnOneKeyConfirm,
          btnSmsConfirm, btnSwitchPhone, btnUsernameLogin, btnWechatConfirm, cbAgreePolicy,
          etPassword, etPhoneNumber, etUsername, etVerificationCode, flLoginHeaderBg,
          ivOtherLoginIcon1, ivOtherLoginIcon2, ivOtherLoginIcon3, llLoginFooter, llLoginFormBox,
          llOneKeyLoginDetail, llOtherLoginIcon1, llOtherLoginIcon2, llOtherLoginIcon3,
          llOtherLoginIcons, llSmsLoginDetail, llUsernameLoginDetail, llWechatLoginDetail,
          tvForgotPassword, tvLoginSubtitle, tvLoginTitle, tvOtherLoginLabel1, tvOtherLoginLabel2,
          tvOtherLoginLabel3, tvQuickLoginSubtitle, tvUserAgreement);
    }
    // getResourceName gives the package:type/entry form, so with tv_login_title missing the
    // message ends in id/tv_login_title. NullPointerException is the type thrown for this case, so
    // callers that handle missing views must catch that.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
