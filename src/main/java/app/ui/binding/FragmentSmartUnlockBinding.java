package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;
import com.lantavia.security.ui.BDSwitchCompat;

/**
 * View binding for fragment_smart_unlock (the smart unlock dialog). Every listed view is required.
 */
public final class FragmentSmartUnlockBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button activateLocationBtn;

    public final ListView listView;

    public final Button okBtn;

    public final BDSwitchCompat smartUnlockSwitch;

    private FragmentSmartUnlockBinding(LinearLayout rootView, Button activateLocationBtn, ListView listView,
            Button okBtn, BDSwitchCompat smartUnlockSwitch) {
        this.rootView = rootView;
        this.activateLocationBtn = activateLocationBtn;
        this.listView = listView;
        this.okBtn = okBtn;
        this.smartUnlockSwitch = smartUnlockSwitch;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentSmartUnlockBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_smart_unlock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSmartUnlockBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.activateLocationBtn;
            Button activateLocationBtn = ViewBindings.findChildViewById(rootView, id);
            if (activateLocationBtn == null) {
                break missingId;
            }
            id = R.id.listView;
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }
            id = R.id.okBtn;
            Button okBtn = ViewBindings.findChildViewById(rootView, id);
            if (okBtn == null) {
                break missingId;
            }
            id = R.id.smartUnlockSwitch;
            BDSwitchCompat smartUnlockSwitch = ViewBindings.findChildViewById(rootView, id);
            if (smartUnlockSwitch == null) {
                break missingId;
            }
            return new FragmentSmartUnlockBinding((LinearLayout) rootView, activateLocationBtn, listView, okBtn,
                    smartUnlockSwitch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
