/*
 * Binds an upsell card layout to a CardTextProvider, which supplies its texts and integers, and to
 * a CardActions, which receives clicks. setPromoViewModel marks the card dirty. executeBindings
 * then copies the provider's title, subtitle and button text into TextViews, applies its four
 * integer values with setVisibility, and hides the description when the subtitle is empty. The
 * three click listeners are attached once and read upsellViewModel at click time, so
 * setUpsellViewModel needs no rebind to take effect.
 */
package app.ui.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;
import app.ui.listener.ClickForwarder;
import app.upsell2.CardActions;
import app.upsell2.CardTextProvider;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class PrivacyCardBindingImpl extends UpsellBigFragmentBinding implements ClickForwarder.SourceClickListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * headerContainer has no binding tag; it is found by id and stored in slot 9 of the 10 slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.chilisecurity.security.R.id.headerContainer, 9);
    }
    // listeners
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback2;

    public PrivacyCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PrivacyCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root LinearLayout, passed on as the first view; the other tagged slots
        // follow in the order the base constructor expects.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[0]
                , (Button) bindings[7]
                , (LinearLayout) bindings[4]
                , (Button) bindings[5]
                , (Button) bindings[6]
                , (FrameLayout) bindings[9]
                , (TextView) bindings[8]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
                , (FrameLayout) bindings[3]
        );
        this.bigCardContainer.setTag(null);
        this.btnClose.setTag(null);
        this.buttonsContainer.setTag(null);
        this.dismissCardBtn.setTag(null);
        this.haveCodeBtn.setTag(null);
        this.textGooglePromoOfferDisclosure.setTag(null);
        this.tvDescription.setTag(null);
        this.tvTitle.setTag(null);
        this.upsellFragment.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new ClickForwarder(this, 2);
        mCallback3 = new ClickForwarder(this, 3);
        mCallback1 = new ClickForwarder(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only the 0x4 bit: it is part of mask 0x5 and is the only bit that attaches the
            // listeners.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any leftover bit counts as pending, including 0x2, which no pass tests; the next
        // executeBindings clears it.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            // Ids 7 and 8 are the same ones the two setters pass to notifyPropertyChanged.
            case 7 :
                setPromoViewModel((CardTextProvider) variable);
                return true;
            case 8 :
                setUpsellViewModel((CardActions) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setPromoViewModel(CardTextProvider model) {
        this.promoViewModel = model;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setUpsellViewModel(CardActions presenter) {
        this.upsellViewModel = presenter;
        synchronized(this) {
            // No mask in executeBindings tests 0x2; the actions object is read only when a click
            // arrives.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public final void onSourceClick(int sourceId, View callbackArg_0) {
        // Each case ignores the click while upsellViewModel is null, and reads the field again on
        // every click.
        switch(sourceId) {
            case 1: {
                CardActions upsellViewModel = this.upsellViewModel;
                // upsellViewModel != null
                boolean upsellViewModelJavaLangObjectNull = false;

                upsellViewModelJavaLangObjectNull = (upsellViewModel) != (null);
                if (upsellViewModelJavaLangObjectNull) {


                    upsellViewModel.onDismiss();
                }
                break;
            }
            case 2: {
                CardActions upsellViewModel = this.upsellViewModel;
                // upsellViewModel != null
                boolean upsellViewModelJavaLangObjectNull = false;

                upsellViewModelJavaLangObjectNull = (upsellViewModel) != (null);
                if (upsellViewModelJavaLangObjectNull) {


                    upsellViewModel.onLater();
                }
                break;
            }
            case 3: {
                CardActions upsellViewModel = this.upsellViewModel;
                // upsellViewModel != null
                boolean upsellViewModelJavaLangObjectNull = false;

                upsellViewModelJavaLangObjectNull = (upsellViewModel) != (null);
                if (upsellViewModelJavaLangObjectNull) {


                    upsellViewModel.onBuy();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock keeps bits set by a concurrent setter for the
            // next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        // TextUtils.isEmpty(promoViewModel.getSubtitle())
        boolean promoViewModelGetDescriptionEmpty = false;
        // promoViewModel.getTextColor()
        int promoViewModelGetGooglePromoOfferDisclosureShow = 0;
        // promoViewModel
        CardTextProvider promoViewModel = this.promoViewModel;
        // promoViewModel.getSubtitle()
        CharSequence promoViewModelGetDescription = null;
        // promoViewModel.getIconRes()
        int promoViewModelGetSubtitleShow = 0;
        // promoViewModel.getTitle()
        CharSequence promoViewModelGetTitle = null;
        // promoViewModel.getAccentColor()
        int promoViewModelGetCloseShow = 0;
        // promoViewModel.getButtonText()
        CharSequence promoViewModelGetGooglePromoOfferDisclosure = null;
        // promoViewModel.getBackgroundRes()
        int promoViewModelGetUpsellVisibility = 0;
        // TextUtils.isEmpty(promoViewModel.getSubtitle()) ? View.GONE : View.VISIBLE
        int promoViewModelGetDescriptionVisibility = 0;

        // Mask 0x5 is 0x1 | 0x4: a new provider or a full invalidate.
        if ((dirtyFlags & 0x5L) != 0) {



                // With a null provider every read is skipped, so the texts stay null and each
                // integer stays 0, which setVisibility treats as View.VISIBLE.
                if (promoViewModel != null) {
                    // read promoViewModel.getTitle()
                    promoViewModelGetTitle = promoViewModel.getTitle();
                    // read promoViewModel.getSubtitle()
                    promoViewModelGetDescription = promoViewModel.getSubtitle();
                    // read promoViewModel.getButtonText()
                    promoViewModelGetGooglePromoOfferDisclosure = promoViewModel.getButtonText();
                    // read promoViewModel.getAccentColor()
                    promoViewModelGetCloseShow = promoViewModel.getAccentColor();
                    // read promoViewModel.getTextColor()
                    promoViewModelGetGooglePromoOfferDisclosureShow = promoViewModel.getTextColor();
                    // read promoViewModel.getBackgroundRes()
                    promoViewModelGetUpsellVisibility = promoViewModel.getBackgroundRes();
                    // read promoViewModel.getIconRes()
                    promoViewModelGetSubtitleShow = promoViewModel.getIconRes();
                }


                // read TextUtils.isEmpty(promoViewModel.getSubtitle())
                promoViewModelGetDescriptionEmpty = TextUtils.isEmpty(promoViewModelGetDescription);
            if((dirtyFlags & 0x5L) != 0) {
                if(promoViewModelGetDescriptionEmpty) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read TextUtils.isEmpty(promoViewModel.getSubtitle()) ? View.GONE : View.VISIBLE
                promoViewModelGetDescriptionVisibility = promoViewModelGetDescriptionEmpty ? 8 : 0;
        }
        // Attached only on a full invalidate, because the listeners do not depend on either
        // variable.
        if ((dirtyFlags & 0x4L) != 0) {

            this.btnClose.setOnClickListener(mCallback3);
            this.dismissCardBtn.setOnClickListener(mCallback1);
            this.haveCodeBtn.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The four provider integers are applied here exactly as returned, with no mapping.
            this.btnClose.setVisibility(promoViewModelGetCloseShow);
            this.buttonsContainer.setVisibility(promoViewModelGetSubtitleShow);
            // The provider's button text is shown in textGooglePromoOfferDisclosure, and the
            // getTextColor value sets that view's visibility.
            TextViewBindingAdapter.setText(this.textGooglePromoOfferDisclosure, promoViewModelGetGooglePromoOfferDisclosure);
            this.textGooglePromoOfferDisclosure.setVisibility(promoViewModelGetGooglePromoOfferDisclosureShow);
            TextViewBindingAdapter.setText(this.tvDescription, promoViewModelGetDescription);
            // Example: a null or empty subtitle makes TextUtils.isEmpty true, so 8 (View.GONE)
            // hides the description; any non-empty subtitle gives 0 (View.VISIBLE).
            this.tvDescription.setVisibility(promoViewModelGetDescriptionVisibility);
            TextViewBindingAdapter.setText(this.tvTitle, promoViewModelGetTitle);
            // The getBackgroundRes value decides the visibility of upsellFragment.
            this.upsellFragment.setVisibility(promoViewModelGetUpsellVisibility);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: the local field count is 0, so no observable field is registered.
        return false;
    }
    // dirty flags: 0x1 promoViewModel, 0x2 upsellViewModel, 0x4 invalidate all,
    // 0x8 / 0x10 description present / empty
    private  long dirtyFlags = 0xffffffffffffffffL;
}
