package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.chilisecurity.security.R;

import app.accountprivacy.AccountPrivacyViewModel;

/**
 * Binds avatar_account_privacy, the account privacy screen's header image: the view model's
 * icon (iconDrawable, local field 0) on its state's colour (transparentColor, local field 1).
 * Dirty bits: 0x1 and 0x2 those fields, 0x4 a new view model, 0x8 a full rebind.
 */
public class AvatarAccountPrivacyBinding extends ViewDataBinding {
    private final ImageView avatarImage;
    private AccountPrivacyViewModel viewModel;
    private long dirtyFlags = -1L;

    public AvatarAccountPrivacyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        avatarImage = (ImageView) mapBindings(bindingComponent, root, 1, null, null)[0];
        avatarImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static AvatarAccountPrivacyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.avatar_account_privacy, parent, attachToParent);
    }

    public void setViewModel(AccountPrivacyViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 9) {
            setViewModel((AccountPrivacyViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != 0 || localFieldId > 1) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        AccountPrivacyViewModel model = viewModel;
        if ((flags & 0xDL) != 0) {
            ObservableInt icon = model != null ? model.getIconDrawable() : null;
            updateRegistration(0, icon);
            avatarImage.setImageResource(icon != null ? icon.get() : 0);
        }
        if ((flags & 0xEL) != 0) {
            ObservableInt color = model != null ? model.getTransparentColor() : null;
            updateRegistration(1, color);
            if (color != null && color.get() != 0) {
                avatarImage.setBackgroundColor(ContextCompat.getColor(avatarImage.getContext(), color.get()));
            }
        }
    }
}
