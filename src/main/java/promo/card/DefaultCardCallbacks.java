/*
 * No-op implementation of the card callbacks: it hands back the given context unchanged, returns
 * null from both fragment factories, and ignores every lifecycle call, so subclasses override only
 * what they need.
 */
package promo.card;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.dashboard2.ToolbarFragment;

public class DefaultCardCallbacks implements CardCallbacks{
    @Override
    public Context attachContext(Context context) {
        return context;
    }

    @Override
    public ToolbarFragment restoreCard(Bundle bundle, FragmentManager manager) {
        return null;
    }

    @Override
    public ToolbarFragment createCard(Bundle bundle, FragmentManager manager) {
        return null;
    }

    @Override
    public void onAttach(FragmentManager manager) {

    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onResume(Context ctx) {
    }

    /**
     * Has an empty body here, so the flag has no effect unless a subclass overrides it.
     */
    public void setFlag(boolean isActive){
    };
}
