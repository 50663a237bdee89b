/*
 * Holds one banner's display data as observable values for data binding. Four resource ids given
 * at construction seed the icon, text, background and right-image fields, while count, subtitle,
 * state and the click listener start empty or zero and are set later by callers. Visibility is
 * derived from count and notifies observers whenever count changes. Equality, hashing and the
 * string form use only the four constructor ids, so two models with different counts or listeners
 * still compare equal.
 */
package banner.model;

import android.view.View;

import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

public final class BannerModel {
    
    /**
     * The four plain ids are kept apart from their observable copies, so equals and hashCode stay
     * fixed even after a caller sets a new value on icon, text, background or
     * rightBackgroundImage.
     */
    private final int iconId;
    
    private final int textId;
    
    private final int backgroundId;
    
    private final int rightBackgroundImageId;
    
    private final ObservableInt icon;
    
    private final ObservableInt text;
    
    private final ObservableInt background;
    
    private final ObservableInt rightBackgroundImage;
    
    private final ObservableInt count;
    
    private final ObservableInt subtitle;
    
    private final ObservableInt visibility;
    
    private final ObservableInt state;
    
    private final ObservableField<View.OnClickListener> clickListeners;
    
    public BannerModel(int iconId, int textId, int backgroundId, int rightBackgroundImageId) {
        this.iconId = iconId;
        
        this.textId = textId;
        
        this.backgroundId = backgroundId;
        
        this.rightBackgroundImageId = rightBackgroundImageId;
        
        this.icon = new ObservableInt(iconId);
        
        this.text = new ObservableInt(textId);
        
        this.background = new ObservableInt(backgroundId);
        
        this.rightBackgroundImage = new ObservableInt(rightBackgroundImageId);
        
        this.count = new ObservableInt();
        
        this.subtitle = new ObservableInt();
        
        // hidden (GONE) while the count is zero
        this.visibility = new ObservableInt(new Observable[] {this.count}) {
            @Override
            public int get() {
                // Passing count as a dependency makes this field notify whenever count changes,
                // and the value is recomputed on each get: a count of 3 gives 0, and a count of 0
                // gives 8.
                return getCount().get() == 0 ? 8 : 0;
            }
        };
        
        this.state = new ObservableInt(0);
        
        this.clickListeners = new ObservableField<View.OnClickListener>();
    }
    
    public final ObservableInt getBackground() { return this.background; }
    
    public final ObservableField<View.OnClickListener> getClickListeners() { return this.clickListeners; }
    
    public final ObservableInt getIcon() { return this.icon; }
    
    public final ObservableInt getRightBackgroundImage() { return this.rightBackgroundImage; }
    
    public final ObservableInt getCount() { return this.count; }
    
    public final ObservableInt getSubtitle() { return this.subtitle; }
    
    public final ObservableInt getVisibility() { return this.visibility; }
    
    public final ObservableInt getText() { return this.text; }
    
    public final ObservableInt getState() { return this.state; }
    
    @Override
    public boolean equals(Object other) { if(this == other) return true;
        
        
        if(!(other instanceof BannerModel))
            return false;
        
        
        BannerModel that = (BannerModel) other;
        
        return ((((this.iconId == that.iconId) && (this.textId == that.textId)) && (this.backgroundId == that.backgroundId)) && (this.rightBackgroundImageId == that.rightBackgroundImageId));
    }
    
    /**
     * Each Integer hash equals its int, so this is a base-31 fold of the four ids; ids 1, 2, 3, 4
     * give ((1*31+2)*31+3)*31+4 = 31810.
     */
    @Override
    public int hashCode() { return ((((Integer.valueOf(this.iconId).hashCode()) * 31 + Integer.valueOf(this.textId).hashCode()) * 31 + Integer.valueOf(this.backgroundId).hashCode()) * 31 + Integer.valueOf(this.rightBackgroundImageId).hashCode()); }
    
    @Override
    public String toString() { return "Banner(iconId=" + this.iconId + ", textId=" + this.textId + ", backgroundId=" + this.backgroundId + ", rightBackgroundImageId=" + this.rightBackgroundImageId + ")"; }
    
}
