/*
 * Callbacks a dashboard card host calls to adapt the attach context, create or restore its toolbar
 * fragment from a bundle, and react to attach, start and resume.
 */
package promo.card;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.dashboard2.ToolbarFragment;

public interface CardCallbacks {
    Context attachContext(Context context);
    ToolbarFragment restoreCard(Bundle bundle, FragmentManager manager);
    ToolbarFragment createCard(Bundle bundle, FragmentManager manager);
    void onAttach(FragmentManager manager);
    void onStart(Context context);
    void onResume(Context ctx);
}
