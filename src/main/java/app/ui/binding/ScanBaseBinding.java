/*
 * Declares the common base for data bindings of the scan screen. It holds six views (two buttons,
 * the frame around the scan button, a rotating icon, and a title and subtitle text) plus a
 * MalwareViewModel reference. A subclass passes its inflated views and its number of observed
 * fields up through the constructor and implements setViewModel. The protected viewModel field is
 * there for the subclass to store and read the model.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.malware2.MalwareViewModel;
import com.lantavia.android.common.scanner.ui.RotatingBackgroundImageView;

public abstract class ScanBaseBinding extends ViewDataBinding {

    
    public final Button scanButton;
    public final FrameLayout scanButtonFrame;
    public final RotatingBackgroundImageView scanIcon;
    public final TextView scanSubtitle;
    public final TextView scanTitle;
    public final Button stopScanButton;
    protected MalwareViewModel viewModel;
    
    /**
     * localFieldCount is handed to ViewDataBinding as the number of observable slots the subclass
     * registers. The view references are stored as given and are not checked for null here.
     */
    protected ScanBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                                                              Button scanButton,
                                                                              FrameLayout scanButtonFrame,
                                                                              RotatingBackgroundImageView scanIcon,
                                                                              TextView scanSubtitle,
                                                                              TextView scanTitle,
                                                                              Button stopScanButton
                                  
    ) {
        super(bindingComponent, root, localFieldCount);
        this.scanButton = scanButton;
        this.scanButtonFrame = scanButtonFrame;
        this.scanIcon = scanIcon;
        this.scanSubtitle = scanSubtitle;
        this.scanTitle = scanTitle;
        this.stopScanButton = stopScanButton;
        
    }
    public abstract void setViewModel(MalwareViewModel viewmodel);

}
