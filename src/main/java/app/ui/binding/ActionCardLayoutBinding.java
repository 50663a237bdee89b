/*
 * Keeps the views of an action card screen in step with an ActionCardViewModel. It covers header
 * visibility, the toolbar and page colours, the status title and description, two action buttons,
 * a shared click listener and an alpha fade. Each of the fourteen observables the view model
 * exposes owns one bit of a 64-bit dirty mask. Change callbacks, setViewModel and invalidateAll
 * only set bits and request a rebind. executeBindings later takes the mask, re-reads just the
 * marked observables and writes only the views they feed. Bit 0x4000 (new view model) and bit
 * 0x8000 (full invalidation) force every group to refresh.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.chilisecurity.security.R;
import com.chilisecurity.security.viewmodel.ActionCardViewModel;
import adapters.BindingAdapters;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ActionCardLayoutBinding extends ActionCardBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // These ids fill slots 11 to 14 of the array that mapBindings returns, so the base class
        // also receives views that have no bound values; slots 0 to 10 are the bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_collapsing, 11);
        sViewsWithIds.put(R.id.toolbarEquivalent, 12);
        sViewsWithIds.put(R.id.avatarPlaceHolder, 13);
        sViewsWithIds.put(R.id.btnsLayoutContainer, 14);
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports work even before the constructor's
     * invalidateAll replaces the mask with 0x8000.
     */
    private long mDirtyFlags = -1L;
    public ActionCardLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and returns an array of 15 views indexed by slot,
        // which the private constructor casts and hands on.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActionCardLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 14 is the number of observable slots the base class tracks, matching local field ids
        // 0 to 13 used by onFieldChange and updateRegistration.
        super(bindingComponent, root, 14
            , (FrameLayout) bindings[10]
            , (Space) bindings[13]
            , (TextView) bindings[5]
            , (Button) bindings[6]
            , (LinearLayout) bindings[14]
            , (ConstraintLayout) bindings[2]
            , (CoordinatorLayout) bindings[0]
            , (AppBarLayout) bindings[1]
            , (CollapsingToolbarLayout) bindings[11]
            , (NestedScrollView) bindings[7]
            , (TextView) bindings[4]
            , (Space) bindings[12]
            , (TextView) bindings[9]
            , (Toolbar) bindings[8]
            , (TextView) bindings[3]
            );
        // Clears the tags that mapBindings read to locate these views, so they no longer carry
        // binding markers.
        this.avatarContainer.setTag(null);
        this.btnFirstAction.setTag(null);
        this.btnSecondAction.setTag(null);
        this.collapsingToolBarContainer.setTag(null);
        this.dashboardScrollableContainer.setTag(null);
        this.mainAppbar.setTag(null);
        this.scrollContainer.setTag(null);
        this.subtitle.setTag(null);
        this.toolbarTitle.setTag(null);
        this.toolbarView.setTag(null);
        this.subtitleContainer.setTag(null);
        // setRootTag links the root view back to this binding; invalidateAll then schedules a
        // first pass that writes every bound view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8000 is part of every group mask in executeBindings, so the next pass
                // refreshes all groups; assigning instead of OR-ing drops the single-field bits,
                // which this bit covers anyway.
                mDirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind was requested that executeBindings has not yet consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 9 is accepted, and its value must be an ActionCardViewModel or null,
        // otherwise the cast throws ClassCastException; any other id returns false so the caller
        // knows this layout has no such variable.
        if (9 == variableId) {
            setViewModel((ActionCardViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot the observable was registered under in executeBindings, and
        // slot n sets bit 1 << n; for example, slot 5 (status description) sets 0x20. An unknown
        // slot returns false, meaning nothing was invalidated.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelFirstActionText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelSecondActionVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelMToolbarBkgColor((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onChangeViewModelGetBackgroundColor((androidx.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeViewModelGetStatusDescriptionColor((androidx.databinding.ObservableInt) object, fieldId);
            case 5 :
                return onChangeViewModelGetStatusDescription((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelMToolbarTitleColor((androidx.databinding.ObservableInt) object, fieldId);
            case 7 :
                return onChangeViewModelClickListener((androidx.databinding.ObservableField<android.view.View.OnClickListener>) object, fieldId);
            case 8 :
                return onChangeViewModelFirstActionVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 9 :
                return onChangeViewModelSubtitleMaxLines((androidx.databinding.ObservableInt) object, fieldId);
            case 10 :
                return onChangeViewModelSecondActionText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeViewModelGetHeaderVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 12 :
                return onChangeViewModelAlpha((androidx.databinding.ObservableFloat) object, fieldId);
            case 13 :
                return onChangeViewModelGetStatusText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelFirstActionText(androidx.databinding.ObservableField<java.lang.String> ViewModelFirstActionText, int fieldId) {
        // fieldId 0 is what an ObservableField or ObservableInt sends when its whole value is set;
        // returning true tells the base class a rebind is needed, and any other field id is
        // ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSecondActionVisibility(androidx.databinding.ObservableInt ViewModelSecondActionVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMToolbarBkgColor(androidx.databinding.ObservableInt ViewModelMToolbarBkgColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetBackgroundColor(androidx.databinding.ObservableInt ViewModelGetBackgroundColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetStatusDescriptionColor(androidx.databinding.ObservableInt ViewModelGetStatusDescriptionColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetStatusDescription(androidx.databinding.ObservableField<java.lang.String> ViewModelGetStatusDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMToolbarTitleColor(androidx.databinding.ObservableInt ViewModelMToolbarTitleColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelClickListener(androidx.databinding.ObservableField<android.view.View.OnClickListener> ViewModelClickListener, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFirstActionVisibility(androidx.databinding.ObservableInt ViewModelFirstActionVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubtitleMaxLines(androidx.databinding.ObservableInt ViewModelSubtitleMaxLines, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSecondActionText(androidx.databinding.ObservableField<java.lang.String> ViewModelSecondActionText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetHeaderVisible(androidx.databinding.ObservableBoolean ViewModelGetHeaderVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x800 drives the header group, which sets the visibility of three views
                    // at once.
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAlpha(androidx.databinding.ObservableFloat ViewModelAlpha, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1000 is the only field bit in 0xd000, the mask that gates the alpha
                    // writes.
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetStatusText(androidx.databinding.ObservableField<java.lang.String> ViewModelGetStatusText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2000 feeds the status text, which is written to two text views.
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the mask under the lock, so a change arriving while views are being
        // written sets a fresh bit and causes another pass instead of being cleared with this one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every read in this pass goes through this one reference; a null view model makes every
        // observable null and every value its default.
        ActionCardViewModel viewModel = mViewModel;
        String firstActionText;
        int secondActionVisibility;
        int statusDescriptionColor;
        String statusDescription;
        int toolbarTitleColor;
        View.OnClickListener clickListener;
        int firstActionVisibility;
        String secondActionText;
        int backgroundColor;
        float alpha;
        String statusText;
        int toolbarBackgroundColor;
        int headerVisibility;
        int subtitleMaxLines;

        // 0xffff covers the fourteen field bits plus 0x4000 and 0x8000; when none is set every
        // value takes its default, and because each write below uses the same masks, no view is
        // touched.
        if ((dirtyFlags & 0xffffL) != 0) {
            // Each group mask is its own field bit plus 0xc000, so the group re-reads when that
            // observable changed, a new view model was set, or everything was invalidated. For
            // example, a first-action-text change sets 0x1: 0x1 & 0xc001 is non-zero, so the
            // button text is rewritten, while 0x1 & 0xc002 is zero, so the button's visibility is
            // left alone.
            if ((dirtyFlags & 0xc001L) != 0) {
                ObservableField<String> viewModelFirstActionText = null;
                if (viewModel != null) {
                    // read viewModel.getFirstActionText()
                    viewModelFirstActionText = viewModel.getFirstActionText();
                }
                // updateRegistration points slot 0's listener at the current observable and drops
                // any listener left on an observable of a previous view model; a null observable
                // just unregisters the slot.
                updateRegistration(0, viewModelFirstActionText);
                if (viewModelFirstActionText != null) {
                    firstActionText = viewModelFirstActionText.get();
                } else {
                    firstActionText = null;
                }
            } else {
                firstActionText = null;
            }
            if ((dirtyFlags & 0xc002L) != 0) {
                ObservableInt viewModelSecondActionVisibility = null;
                if (viewModel != null) {
                    // read viewModel.getSecondActionVisibility()
                    viewModelSecondActionVisibility = viewModel.getSecondActionVisibility();
                }
                updateRegistration(1, viewModelSecondActionVisibility);
                if (viewModelSecondActionVisibility != null) {
                    secondActionVisibility = viewModelSecondActionVisibility.get();
                } else {
                    secondActionVisibility = 0;
                }
            } else {
                secondActionVisibility = 0;
            }
            if ((dirtyFlags & 0xc004L) != 0) {
                ObservableInt viewModelToolbarBackgroundColor = null;
                if (viewModel != null) {
                    // read viewModel.toolbarBackgroundColor
                    viewModelToolbarBackgroundColor = viewModel.toolbarBackgroundColor;
                }
                updateRegistration(2, viewModelToolbarBackgroundColor);
                // The observable holds a colour resource id, not a colour; id 0, or a missing
                // observable, yields colour 0 without any lookup because 0 is not a valid resource
                // id, and any other id is resolved against the root view's context.
                int colorRes = viewModelToolbarBackgroundColor != null ? viewModelToolbarBackgroundColor.get() : 0;
                toolbarBackgroundColor = colorRes != 0 ? ContextCompat.getColor(getRoot().getContext(), colorRes) : 0;
            } else {
                toolbarBackgroundColor = 0;
            }
            if ((dirtyFlags & 0xc008L) != 0) {
                ObservableInt viewModelBackgroundColor = null;
                if (viewModel != null) {
                    // read viewModel.getBackgroundColor()
                    viewModelBackgroundColor = viewModel.getBackgroundColor();
                }
                updateRegistration(3, viewModelBackgroundColor);
                int colorRes = viewModelBackgroundColor != null ? viewModelBackgroundColor.get() : 0;
                // The same resource-id rule applies here: colorRes 0 gives 0, which
                // convertColorToDrawable later turns into a fully transparent ColorDrawable for
                // the scroll container.
                backgroundColor = colorRes != 0 ? ContextCompat.getColor(getRoot().getContext(), colorRes) : 0;
            } else {
                backgroundColor = 0;
            }
            if ((dirtyFlags & 0xc010L) != 0) {
                ObservableInt viewModelStatusDescriptionColor = null;
                if (viewModel != null) {
                    // read viewModel.getStatusDescriptionColor()
                    viewModelStatusDescriptionColor = viewModel.getStatusDescriptionColor();
                }
                updateRegistration(4, viewModelStatusDescriptionColor);
                // Unlike the toolbar and page colours, this value skips the resource lookup and is
                // passed unchanged to BindingAdapters.setTextColor.
                if (viewModelStatusDescriptionColor != null) {
                    statusDescriptionColor = viewModelStatusDescriptionColor.get();
                } else {
                    statusDescriptionColor = 0;
                }
            } else {
                statusDescriptionColor = 0;
            }
            if ((dirtyFlags & 0xc020L) != 0) {
                ObservableField<String> viewModelStatusDescription = null;
                if (viewModel != null) {
                    // read viewModel.getStatusDescription()
                    viewModelStatusDescription = viewModel.getStatusDescription();
                }
                updateRegistration(5, viewModelStatusDescription);
                if (viewModelStatusDescription != null) {
                    statusDescription = viewModelStatusDescription.get();
                } else {
                    statusDescription = null;
                }
            } else {
                statusDescription = null;
            }
            if ((dirtyFlags & 0xc040L) != 0) {
                ObservableInt viewModelToolbarTextColor = null;
                if (viewModel != null) {
                    // read viewModel.toolbarTextColor
                    viewModelToolbarTextColor = viewModel.toolbarTextColor;
                }
                updateRegistration(6, viewModelToolbarTextColor);
                int colorRes = viewModelToolbarTextColor != null ? viewModelToolbarTextColor.get() : 0;
                toolbarTitleColor = colorRes != 0 ? ContextCompat.getColor(getRoot().getContext(), colorRes) : 0;
            } else {
                toolbarTitleColor = 0;
            }
            if ((dirtyFlags & 0xc080L) != 0) {
                ObservableField<View.OnClickListener> viewModelClickListener = null;
                if (viewModel != null) {
                    // read viewModel.getClickListener()
                    viewModelClickListener = viewModel.getClickListener();
                }
                updateRegistration(7, viewModelClickListener);
                if (viewModelClickListener != null) {
                    // This single listener is applied to both action buttons and the collapsing
                    // toolbar container, so any distinction between them is left to the listener,
                    // which receives the clicked view.
                    clickListener = viewModelClickListener.get();
                } else {
                    clickListener = null;
                }
            } else {
                clickListener = null;
            }
            if ((dirtyFlags & 0xc100L) != 0) {
                ObservableInt viewModelFirstActionVisibility = null;
                if (viewModel != null) {
                    // read viewModel.getFirstActionVisibility()
                    viewModelFirstActionVisibility = viewModel.getFirstActionVisibility();
                }
                updateRegistration(8, viewModelFirstActionVisibility);
                if (viewModelFirstActionVisibility != null) {
                    firstActionVisibility = viewModelFirstActionVisibility.get();
                } else {
                    firstActionVisibility = 0;
                }
            } else {
                firstActionVisibility = 0;
            }
            if ((dirtyFlags & 0xc200L) != 0) {
                ObservableInt viewModelSubtitleMaxLines = null;
                if (viewModel != null) {
                    // read viewModel.getSubtitleMaxLines()
                    viewModelSubtitleMaxLines = viewModel.getSubtitleMaxLines();
                }
                updateRegistration(9, viewModelSubtitleMaxLines);
                if (viewModelSubtitleMaxLines != null) {
                    subtitleMaxLines = viewModelSubtitleMaxLines.get();
                } else {
                    subtitleMaxLines = 0;
                }
            } else {
                subtitleMaxLines = 0;
            }
            if ((dirtyFlags & 0xc400L) != 0) {
                ObservableField<String> viewModelSecondActionText = null;
                if (viewModel != null) {
                    // read viewModel.getSecondActionText()
                    viewModelSecondActionText = viewModel.getSecondActionText();
                }
                updateRegistration(10, viewModelSecondActionText);
                if (viewModelSecondActionText != null) {
                    secondActionText = viewModelSecondActionText.get();
                } else {
                    secondActionText = null;
                }
            } else {
                secondActionText = null;
            }
            // The header group's mask is kept in a local because it decides both the re-read here
            // and the visibility write further down.
            long headerDirtyFlags = dirtyFlags & 0xc800L;
            if (headerDirtyFlags != 0) {
                ObservableBoolean viewModelHeaderVisible = null;
                if (viewModel != null) {
                    // read viewModel.getHeaderVisible()
                    viewModelHeaderVisible = viewModel.getHeaderVisible();
                }
                updateRegistration(11, viewModelHeaderVisible);
                boolean headerVisible;
                if (viewModelHeaderVisible != null) {
                    headerVisible = viewModelHeaderVisible.get();
                } else {
                    headerVisible = false;
                }
                if (headerDirtyFlags != 0) {
                    dirtyFlags |= headerVisible ? 0x20000L : 0x10000L;
                }
                // A false or missing header flag gives 8 (View.GONE) and true gives 0
                // (View.VISIBLE), so without a view model the header is hidden.
                if (!headerVisible) {
                    headerVisibility = 8;
                } else {
                    headerVisibility = 0;
                }
            } else {
                headerVisibility = 0;
            }
            // 0xd000 is the alpha bit 0x1000 plus 0xc000; a missing observable gives 0f, which
            // renders all four faded views fully transparent.
            if ((dirtyFlags & 0xd000L) != 0) {
                ObservableFloat viewModelAlpha = null;
                if (viewModel != null) {
                    // read viewModel.getAlpha()
                    viewModelAlpha = viewModel.getAlpha();
                }
                updateRegistration(12, viewModelAlpha);
                if (viewModelAlpha != null) {
                    alpha = viewModelAlpha.get();
                } else {
                    alpha = 0f;
                }
            } else {
                alpha = 0f;
            }
            // 0xe000 is the status-text bit 0x2000 plus 0xc000.
            if ((dirtyFlags & 0xe000L) != 0) {
                ObservableField<String> viewModelStatusText = null;
                if (viewModel != null) {
                    // read viewModel.getStatusText()
                    viewModelStatusText = viewModel.getStatusText();
                }
                updateRegistration(13, viewModelStatusText);
                if (viewModelStatusText != null) {
                    statusText = viewModelStatusText.get();
                } else {
                    statusText = null;
                }
            } else {
                statusText = null;
            }
        } else {
            alpha = 0f;
            subtitleMaxLines = 0;
            secondActionText = null;
            statusText = null;
            firstActionText = null;
            secondActionVisibility = 0;
            headerVisibility = 0;
            statusDescriptionColor = 0;
            statusDescription = null;
            toolbarTitleColor = 0;
            clickListener = null;
            firstActionVisibility = 0;
            toolbarBackgroundColor = 0;
            backgroundColor = 0;
        }
        // Writes start only after all reads, each gated by the same mask that decided whether its
        // value was re-read, so a default is never written over a view whose group was not dirty.
        if ((dirtyFlags & 0xc800L) != 0) {
            this.avatarContainer.setVisibility(headerVisibility);
            this.mainAppbar.setVisibility(headerVisibility);
            this.toolbarView.setVisibility(headerVisibility);
        }
        if ((dirtyFlags & 0xc080L) != 0) {
            BindingAdapters.setClickListener(this.btnFirstAction, clickListener);
            BindingAdapters.setClickListener(this.btnSecondAction, clickListener);
            BindingAdapters.setClickListener(this.collapsingToolBarContainer, clickListener);
        }
        // Alpha is written only when the build SDK level reported by ViewDataBinding is 11 or
        // higher.
        if ((dirtyFlags & 0xd000L) != 0 && ViewDataBinding.getBuildSdkInt() >= 11) {
            this.btnFirstAction.setAlpha(alpha);
            this.btnSecondAction.setAlpha(alpha);
            this.subtitle.setAlpha(alpha);
            this.subtitleContainer.setAlpha(alpha);
        }
        if ((dirtyFlags & 0xc001L) != 0) {
            TextViewBindingAdapter.setText(this.btnFirstAction, firstActionText);
        }
        if ((dirtyFlags & 0xc100L) != 0) {
            this.btnFirstAction.setVisibility(firstActionVisibility);
        }
        if ((dirtyFlags & 0xc400L) != 0) {
            TextViewBindingAdapter.setText(this.btnSecondAction, secondActionText);
        }
        if ((dirtyFlags & 0xc002L) != 0) {
            this.btnSecondAction.setVisibility(secondActionVisibility);
        }
        if ((dirtyFlags & 0xc008L) != 0) {
            ViewBindingAdapter.setBackground(this.scrollContainer, Converters.convertColorToDrawable(backgroundColor));
        }
        if ((dirtyFlags & 0xc010L) != 0) {
            BindingAdapters.setTextColor(this.subtitle, statusDescriptionColor);
        }
        if ((dirtyFlags & 0xc200L) != 0) {
            this.subtitle.setMaxLines(subtitleMaxLines);
        }
        if ((dirtyFlags & 0xc020L) != 0) {
            TextViewBindingAdapter.setText(this.subtitle, statusDescription);
        }
        // The same status text goes to both the toolbar title and the subtitle container.
        if ((dirtyFlags & 0xe000L) != 0) {
            TextViewBindingAdapter.setText(this.toolbarTitle, statusText);
            TextViewBindingAdapter.setText(this.subtitleContainer, statusText);
        }
        if ((dirtyFlags & 0xc040L) != 0) {
            this.toolbarTitle.setTextColor(toolbarTitleColor);
        }
        if ((dirtyFlags & 0xc004L) != 0) {
            // The toolbar background becomes a ColorDrawable of the resolved colour, which is
            // transparent when the resource id was 0.
            ViewBindingAdapter.setBackground(this.toolbarView, Converters.convertColorToDrawable(toolbarBackgroundColor));
        }
    }
    /**
     * Stores the model and sets 0x4000 so every group re-reads from it. It then announces variable
     * 9 to this binding's property observers and schedules the pass. Passing null writes defaults
     * to every bound view and unregisters all fourteen slots on that pass.
     */
    public void setViewModel(@Nullable ActionCardViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
}
