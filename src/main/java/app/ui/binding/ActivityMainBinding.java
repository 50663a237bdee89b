/*
 * Binds the views of the activity_main layout to typed fields so callers can reach them without
 * repeated lookups. Callers either use inflate, which inflates the layout and then hands the root
 * to bind, or call bind directly on a root that is already inflated. bind looks up each view by id
 * in one pass. Five lookups must succeed, or the whole bind fails with the missing view's resource
 * name. The remaining views, including the nested more_menu binding, may be null in a given layout
 * variant, and the resulting instance holds only these references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.chilisecurity.security.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once in the private constructor, so an instance stays tied to the
 * one view tree it was bound to.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top view of the inflated layout; bind casts the root it is given to FrameLayout, so a root of
   * any other type fails there with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The included account info view is exposed through its own binding rather than as a raw view,
   * and bind fails if that view is absent.
   */
  @NonNull
  public final AccountInfoBinding accountInfoContainer;

  @Nullable
  public final LinearLayout accountInfoWrapper;

  @NonNull
  public final View bkgView;

  @Nullable
  public final LinearLayout bottomSheet;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FragmentContainerView fullscreenContainer;

  @Nullable
  public final View logoMenuSeparator;

  @Nullable
  public final ImageView menuLogo;

  /**
   * Null when more_menu is absent from the current layout variant; otherwise this is the view
   * wrapped by MoreMenuBinding.
   */
  @Nullable
  public final MoreMenuBinding moreMenu;

  /**
   * The navigation views from here down are optional, because which ones exist depends on the
   * layout variant inflated, so callers must null-check them before use.
   */
  @Nullable
  public final BottomNavigationView navigation;

  @Nullable
  public final NavigationView navigationBottom;

  @Nullable
  public final LinearLayout navigationBottomWrapper;

  @Nullable
  public final NavigationView navigationSide;

  @Nullable
  public final ScrollView scrollViewMenu;

  /**
   * Private, so instances only come from bind, which has already checked the five views marked
   * non-null.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull AccountInfoBinding accountInfoContainer,
      @Nullable LinearLayout accountInfoWrapper, @NonNull View bkgView,
      @Nullable LinearLayout bottomSheet, @NonNull CoordinatorLayout container,
      @NonNull FrameLayout fragmentContainer,
      @NonNull FragmentContainerView fullscreenContainer, @Nullable View logoMenuSeparator,
      @Nullable ImageView menuLogo, @Nullable MoreMenuBinding moreMenu,
      @Nullable BottomNavigationView navigation, @Nullable NavigationView navigationBottom,
      @Nullable LinearLayout navigationBottomWrapper, @Nullable NavigationView navigationSide,
      @Nullable ScrollView scrollViewMenu) {
    this.rootView = rootView;
    this.accountInfoContainer = accountInfoContainer;
    this.accountInfoWrapper = accountInfoWrapper;
    this.bkgView = bkgView;
    this.bottomSheet = bottomSheet;
    this.container = container;
    this.fragmentContainer = fragmentContainer;
    this.fullscreenContainer = fullscreenContainer;
    this.logoMenuSeparator = logoMenuSeparator;
    this.menuLogo = menuLogo;
    this.moreMenu = moreMenu;
    this.navigation = navigation;
    this.navigationBottom = navigationBottom;
    this.navigationBottomWrapper = navigationBottomWrapper;
    this.navigationSide = navigationSide;
    this.scrollViewMenu = scrollViewMenu;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the root is added by hand afterwards, so the returned root is
    // always the layout's own top view and not the parent. A given parent still supplies the
    // layout params used during inflation.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // only the views checked for null here are required in every layout variant
    int id;
    // The labeled block is left with break as soon as a required view is missing. id still holds
    // the failed lookup's id at that point, and the code after the block turns it into the error
    // message.
    missingId: {
      id = R.id.account_info_container;
      View accountInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoContainer == null) {
        break missingId;
      }
      // The included view is wrapped in its own binding at this point, before the remaining
      // lookups run.
      AccountInfoBinding binding_accountInfoContainer = AccountInfoBinding.bind(accountInfoContainer);

      id = R.id.account_info_wrapper;
      // Optional lookups like this one are not null-checked and simply leave a null field when the
      // view is missing.
      LinearLayout accountInfoWrapper = ViewBindings.findChildViewById(rootView, id);

      id = R.id.bkg_view;
      View bkgView = ViewBindings.findChildViewById(rootView, id);
      if (bkgView == null) {
        break missingId;
      }

      id = R.id.bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);

      id = R.id.container;
      CoordinatorLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.fullscreen_container;
      FragmentContainerView fullscreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContainer == null) {
        break missingId;
      }

      id = R.id.logo_menu_separator;
      View logoMenuSeparator = ViewBindings.findChildViewById(rootView, id);

      id = R.id.menu_logo;
      ImageView menuLogo = ViewBindings.findChildViewById(rootView, id);

      id = R.id.more_menu;
      View moreMenu = ViewBindings.findChildViewById(rootView, id);
      // The nested binding is created only when the more_menu view exists; otherwise the field is
      // null.
      MoreMenuBinding binding_moreMenu = moreMenu != null ? MoreMenuBinding.bind(moreMenu) : null;

      id = R.id.navigation;
      BottomNavigationView navigation = ViewBindings.findChildViewById(rootView, id);

      id = R.id.navigation_bottom;
      NavigationView navigationBottom = ViewBindings.findChildViewById(rootView, id);

      id = R.id.navigation_bottom_wrapper;
      LinearLayout navigationBottomWrapper = ViewBindings.findChildViewById(rootView, id);

      id = R.id.navigation_side;
      NavigationView navigationSide = ViewBindings.findChildViewById(rootView, id);

      id = R.id.scroll_view_menu;
      ScrollView scrollViewMenu = ViewBindings.findChildViewById(rootView, id);

      // Reached only after all five required lookups have succeeded.
      return new ActivityMainBinding((FrameLayout) rootView, binding_accountInfoContainer,
          accountInfoWrapper, bkgView, bottomSheet, container, fragmentContainer, fullscreenContainer,
          logoMenuSeparator, menuLogo, binding_moreMenu, navigation, navigationBottom,
          navigationBottomWrapper, navigationSide, scrollViewMenu);
    }
    // Example: if fragment_container is absent, id equals R.id.fragment_container here, and the
    // exception message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
