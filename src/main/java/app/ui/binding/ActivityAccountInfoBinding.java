/*
 * View binding for the account-info screen, whose root is a LinearLayout. inflate builds the view
 * tree and hands its root to bind. bind looks up each required child by ID and wraps the two
 * included layouts in their own bindings. Only when every lookup succeeds does bind call the
 * private constructor, which stores everything in final public fields. Otherwise it throws
 * NullPointerException naming the first ID it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

/**
 * Immutable once built: every field is final and non-null, and bind is the only way to set them.
 */
public final class ActivityAccountInfoBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the given view to LinearLayout, so any other root
   * class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout accountDetailsContainer;

  @NonNull
  public final View accountDetailsSeparator;

  @NonNull
  public final ScrollView accountInfoContainer;

  @NonNull
  public final TextView accountInfoDeviceName;

  @NonNull
  public final TextView accountInfoEmail;

  @NonNull
  public final TextView accountInfoName;

  @NonNull
  public final ImageView accountInfoProfilePicture;

  @NonNull
  public final ConstraintLayout addActivationCode;

  @NonNull
  public final TextView addActivationDesc;

  @NonNull
  public final TextView addActivationTitle;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView bIcon;

  /**
   * This is the binding of an included layout rather than a view. Its own children are reached
   * through that binding's fields.
   */
  @NonNull
  public final CentralPromoBinding centralPromoBannerBig;

  @NonNull
  public final View centralPromoBannerBottomSeparator;

  @NonNull
  public final View extendLicenseSeparator;

  @NonNull
  public final TextView logoutBtn;

  @NonNull
  public final TextView manageSubscription;

  @NonNull
  public final View manageSubscriptionSeparator;

  /**
   * Also a nested binding, built by UpsellBannerBinding.bind on the view found under
   * purchaseBanner.
   */
  @NonNull
  public final UpsellBannerBinding purchaseBanner;

  @NonNull
  public final Space spaceDividerSoho;

  @NonNull
  public final TextView textviewAccountInfoBmsDaysLeft;

  @NonNull
  public final TextView textviewAccountInfoBundleDisplayName;

  @NonNull
  public final AppCompatTextView textviewAccountInfoPlanName;

  @NonNull
  public final TextView textviewAccountInfoVpnSubscriptionTitle;

  @NonNull
  public final View uninstallSeparator;

  @NonNull
  public final TextView uninstallTitle;

  @NonNull
  public final TextView vpnSubscriptionDesc;

  @NonNull
  public final View vpnSubscriptionSeparator;

  /**
   * Private: instances come only from bind, which has already checked every argument for null.
   */
  private ActivityAccountInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout accountDetailsContainer, @NonNull View accountDetailsSeparator,
      @NonNull ScrollView accountInfoContainer, @NonNull TextView accountInfoDeviceName,
      @NonNull TextView accountInfoEmail, @NonNull TextView accountInfoName,
      @NonNull ImageView accountInfoProfilePicture, @NonNull ConstraintLayout addActivationCode,
      @NonNull TextView addActivationDesc, @NonNull TextView addActivationTitle,
      @NonNull ImageView arrow, @NonNull ImageView bIcon,
      @NonNull CentralPromoBinding centralPromoBannerBig,
      @NonNull View centralPromoBannerBottomSeparator, @NonNull View extendLicenseSeparator,
      @NonNull TextView logoutBtn, @NonNull TextView manageSubscription,
      @NonNull View manageSubscriptionSeparator, @NonNull UpsellBannerBinding purchaseBanner,
      @NonNull Space spaceDividerSoho, @NonNull TextView textviewAccountInfoBmsDaysLeft,
      @NonNull TextView textviewAccountInfoBundleDisplayName,
      @NonNull AppCompatTextView textviewAccountInfoPlanName,
      @NonNull TextView textviewAccountInfoVpnSubscriptionTitle,
      @NonNull View uninstallSeparator, @NonNull TextView uninstallTitle,
      @NonNull TextView vpnSubscriptionDesc, @NonNull View vpnSubscriptionSeparator) {
    // Plain assignments; no view is modified or checked again here.
    this.rootView = rootView;
    this.accountDetailsContainer = accountDetailsContainer;
    this.accountDetailsSeparator = accountDetailsSeparator;
    this.accountInfoContainer = accountInfoContainer;
    this.accountInfoDeviceName = accountInfoDeviceName;
    this.accountInfoEmail = accountInfoEmail;
    this.accountInfoName = accountInfoName;
    this.accountInfoProfilePicture = accountInfoProfilePicture;
    this.addActivationCode = addActivationCode;
    this.addActivationDesc = addActivationDesc;
    this.addActivationTitle = addActivationTitle;
    this.arrow = arrow;
    this.bIcon = bIcon;
    this.centralPromoBannerBig = centralPromoBannerBig;
    this.centralPromoBannerBottomSeparator = centralPromoBannerBottomSeparator;
    this.extendLicenseSeparator = extendLicenseSeparator;
    this.logoutBtn = logoutBtn;
    this.manageSubscription = manageSubscription;
    this.manageSubscriptionSeparator = manageSubscriptionSeparator;
    this.purchaseBanner = purchaseBanner;
    this.spaceDividerSoho = spaceDividerSoho;
    this.textviewAccountInfoBmsDaysLeft = textviewAccountInfoBmsDaysLeft;
    this.textviewAccountInfoBundleDisplayName = textviewAccountInfoBundleDisplayName;
    this.textviewAccountInfoPlanName = textviewAccountInfoPlanName;
    this.textviewAccountInfoVpnSubscriptionTitle = textviewAccountInfoVpnSubscriptionTitle;
    this.uninstallSeparator = uninstallSeparator;
    this.uninstallTitle = uninstallTitle;
    this.vpnSubscriptionDesc = vpnSubscriptionDesc;
    this.vpnSubscriptionSeparator = vpnSubscriptionSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received.
    return rootView;
  }

  @NonNull
  public static ActivityAccountInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached. Passing parent still lets the inflater build the root's layout
    // params from it.
    View root = inflater.inflate(R.layout.activity_account_info, parent, false);
    // Attaching happens here, after inflation, so it needs a non-null parent. With attachToParent
    // true and parent null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated root is bound, not the parent, because an unattached inflate returns
    // the layout's own root, which bind expects to be a LinearLayout.
    return bind(root);
  }

  @NonNull
  public static ActivityAccountInfoBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names exactly the view that was
    // missing.
    int id;
    // Labelled block: any failed lookup breaks out to the error code below and skips the
    // constructor call at its end.
    missingId: {
      id = R.id.account_details_container;
      // findChildViewById searches below the root, not the root itself. A view of the wrong class
      // throws ClassCastException on this cast instead of yielding null.
      ConstraintLayout accountDetailsContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (accountDetailsContainer == null) {
        break missingId;
      }

      id = R.id.account_details_separator;
      // Separators are bound as plain View, so any widget class under this ID is accepted.
      View accountDetailsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (accountDetailsSeparator == null) {
        break missingId;
      }

      id = R.id.account_info_container;
      // The scroll container must be a ScrollView; a different container class under this ID fails
      // the cast.
      ScrollView accountInfoContainer = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (accountInfoContainer == null) {
        break missingId;
      }

      id = R.id.account_info_device_name;
      TextView accountInfoDeviceName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountInfoDeviceName == null) {
        break missingId;
      }

      id = R.id.account_info_email;
      TextView accountInfoEmail = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountInfoEmail == null) {
        break missingId;
      }

      id = R.id.account_info_name;
      TextView accountInfoName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountInfoName == null) {
        break missingId;
      }

      id = R.id.account_info_profile_picture;
      ImageView accountInfoProfilePicture = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (accountInfoProfilePicture == null) {
        break missingId;
      }

      id = R.id.addActivationCode;
      // Cast to ConstraintLayout, so the layout must use that class (or a subclass) for this ID.
      ConstraintLayout addActivationCode = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (addActivationCode == null) {
        break missingId;
      }

      id = R.id.addActivationDesc;
      TextView addActivationDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addActivationDesc == null) {
        break missingId;
      }

      id = R.id.addActivationTitle;
      TextView addActivationTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addActivationTitle == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.bIcon;
      ImageView bIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bIcon == null) {
        break missingId;
      }

      id = R.id.central_promo_banner_big;
      // This ID marks the root of an included layout, which is then bound as a whole.
      View centralPromoBannerBig = ViewBindings.findChildViewById(rootView, id);
      if (centralPromoBannerBig == null) {
        break missingId;
      }
      // Wraps the included layout; the outer binding stores this wrapper, not the raw view.
      CentralPromoBinding binding_centralPromoBannerBig = CentralPromoBinding.bind(centralPromoBannerBig);

      id = R.id.central_promo_banner_bottom_separator;
      View centralPromoBannerBottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (centralPromoBannerBottomSeparator == null) {
        break missingId;
      }

      id = R.id.extendLicenseSeparator;
      View extendLicenseSeparator = ViewBindings.findChildViewById(rootView, id);
      if (extendLicenseSeparator == null) {
        break missingId;
      }

      id = R.id.logoutBtn;
      TextView logoutBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.manageSubscription;
      TextView manageSubscription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (manageSubscription == null) {
        break missingId;
      }

      id = R.id.manageSubscriptionSeparator;
      View manageSubscriptionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (manageSubscriptionSeparator == null) {
        break missingId;
      }

      id = R.id.purchaseBanner;
      // Generic View lookup, since the concrete class does not matter once the included banner is
      // bound below.
      View purchaseBanner = ViewBindings.findChildViewById(rootView, id);
      if (purchaseBanner == null) {
        break missingId;
      }
      // Same treatment as the central promo: the included banner is stored as a binding.
      UpsellBannerBinding binding_purchaseBanner = UpsellBannerBinding.bind(purchaseBanner);

      id = R.id.space_divider_soho;
      // Space draws nothing but is still a required view and must be present under this ID.
      Space spaceDividerSoho = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spaceDividerSoho == null) {
        break missingId;
      }

      id = R.id.textview_account_info_bms_days_left;
      TextView textviewAccountInfoBmsDaysLeft = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textviewAccountInfoBmsDaysLeft == null) {
        break missingId;
      }

      id = R.id.textview_account_info_bundle_display_name;
      TextView textviewAccountInfoBundleDisplayName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textviewAccountInfoBundleDisplayName == null) {
        break missingId;
      }

      id = R.id.textview_account_info_plan_name;
      // Looked up as AppCompatTextView rather than TextView, so the layout must inflate that class
      // or a subclass here.
      AppCompatTextView textviewAccountInfoPlanName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textviewAccountInfoPlanName == null) {
        break missingId;
      }

      id = R.id.textview_account_info_vpn_subscription_title;
      TextView textviewAccountInfoVpnSubscriptionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textviewAccountInfoVpnSubscriptionTitle == null) {
        break missingId;
      }

      id = R.id.uninstallSeparator;
      View uninstallSeparator = ViewBindings.findChildViewById(rootView, id);
      if (uninstallSeparator == null) {
        break missingId;
      }

      id = R.id.uninstallTitle;
      TextView uninstallTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (uninstallTitle == null) {
        break missingId;
      }

      id = R.id.vpnSubscriptionDesc;
      TextView vpnSubscriptionDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vpnSubscriptionDesc == null) {
        break missingId;
      }

      // Last required lookup; after it, no ID remains unchecked.
      id = R.id.vpnSubscriptionSeparator;
      View vpnSubscriptionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vpnSubscriptionSeparator == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. Argument order must match the constructor's
      // parameter order. Many arguments share the type TextView or View, so a swap would still
      // compile.
      return new ActivityAccountInfoBinding((LinearLayout) rootView, accountDetailsContainer,
          accountDetailsSeparator, accountInfoContainer, accountInfoDeviceName, accountInfoEmail,
          accountInfoName, accountInfoProfilePicture, addActivationCode, addActivationDesc,
          addActivationTitle, arrow, bIcon, binding_centralPromoBannerBig,
          centralPromoBannerBottomSeparator, extendLicenseSeparator, logoutBtn, manageSubscription,
          manageSubscriptionSeparator, binding_purchaseBanner, spaceDividerSoho,
          textviewAccountInfoBmsDaysLeft, textviewAccountInfoBundleDisplayName,
          textviewAccountInfoPlanName, textviewAccountInfoVpnSubscriptionTitle,
          uninstallSeparator, uninstallTitle, vpnSubscriptionDesc, vpnSubscriptionSeparator);
    }
    // Example: if logoutBtn is absent, id still holds R.id.logoutBtn, and the message ends with
    // its full resource name in package:id/logoutBtn form. Lookups run in the order written, so
    // only the first missing ID is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers are not forced to catch it, and a broken
    // layout fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
