package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A full-screen dialog over the activity that shows one screen: the fragment class named in its
 * arguments, with the arguments it is given. A purchase's end closes it (see MigrationFragment).
 */
public class ActivityDialog extends DialogFragment {
    public static final String TAG = "activity_dialog";
    private static final String SCREEN = "screen";
    private static final String SCREEN_ARGS = "screen_args";
    private static final String CONTAINER_ID = "container_id";
    private int containerId;

    /** Opens the screen in a dialog over the activity of this fragment manager. */
    public static ActivityDialog show(FragmentManager manager, Class<? extends Fragment> screen, Bundle screenArgs) {
        ActivityDialog dialog = new ActivityDialog();
        Bundle args = new Bundle();
        args.putString(SCREEN, screen.getName());
        args.putBundle(SCREEN_ARGS, screenArgs);
        dialog.setArguments(args);
        dialog.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.show(manager, TAG);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout screenContainer = new FrameLayout(inflater.getContext());
        containerId = savedInstanceState != null
                ? savedInstanceState.getInt(CONTAINER_ID, View.generateViewId()) : View.generateViewId();
        screenContainer.setId(containerId);
        return screenContainer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CONTAINER_ID, containerId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            Fragment screen = getChildFragmentManager().getFragmentFactory()
                    .instantiate(requireContext().getClassLoader(), requireArguments().getString(SCREEN));
            screen.setArguments(requireArguments().getBundle(SCREEN_ARGS));
            getChildFragmentManager().beginTransaction().add(view.getId(), screen).commit();
        }
    }
}
