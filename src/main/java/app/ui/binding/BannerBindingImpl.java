/*
 * Keeps a banner layout's views in step with a BannerModel. setModel stores the model, and
 * executeBindings registers nine observables from it under local field ids 0 to 8. A change to one
 * of them reaches onFieldChange, whose handler sets one bit in dirtyFlags, and the base class then
 * schedules executeBindings. That method takes and clears the bits under the object lock, re-reads
 * only the fields whose bits are set and writes only the matching views. Bit 512 marks a new model
 * and bit 1024 a full invalidation, and either one pulls every field.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import adapters.BindingAdapters;
import androidx.databinding.DataBindingComponent;
import banner.model.BannerModel;

public class BannerBindingImpl extends BannerBinding {

    /**
     * Both are null, so mapBindings gets no included layouts and no id-to-slot map.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Bound view in slot 2 of the bindings array; unlike the other four bound views it is held
     * here, not in BannerBinding.
     */
    private final ImageView bannerIconView;
    /**
     * One bit per pending update: 1 text, 2 right foreground image, 4 background, 8 tint, 16 right
     * background image, 32 icon, 64 click listener, 128 banner visibility, 256 right icon
     * visibility, 512 new model, 1024 full invalidation. Every read and write is under
     * synchronized (this).
     */
    private long dirtyFlags;

    public BannerBindingImpl(DataBindingComponent component, View root) {
        // The 5 is the length of the bindings array that mapBindings fills, one slot per bound
        // view, indices 0 to 4.
        this(component, root, ViewDataBinding.mapBindings(component, root, 5, sIncludes, sViewsWithIds));
    }

    private BannerBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        // The 9 is the count of local observable fields and matches ids 0 to 8 in onFieldChange
        // and updateRegistration. Slots 0, 1, 3 and 4 go to the base class views.
        super(component, root, 9, (ImageView) bindings[1], (ConstraintLayout) bindings[0], (ImageView) bindings[4], (TextView) bindings[3]);
        // Every bit is set here, then invalidateAll below replaces the value with 1024, so the
        // first executeBindings reads every field.
        dirtyFlags = -1;
        this.bannerIcon.setTag(null);
        this.bannerLayout.setTag(null);
        this.bannerRightIcon.setTag(null);
        this.bannerText.setTag(null);
        this.bannerIconView = (ImageView) bindings[2];
        this.bannerIconView.setTag(null);
        // Tags the root with this binding so the binding can be found from the view later.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Every onChange handler follows this pattern. Only field id 0, the id an observable uses for
     * a change to its whole value, sets the bit. Any other id returns false and no rebind is
     * requested, while returning true lets the base class schedule executeBindings.
     */
    private boolean onChangeBannerBackground(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeBannerClickListener(ObservableField<View.OnClickListener> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 64;
        }
        return true;
    }

    private boolean onChangeBannerIcon(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 32;
        }
        return true;
    }

    private boolean onChangeBannerRightBackgroundImage(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeBannerRightForegroundImage(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeBannerRightForegroundImageTint(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeBannerRightForegroundImageVisibility(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 256;
        }
        return true;
    }

    private boolean onChangeBannerText(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeBannerVisibility(ObservableInt observableInt, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 128;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR, so pending bits are dropped. That loses nothing,
            // because 1024 lies inside every mask in executeBindings and forces all nine fields
            // and views to update.
            dirtyFlags = 1024;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Case n must match the observable that executeBindings passes to updateRegistration(n,
        // ...). Case 6 is the only ObservableField; the rest are ObservableInt.
        switch (localFieldId) {
            case 0:
                return onChangeBannerText((ObservableInt) object, fieldId);
            case 1:
                return onChangeBannerRightForegroundImage((ObservableInt) object, fieldId);
            case 2:
                return onChangeBannerBackground((ObservableInt) object, fieldId);
            case 3:
                return onChangeBannerRightForegroundImageTint((ObservableInt) object, fieldId);
            case 4:
                return onChangeBannerRightBackgroundImage((ObservableInt) object, fieldId);
            case 5:
                return onChangeBannerIcon((ObservableInt) object, fieldId);
            case 6:
                return onChangeBannerClickListener((ObservableField) object, fieldId);
            case 7:
                return onChangeBannerVisibility((ObservableInt) object, fieldId);
            case 8:
                return onChangeBannerRightForegroundImageVisibility((ObservableInt) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setModel(BannerModel banner) {
        // Bit 512 is in every field mask, so the next pass re-reads all nine fields from the new
        // model and re-registers listeners on them, or drops the registrations when banner is
        // null.
        mModel = banner;
        synchronized (this) {
            dirtyFlags |= 512;
        }
        // 2 is the same variable id that setVariable accepts.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Snapshot and clear under the lock, so a change arriving while the views are being
            // written sets a fresh bit for the next pass instead of being lost.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BannerModel banner = mModel;
        int rightForegroundImageId;
        int rightForegroundImageTint;
        int rightBackgroundImageId;
        View.OnClickListener onClickListener;
        int visibility;
        int rightForegroundImageVisibility;
        int backgroundId;
        int iconId;
        int textId;
        // 0x7ff covers bits 1 to 1024. Each block below tests its own bit plus 512 and 1024. For
        // example, flags == 32 (icon changed) enters only the 0x620 block, and the other locals
        // get 0 or null. Those defaults are never written, because each view write further down is
        // gated by the same mask as its read.
        if ((flags & 0x7ffL) != 0) {
            if ((flags & 0x601L) != 0) {
                ObservableInt textSource;
                // With no model every source is null, so each int becomes 0 and the listener null,
                // and these defaults are still written to the views.
                if (banner != null) {
                    textSource = banner.getText();
                } else {
                    textSource = null;
                }
                // updateRegistration moves this binding's listener for local field 0 onto the
                // current text observable, or drops it when textSource is null. Later changes to
                // that observable then arrive at onFieldChange case 0.
                updateRegistration(0, textSource);
                if (textSource != null) {
                    textId = textSource.get();
                } else {
                    textId = 0;
                }
            } else {
                textId = 0;
            }
            if ((flags & 0x602L) != 0) {
                ObservableInt rightForegroundSource;
                if (banner != null) {
                    // Registered under local id 1; its bit 2 also gates the image write on
                    // bannerRightIcon.
                    rightForegroundSource = banner.getCount();
                } else {
                    rightForegroundSource = null;
                }
                updateRegistration(1, rightForegroundSource);
                if (rightForegroundSource != null) {
                    rightForegroundImageId = rightForegroundSource.get();
                } else {
                    rightForegroundImageId = 0;
                }
            } else {
                rightForegroundImageId = 0;
            }
            if ((flags & 0x604L) != 0) {
                ObservableInt backgroundSource;
                if (banner != null) {
                    backgroundSource = banner.getBackground();
                } else {
                    backgroundSource = null;
                }
                updateRegistration(2, backgroundSource);
                if (backgroundSource != null) {
                    backgroundId = backgroundSource.get();
                } else {
                    backgroundId = 0;
                }
            } else {
                backgroundId = 0;
            }
            if ((flags & 0x608L) != 0) {
                ObservableInt tintSource;
                if (banner != null) {
                    // The tint value comes from getSubtitle() and is registered under local id 3,
                    // bit 8.
                    tintSource = banner.getSubtitle();
                } else {
                    tintSource = null;
                }
                updateRegistration(3, tintSource);
                if (tintSource != null) {
                    rightForegroundImageTint = tintSource.get();
                } else {
                    rightForegroundImageTint = 0;
                }
            } else {
                rightForegroundImageTint = 0;
            }
            if ((flags & 0x610L) != 0) {
                ObservableInt rightBackgroundSource;
                if (banner != null) {
                    rightBackgroundSource = banner.getRightBackgroundImage();
                } else {
                    rightBackgroundSource = null;
                }
                updateRegistration(4, rightBackgroundSource);
                if (rightBackgroundSource != null) {
                    rightBackgroundImageId = rightBackgroundSource.get();
                } else {
                    rightBackgroundImageId = 0;
                }
            } else {
                rightBackgroundImageId = 0;
            }
            if ((flags & 0x620L) != 0) {
                ObservableInt iconSource;
                if (banner != null) {
                    iconSource = banner.getIcon();
                } else {
                    iconSource = null;
                }
                updateRegistration(5, iconSource);
                if (iconSource != null) {
                    iconId = iconSource.get();
                } else {
                    iconId = 0;
                }
            } else {
                iconId = 0;
            }
            if ((flags & 0x640L) != 0) {
                ObservableField<View.OnClickListener> listenerSource;
                if (banner != null) {
                    listenerSource = banner.getClickListeners();
                } else {
                    listenerSource = null;
                }
                updateRegistration(6, listenerSource);
                if (listenerSource != null) {
                    onClickListener = listenerSource.get();
                } else {
                    onClickListener = null;
                }
            } else {
                onClickListener = null;
            }
            if ((flags & 0x680L) != 0) {
                ObservableInt visibilitySource;
                if (banner != null) {
                    visibilitySource = banner.getState();
                } else {
                    visibilitySource = null;
                }
                updateRegistration(7, visibilitySource);
                if (visibilitySource != null) {
                    visibility = visibilitySource.get();
                } else {
                    visibility = 0;
                }
            } else {
                visibility = 0;
            }
            // 0x700 is 256 plus 512 and 1024, the right icon visibility.
            if ((flags & 0x700L) != 0) {
                ObservableInt rightVisibilitySource;
                if (banner != null) {
                    rightVisibilitySource = banner.getVisibility();
                } else {
                    rightVisibilitySource = null;
                }
                updateRegistration(8, rightVisibilitySource);
                if (rightVisibilitySource != null) {
                    rightForegroundImageVisibility = rightVisibilitySource.get();
                } else {
                    rightForegroundImageVisibility = 0;
                }
            } else {
                rightForegroundImageVisibility = 0;
            }
        } else {
            backgroundId = 0;
            rightForegroundImageVisibility = 0;
            rightForegroundImageId = 0;
            iconId = 0;
            rightForegroundImageTint = 0;
            textId = 0;
            onClickListener = null;
            rightBackgroundImageId = 0;
            visibility = 0;
        }
        // Each view write is gated by the same mask as its read above. bannerRightIcon takes tint
        // (bit 8), image (bit 2) and visibility (bit 256), applied in that order when several are
        // dirty. bannerLayout takes background, click listener and visibility.
        if ((flags & 0x620L) != 0) {
            BindingAdapters.setImageRes(this.bannerIcon, iconId);
        }
        if ((flags & 0x604L) != 0) {
            BindingAdapters.setBackgroundResourceKeepPadding(this.bannerLayout, backgroundId);
        }
        if ((flags & 0x640L) != 0) {
            BindingAdapters.setOnClick(this.bannerLayout, onClickListener);
        }
        if ((flags & 0x680L) != 0) {
            // The int goes straight to setVisibility, so 0 from a null source leaves the banner
            // visible.
            this.bannerLayout.setVisibility(visibility);
        }
        if ((flags & 0x608L) != 0) {
            BindingAdapters.setImageTintResource(this.bannerRightIcon, rightForegroundImageTint);
        }
        if ((flags & 0x602L) != 0) {
            BindingAdapters.setImageRes(this.bannerRightIcon, rightForegroundImageId);
        }
        if ((flags & 0x700L) != 0) {
            this.bannerRightIcon.setVisibility(rightForegroundImageVisibility);
        }
        if ((flags & 0x601L) != 0) {
            // setText with an int treats textId as a string resource id.
            this.bannerText.setText(textId);
        }
        if ((flags & 0x610L) != 0) {
            BindingAdapters.setImageRes(this.bannerIconView, rightBackgroundImageId);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including one set after a pass began.
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 2 is handled. For any other value the cast throws ClassCastException
        // when it is not a BannerModel.
        if (2 == variableId) {
            setModel((BannerModel) variable);
        } else {
            return false;
        }
        return true;
    }
}
