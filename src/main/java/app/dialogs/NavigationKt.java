/*
 * Helpers for navigation and fragment lookup. One navigates only when the controller's current
 * destination matches a given id. One reaches the NavController of the NavHostFragment held in the
 * fullscreen container, and one finds the activity dialog by its tag. Each lookup returns null
 * when no fragment is found or the fragment is of another type.
 */
package app.dialogs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import com.chilisecurity.security.R;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationKt {
   /**
    * Navigation happens only when the current destination's id equals destinationId, and nothing
    * happens while there is no current destination. After a first call has moved to targetId, a
    * second call with the same ids does nothing unless targetId equals destinationId.
    */
   public static final void navigateIfCurrent(NavController controller, int destinationId, int targetId, Bundle args) {
      Intrinsics.checkNotNullParameter(controller, "<this>");
      NavDestination current = controller.getCurrentDestination();
      boolean isCurrent;
      if(current != null && destinationId == current.getId()) {
         isCurrent = true;
      } else {
         isCurrent = false;
      }

      if(isCurrent) {
         controller.navigate(targetId, args);
      }

   }

   /**
    * Returns null when the container holds no fragment, or holds one that is not a
    * NavHostFragment.
    */
   public static final NavController navController(FragmentManager fragmentManager) {
      Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
      Fragment fragment = fragmentManager.findFragmentById(R.id.fullscreen_container);

      NavHostFragment hostFragment;
      if(fragment instanceof NavHostFragment) {
         hostFragment = (NavHostFragment)fragment;
      } else {
         hostFragment = null;
      }

      return hostFragment != null ? hostFragment.getNavController() : null;
   }

   /** The dialog that shows a screen over the activity (an upsell, an offer), if one is up. */
   public static final dialog.ActivityDialog findNavController(FragmentManager fragmentManager) {
      // A fragment registered under the same tag but of another type also gives null.
      Fragment fragment = fragmentManager.findFragmentByTag(dialog.ActivityDialog.TAG);
      return fragment instanceof dialog.ActivityDialog ? (dialog.ActivityDialog) fragment : null;
   }
}
