/*
 * Binds a referral action card to an ActionViewModel. Five ObservableInt fields and one LiveData
 * feed the card's texts, text size and visibility, and four click sources forward to view model
 * methods. A field change or setViewModel only ORs bits into mDirtyFlags and asks for a rebind.
 * executeBindings later takes a snapshot of the mask, clears it, and rewrites only the views whose
 * bits are set. Each ClickForwarder calls onSourceClick with its own id, which chooses the view
 * model method. mDirtyFlags is the shared state, and after construction every update and read of
 * it holds the binding's monitor.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.LiveData;

import app.referral.ActionViewModel;
import app.ui.listener.ClickForwarder;
import adapters.BindingAdapters;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.airbnb.lottie.LottieAnimationView;

/**
 * Referral action card binding: six observed view model fields and four click sources, with a
 * dirty-flag mask deciding what executeBindings() rewrites.
 */
public class ActionCardBinding extends ReferralContainerBinding implements
    ClickForwarder.SourceClickListener   {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = null;
  // bits 0x01-0x20: observed view model fields, 0x40: view model, 0x80: click listeners
  private long mDirtyFlags = -1L;
  private final LinearLayout mboundView0;
  private final View.OnClickListener mCallback5;
  private final View.OnClickListener mCallback3;
  private final View.OnClickListener mCallback6;
  private final View.OnClickListener mCallback4;

  public ActionCardBinding(DataBindingComponent component, View view) {
    // mapBindings collects the inflated views into 8 slots, indexed the way the casts in the
    // private constructor expect. Slot 0 is the root LinearLayout and slots 1 to 7 are the card
    // views.
    this(component, view, mapBindings(component, view, 8, sIncludes, sViewsWithIds));
  }
  private ActionCardBinding(DataBindingComponent component, View view, Object[] bindings) {
    // 6 is the number of observed local fields, which matches indexes 0 to 5 used by onFieldChange
    // and updateRegistration.
    super(component, view, 6
        , (Button) bindings[7]
        , (ImageButton) bindings[1]
        , (TextView) bindings[6]
        , (LottieAnimationView) bindings[3]
        , (Button) bindings[2]
        , (TextView) bindings[5]
        , (TextView) bindings[4]
    );
    // Each mapped view's tag is cleared. setRootTag then marks the root so the binding can be
    // found from that view.
    this.inviteButton.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.closeButton.setTag(null);
    this.descriptionText.setTag(null);
    this.referralAnimation.setTag(null);
    this.infoButton.setTag(null);
    this.rewardsText.setTag(null);
    this.titleText.setTag(null);
    setRootTag(view);
    // Each forwarder carries the source id that onSourceClick switches on: 4 is invite, 2 is info,
    // 3 is animation and 1 is close. The mCallback numbers don't follow these ids, so pair them by
    // the constructor argument.
    this.mCallback5 = new ClickForwarder(this, 4);
    this.mCallback3 = new ClickForwarder(this, 2);
    this.mCallback6 = new ClickForwarder(this, 3);
    this.mCallback4 = new ClickForwarder(this, 1);
    // The first executeBindings after construction therefore reads every field and attaches the
    // click listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigning instead of OR-ing is enough here. 0x80 is part of every field mask (0xc1, 0xc2,
      // 0xc4, 0xc8, 0xd0, 0xe0) and of the listener check, so this one bit makes the next pass
      // rewrite everything.
      this.mDirtyFlags = 0x80;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int i, Object object, int fieldId  ) {
    // i is the local field index passed to updateRegistration in executeBindings, and index i maps
    // to bit 1 << i. For example, index 3 (reward visibility) sets 0x8 and index 5 (reward text)
    // sets 0x20.
    switch(i) {
      case 0 :
        return onChangeViewModelRewardTextSize((ObservableInt) object, fieldId);
      case 1 :
        return onChangeViewModelTitleVisibility((ObservableInt) object, fieldId);
      case 2 :
        return onChangeViewModelButtonText((ObservableInt) object, fieldId);
      case 3 :
        return onChangeViewModelRewardVisibility((ObservableInt) object, fieldId);
      case 4 :
        return onChangeViewModelDescriptionText((LiveData<Integer>) object, fieldId);
      case 5 :
        return onChangeViewModelRewardText((ObservableInt) object, fieldId);
    }
    // An unknown index reports no change, so no rebind is requested for it.
    return false;
  }

  private boolean onChangeViewModelRewardTextSize(ObservableInt ViewModelRewardTextSize, int
      fieldId) {
    // Only fieldId 0, a change of the whole observable, marks the bit; any other id returns false.
    // The five handlers below keep the same rule.
    if (fieldId == 0) {
      synchronized(this) {
        this.mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelTitleVisibility(ObservableInt ViewModelTitleVisibility, int
      fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        this.mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelButtonText(ObservableInt ViewModelButtonText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        this.mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelRewardVisibility(ObservableInt ViewModelRewardVisibility, int
      fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        this.mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelDescriptionText(LiveData<Integer>
      ViewModelDescriptionText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        this.mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelRewardText(ObservableInt ViewModelRewardText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        this.mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }


  @Override
  public void setViewModel( ActionViewModel ViewModel) {
    // viewModel is written outside the lock. The 0x40 bit is part of every field mask, so the next
    // pass re-reads all six fields from the new object and moves the registrations to them.
    this.viewModel= ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x40L;
    }
    // 9 is the same variable id that setVariable accepts.
    notifyPropertyChanged(9);
    super.requestRebind();
  }


  @Override
  public final void onSourceClick(int sourceId, View callbackArg_0) {
    boolean viewModelJavaLangObjectNull = false;


    // Each case reads viewModel once, so the null check and the call see the same object. With no
    // view model the click is dropped.
    switch(sourceId) {
      // Source 2 comes from mCallback3 on infoButton; an id not listed here falls through the
      // switch and does nothing.
      case 2: {
        // localize variables for thread safety
         ActionViewModel viewModel = this.viewModel;
         // viewModel.onInfoClick()
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onInfoClick();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
         ActionViewModel viewModel = this.viewModel;
         // viewModel.onAnimationClick()
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onAnimationClick();
        }
        break;
      }
      // Source 1 comes from mCallback4 on closeButton.
      case 1: {
        // localize variables for thread safety
         ActionViewModel viewModel = this.viewModel;
         // viewModel.onCloseClick()
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onCloseClick();
        }
        break;
      }
      case 4: {
        // localize variables for thread safety
         ActionViewModel viewModel = this.viewModel;
         // viewModel.onInviteClick()
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onInviteClick();
        }
        break;
      }
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The snapshot and clear happen together under the lock. A change that arrives while views
      // are being written sets fresh bits and gets its own pass instead of being wiped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
     // The view model is read once, so every block uses the same object even if setViewModel runs
     // during the pass.
     ActionViewModel viewModel = this.viewModel;
    // These are the defaults when the view model or a field is null: the ints stay 0 and the
    // description stays null. A visibility of 0 is View.VISIBLE.
    int viewModelRewardTextSizeGet = 0;
    int viewModelButtonTextGet = 0;
    String viewModelDescriptionTextJavaLangIntegerNullViewModelGetContextViewModelDescriptionText = null;
    int viewModelRewardVisibilityGet = 0;
    int viewModelTitleVisibilityGet = 0;
    int viewModelRewardTextGet = 0;

    // With an empty mask nothing is read, and every later check also fails, so nothing is written.
    if ((dirtyFlags & 0xffL) != 0) {


      // Each mask is the field's own bit plus 0x40 and 0x80. For example, after only the reward
      // text changes, dirtyFlags is 0x20. Only the 0xe0 block reads, and only rewardsText's text
      // is rewritten, while its size and visibility keep their values.
      if ((dirtyFlags & 0xc1L) != 0) {
          ObservableInt viewModelRewardTextSize = null;
          if (viewModel != null) {
            // read ( ViewModel.getRewardTextSize())
            viewModelRewardTextSize = viewModel.getRewardTextSize();
          }
          // This re-points index 0's listener at the current observable so that later changes
          // reach onFieldChange. It runs even when the object is null.
          updateRegistration(0, viewModelRewardTextSize);
          if (viewModelRewardTextSize != null) {
            viewModelRewardTextSizeGet = viewModelRewardTextSize.get();
          }
      }
      if ((dirtyFlags & 0xc2L) != 0) {
          ObservableInt viewModelTitleVisibility = null;
          if (viewModel != null) {
            // read ( ViewModel.getTitleVisibility())
            viewModelTitleVisibility = viewModel.getTitleVisibility();
          }
          updateRegistration(1, viewModelTitleVisibility);
          if (viewModelTitleVisibility != null) {
            viewModelTitleVisibilityGet = viewModelTitleVisibility.get();
          }
      }
      if ((dirtyFlags & 0xc4L) != 0) {
          ObservableInt viewModelButtonText = null;
          if (viewModel != null) {
            // read ( ViewModel.getButtonText())
            viewModelButtonText = viewModel.getButtonText();
          }
          updateRegistration(2, viewModelButtonText);
          if (viewModelButtonText != null) {
            viewModelButtonTextGet = viewModelButtonText.get();
          }
      }
      if ((dirtyFlags & 0xc8L) != 0) {
          ObservableInt viewModelRewardVisibility = null;
          if (viewModel != null) {
            // read ( ViewModel.getRewardVisibility())
            viewModelRewardVisibility = viewModel.getRewardVisibility();
          }
          updateRegistration(3, viewModelRewardVisibility);
          if (viewModelRewardVisibility != null) {
            viewModelRewardVisibilityGet = viewModelRewardVisibility.get();
          }
      }
      if ((dirtyFlags & 0xd0L) != 0) {
          LiveData<Integer> viewModelDescriptionText = null;
          if (viewModel != null) {
            // read ( ViewModel.getDescriptionText())
            viewModelDescriptionText = viewModel.getDescriptionText();
          }
          // LiveData uses its own registration call but keeps the same index-to-bit rule: index 4
          // maps to bit 0x10.
          updateLiveDataRegistration(4, viewModelDescriptionText);
          // safeUnbox turns a null or unset LiveData value into 0, so formatDescription then
          // receives 0. Without a view model, the text stays null.
          int viewModelDescriptionTextGetValue = ViewDataBinding.safeUnbox(viewModelDescriptionText != null ? viewModelDescriptionText.getValue() : null);
          if (viewModel != null) {
            viewModelDescriptionTextJavaLangIntegerNullViewModelGetContextViewModelDescriptionText = viewModel.formatDescription(getRoot().getContext(), viewModelDescriptionTextGetValue);
          }
      }
      if ((dirtyFlags & 0xe0L) != 0) {
          ObservableInt viewModelRewardText = null;
          if (viewModel != null) {
            // read ( ViewModel.getRewardText())
            viewModelRewardText = viewModel.getRewardText();
          }
          updateRegistration(5, viewModelRewardText);
          if (viewModelRewardText != null) {
            viewModelRewardTextGet = viewModelRewardText.get();
          }
      }
    }
    // Listeners are attached only on a pass that carries 0x80, which follows invalidateAll.
    // onSourceClick reads the view model at click time, so a later setViewModel needs no
    // re-attach.
    if ((dirtyFlags & 0x80L) != 0) {

      this.inviteButton.setOnClickListener(mCallback5);
      this.closeButton.setOnClickListener(mCallback4);
      this.referralAnimation.setOnClickListener(mCallback6);
      this.infoButton.setOnClickListener(mCallback3);
    }
    if ((dirtyFlags & 0xc4L) != 0) {

      // The int goes to setText(int), so it is used as a string resource id.
      this.inviteButton.setText(viewModelButtonTextGet);
    }
    if ((dirtyFlags & 0xd0L) != 0) {

      TextViewBindingAdapter.setText(this.descriptionText, viewModelDescriptionTextJavaLangIntegerNullViewModelGetContextViewModelDescriptionText);
    }
    if ((dirtyFlags & 0xe0L) != 0) {

      this.rewardsText.setText(viewModelRewardTextGet);
    }
    if ((dirtyFlags & 0xc1L) != 0) {

      // rewardsText takes its text, size and visibility from three separate fields. Each is
      // written only when its own bit, 0x40 or 0x80 is set.
      BindingAdapters.setTextSizeRes(this.rewardsText, viewModelRewardTextSizeGet);
    }
    if ((dirtyFlags & 0xc8L) != 0) {

      this.rewardsText.setVisibility(viewModelRewardVisibilityGet);
    }
    if ((dirtyFlags & 0xc2L) != 0) {

      this.titleText.setVisibility(viewModelTitleVisibilityGet);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit, including one from a change whose pass hasn't run yet, means the views are
      // stale.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
      // Only variable id 9 is known, and any other id returns false without touching the binding.
      // A non-null object of another type fails the cast.
      if (9 == variableId) {
        setViewModel(( ActionViewModel) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

}
