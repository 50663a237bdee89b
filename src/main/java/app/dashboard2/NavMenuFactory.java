package app.dashboard2;

import com.lantavia.security.material.BottomMenu;
import com.lantavia.security.material.NavMenu;
import com.lantavia.security.material.SideMenu;

/**
 * Creates the navigation menu: a side menu when the flag is set, a bottom menu otherwise.
 */
public final class NavMenuFactory {
	public static final NavMenuFactoryCompanion factory = new NavMenuFactoryCompanion();

	public static final class NavMenuFactoryCompanion {
		private NavMenuFactoryCompanion() {}

		/**
		 * true gives a SideMenu, false a BottomMenu; a new instance is built on every call.
		 */
		public final NavMenu createMenu(boolean kr) {
			return kr ? (NavMenu)(new SideMenu()) : (NavMenu)(new BottomMenu());
		}
	}

	/**
	 * Static shortcut to the companion's createMenu.
	 */
	public static final NavMenu create(boolean kr) {
		return factory.createMenu(kr);
	}
}
