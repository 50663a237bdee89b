package app.dashboard2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.chilisecurity.security.R;

/**
 * Provides support for toolbars in Fragments
 */
public abstract class ToolbarFragment extends Fragment {

	/**
	 * @return the title of the current screen
	 */
	public abstract String getScreenTitle();

	/**
	 * @return the layout of the view to attach to this Fragment, or -1 for none
	 */
	protected int getLayoutResId() {
		// -1 means no layout; onCreateView then returns null and the fragment has no view.
		return -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int resId = getLayoutResId();
		return resId != -1 ? inflater.inflate(resId, container, false) : null;
	}

	/**
	 * Returns null when there is no view; the result is cast unchecked to the caller's type.
	 */
	public <T extends View> T findTypedView(int id) {
		View v = getView();
		if (v != null) {
			return v.findViewById(id);
		}
		return null;
	}

	/**
	 * Sets the Toolbar according to the parameters given
	 *
	 * @param titleRes    String id for the title of the current screen
	 * @param subtitleRes String id for the subtitle of the current screen
	 * @param iconRes     Drawable id for the current icon
	 */
	public void setToolbar(int titleRes, int subtitleRes, int iconRes) {
		// Does nothing without a view. All three ids must exist in the layout, or the setters hit
		// null.
		if (getView() == null) {
			return;
		}
		((TextView) getView().findViewById(R.id.toolbarTitleTv)).setText(getString(titleRes));
		((TextView) getView().findViewById(R.id.toolbarSubtitleTv)).setText(getString(subtitleRes));
		((ImageView) getView().findViewById(R.id.toolbarIcon)).setImageDrawable(getResources().getDrawable(iconRes));
	}
}
