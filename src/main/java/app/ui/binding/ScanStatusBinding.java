/*
 * Binds a scan status layout to a MalwareViewModel. Seven observables on the model are registered
 * under local ids 0 to 6, and a change to one sets one bit in dirtyFlags through onFieldChange.
 * executeBindings takes and clears those bits and refreshes only the views they cover. The two
 * buttons get ClickForwarder listeners that call back into onSourceClick with ids 1 and 2, which
 * forwards to the view model. setViewModel sets bit 128 and invalidateAll sets bit 256; both force
 * every field to be re-read, and only 256 also attaches the click listeners.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import app.malware2.MalwareViewModel;
import app.ui.listener.ClickForwarder;
import animation2.ViewColors;
import adapters.BindingAdapters;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.lantavia.android.common.scanner.ui.RotatingBackgroundImageView;
import com.chilisecurity.security.R;

public class ScanStatusBinding extends ScanStatusBindingBase implements ClickForwarder.SourceClickListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the id of scan_button_frame to slot 8 of the bindings array, so mapBindings finds that
     * view by id rather than by a binding tag.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scan_button_frame, 8);
    }

    /**
     * Views bound in slots 0, 6 and 7; the base class holds the rest.
     */
    private final LinearLayout topLayout;
    private final LinearLayout bottomLayout;
    private final TextView countLabel;

    /**
     * Forwarders with source ids 1 (scanButton) and 2 (stopScanButton). They are created once and
     * attached only in a pass where bit 256 is set.
     */
    private final View.OnClickListener firstClickListener;
    private final View.OnClickListener secondClickListener;
    /**
     * Bits: 1 icon res, 2 subtitle max lines, 4 title, 8 scanning, 16 subtitle, 32 progress text,
     * 64 icon tint, 128 new view model, 256 full invalidation. Every read and write is under
     * synchronized (this).
     */
    private long dirtyFlags;

    public ScanStatusBinding(DataBindingComponent component, View root) {
        // 9 slots, indices 0 to 8, including the id-mapped frame.
        this(component, root, ViewDataBinding.mapBindings(component, root, 9, sIncludes, sViewsWithIds));
    }

    private ScanStatusBinding(DataBindingComponent component, View root, Object[] bindings) {
        // 7 is the number of local observable fields. Slot 8 is the FrameLayout found through
        // sViewsWithIds.
        super(component, root, 7, (Button) bindings[4], (FrameLayout) bindings[8], (RotatingBackgroundImageView) bindings[1], (TextView) bindings[3], (TextView) bindings[2], (Button) bindings[5]);
        // Replaced with 256 by invalidateAll at the end of the constructor.
        dirtyFlags = -1L;
        topLayout = (LinearLayout) bindings[0];
        topLayout.setTag(null);
        bottomLayout = (LinearLayout) bindings[6];
        bottomLayout.setTag(null);
        countLabel = (TextView) bindings[7];
        countLabel.setTag(null);
        scanButton.setTag(null);
        backgroundImage.setTag(null);
        scanSubtitle.setTag(null);
        scanTitle.setTag(null);
        stopScanButton.setTag(null);
        setRootTag(root);
        // Built before invalidateAll requests the first pass, which is the pass that attaches
        // them.
        this.firstClickListener = new ClickForwarder(this, 1);
        this.secondClickListener = new ClickForwarder(this, 2);
        invalidateAll();
    }

    /**
     * Every onChange handler works this way. Only field id 0, a change to the observable's whole
     * value, sets its bit and returns true so the base class schedules a rebind; other ids return
     * false.
     */
    private boolean onChangeIconTint(ObservableInt observableInt, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 64;
        }
        return true;
    }

    private boolean onChangeScanCountLabel(ObservableField<CharSequence> observableField, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 32;
        }
        return true;
    }

    private boolean onChangeScanIconId(ObservableInt observableInt, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeScanning(ObservableBoolean observableBoolean, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeSubtitle(ObservableField<String> observableField, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeSubtitleMaxLines(ObservableInt observableInt, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeTitle(ObservableField<String> observableField, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 4;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Earlier pending bits are overwritten. 256 lies inside every mask in executeBindings,
            // so it covers them, and it is the only bit that reattaches the click listeners.
            dirtyFlags = 256;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        // Case n must match the observable passed to updateRegistration(n, ...) in
        // executeBindings. Ids 2, 4 and 5 are ObservableField, 3 is ObservableBoolean and the rest
        // are ObservableInt.
        switch (i) {
            case 0:
                return onChangeScanIconId((ObservableInt) obj, i2);
            case 1:
                return onChangeSubtitleMaxLines((ObservableInt) obj, i2);
            case 2:
                return onChangeTitle((ObservableField) obj, i2);
            case 3:
                return onChangeScanning((ObservableBoolean) obj, i2);
            case 4:
                return onChangeSubtitle((ObservableField) obj, i2);
            case 5:
                return onChangeScanCountLabel((ObservableField) obj, i2);
            case 6:
                return onChangeIconTint((ObservableInt) obj, i2);
            default:
                return false;
        }
    }

    @Override
    public void setViewModel(MalwareViewModel malwareViewModel) {
        // Bit 128 is in every field mask, so the next pass re-reads all seven observables and
        // moves the listeners to the new model's fields, or drops them when the model is null.
        this.viewModel = malwareViewModel;
        synchronized (this) {
            this.dirtyFlags |= 128;
        }
        // 9 is the variable id that setVariable accepts.
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public final void onSourceClick(int sourceId, View view) {
        boolean hasViewModel = true;
        MalwareViewModel malwareViewModel;
        switch (sourceId) {
            case 1:
                malwareViewModel = this.viewModel;
                if (malwareViewModel == null) {
                    hasViewModel = false;
                }
                if (hasViewModel) {
                    malwareViewModel.onScanButtonClicked();
                    return;
                }
                return;
            case 2:
                malwareViewModel = this.viewModel;
                if (malwareViewModel == null) {
                    hasViewModel = false;
                }
                if (hasViewModel) {
                    malwareViewModel.onScanButtonClicked();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Snapshot and clear under the lock so changes made during this pass set bits for the
            // next one.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MalwareViewModel malwareViewModel = this.viewModel;
        int iconRes;
        int subtitleMaxLines;
        int stopScanVisibility;
        int scanButtonVisibility;
        String subtitleText;
        CharSequence scanProgressText;
        int iconTint;
        String titleText;
        int bottomLayoutVisibility;
        // 0x1ff covers bits 1 to 256. Each block tests its own bit plus 128 and 256, for example
        // 0x184 for the title. With flags == 4 only the title is re-read, and the defaults left in
        // the other locals are not written, because each view write below uses the same mask.
        if ((0x1ffL & flags) != 0L) {
            if ((flags & 0x181L) != 0L) {
                ObservableInt iconResField;
                if (malwareViewModel != null) {
                    iconResField = malwareViewModel.getIconRes();
                } else {
                    iconResField = null;
                }
                // Moves this binding's listener for local id 0 to the current observable, or
                // removes it when the observable is null, so later changes reach onFieldChange
                // case 0.
                updateRegistration(0, iconResField);
                if (iconResField != null) {
                    iconRes = iconResField.get();
                } else {
                    iconRes = 0;
                }
            } else {
                iconRes = 0;
            }
            if ((flags & 0x182L) != 0L) {
                ObservableInt maxLinesField;
                if (malwareViewModel != null) {
                    maxLinesField = malwareViewModel.getSubtitleMaxLines();
                } else {
                    maxLinesField = null;
                }
                updateRegistration(1, maxLinesField);
                if (maxLinesField != null) {
                    subtitleMaxLines = maxLinesField.get();
                } else {
                    subtitleMaxLines = 0;
                }
            } else {
                subtitleMaxLines = 0;
            }
            if ((flags & 0x184L) != 0L) {
                ObservableField<String> titleField;
                if (malwareViewModel != null) {
                    titleField = malwareViewModel.getTitleText2();
                } else {
                    titleField = null;
                }
                updateRegistration(2, titleField);
                if (titleField != null) {
                    titleText = titleField.get();
                } else {
                    titleText = null;
                }
            } else {
                titleText = null;
            }
            // The scanning flag drives three visibilities at once, using the View constants 0
            // visible, 4 invisible and 8 gone.
            long scanningFlags = flags & 0x188L;
            if (scanningFlags != 0L) {
                ObservableBoolean scanningField;
                if (malwareViewModel != null) {
                    scanningField = malwareViewModel.getScanning();
                } else {
                    scanningField = null;
                }
                updateRegistration(3, scanningField);
                boolean scanning;
                if (scanningField != null) {
                    scanning = scanningField.get();
                } else {
                    // A missing model or observable counts as not scanning, so the scan button
                    // shows and the stop button is gone.
                    scanning = false;
                }
                if (scanningFlags != 0L) {
                    long visibilityFlags;
                    long extraFlag;
                    if (scanning) {
                        visibilityFlags = flags | 0x400L | 0x1000L;
                        extraFlag = 16384L;
                    } else {
                        visibilityFlags = flags | 0x200L | 0x800L;
                        extraFlag = 8192L;
                    }
                    flags = visibilityFlags | extraFlag;
                }
                // Scanning true gives stop button 0, bottom layout 0 and scan button 4. Scanning
                // false gives stop button 8, bottom layout 4 and scan button 0. When hidden, the
                // bottom layout keeps its space and the stop button does not.
                stopScanVisibility = scanning ? 0 : 8;
                if (scanning) {
                    bottomLayoutVisibility = 0;
                } else {
                    bottomLayoutVisibility = 4;
                }
                scanButtonVisibility = scanning ? 4 : 0;
            } else {
                scanButtonVisibility = 0;
                stopScanVisibility = 0;
                bottomLayoutVisibility = 0;
            }
            if ((flags & 0x190L) != 0L) {
                ObservableField<String> subtitleField;
                if (malwareViewModel != null) {
                    subtitleField = malwareViewModel.getSubtitleText2();
                } else {
                    subtitleField = null;
                }
                updateRegistration(4, subtitleField);
                if (subtitleField != null) {
                    subtitleText = subtitleField.get();
                } else {
                    subtitleText = null;
                }
            } else {
                subtitleText = null;
            }
            if ((flags & 0x1a0L) != 0L) {
                ObservableField<CharSequence> progressField;
                if (malwareViewModel != null) {
                    progressField = malwareViewModel.getScanProgressText();
                } else {
                    progressField = null;
                }
                updateRegistration(5, progressField);
                if (progressField != null) {
                    scanProgressText = progressField.get();
                } else {
                    scanProgressText = null;
                }
            } else {
                scanProgressText = null;
            }
            if ((flags & 0x1c0L) != 0L) {
                ObservableInt iconTintField;
                if (malwareViewModel != null) {
                    // The tint observable is read directly from the field mIconTint, not through a
                    // getter, and registered under local id 6.
                    iconTintField = malwareViewModel.mIconTint;
                } else {
                    iconTintField = null;
                }
                updateRegistration(6, iconTintField);
                if (iconTintField != null) {
                    iconTint = iconTintField.get();
                } else {
                    iconTint = 0;
                }
            } else {
                iconTint = 0;
            }
        } else {
            subtitleText = null;
            scanProgressText = null;
            titleText = null;
            iconTint = 0;
            iconRes = 0;
            subtitleMaxLines = 0;
            bottomLayoutVisibility = 0;
            scanButtonVisibility = 0;
            stopScanVisibility = 0;
        }
        // All three visibilities are written together whenever the scanning flag, the model or a
        // full invalidation is dirty.
        if ((flags & 0x188L) != 0L) {
            this.bottomLayout.setVisibility(bottomLayoutVisibility);
            this.scanButton.setVisibility(scanButtonVisibility);
            this.stopScanButton.setVisibility(stopScanVisibility);
        }
        if ((flags & 0x1a0L) != 0L) {
            TextViewBindingAdapter.setText(this.countLabel, scanProgressText);
        }
        // Only invalidateAll sets 0x100, so the listeners are attached on the first pass and after
        // each full invalidation, not on a model change.
        if ((flags & 0x100L) != 0L) {
            this.scanButton.setOnClickListener(this.firstClickListener);
            this.stopScanButton.setOnClickListener(this.secondClickListener);
        }
        // backgroundImage takes two writes: iconRes through ViewColors.setImageTint, then iconTint
        // through BindingAdapters.setLottieTint, in that order when both are dirty.
        if ((flags & 0x181L) != 0L) {
            ViewColors.setImageTint(this.backgroundImage, iconRes);
        }
        if ((flags & 0x1c0L) != 0L) {
            BindingAdapters.setLottieTint(this.backgroundImage, iconTint);
        }
        // Max lines is applied before the subtitle text when both are dirty.
        if ((flags & 0x182L) != 0L) {
            this.scanSubtitle.setMaxLines(subtitleMaxLines);
        }
        if ((flags & 0x190L) != 0L) {
            TextViewBindingAdapter.setText(this.scanSubtitle, subtitleText);
        }
        if ((flags & 0x184L) != 0L) {
            TextViewBindingAdapter.setText(this.scanTitle, titleText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Any id but 9 is refused. For id 9 the cast throws ClassCastException when the value is
        // not a MalwareViewModel.
        if (9 != i) {
            return false;
        }
        setViewModel((MalwareViewModel) obj);
        return true;
    }
}
