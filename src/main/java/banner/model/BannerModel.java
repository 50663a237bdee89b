package banner.model;

import android.view.View;

import androidx.databinding.g_2;
import androidx.databinding.j_2;
import androidx.databinding.l_2;

public final class BannerModel {
    
    /**
     * These ids are kept apart from the observables below and never change, so equality stays
     * stable.
     */
    private final int iconId;
    
    private final int textId;
    
    private final int backgroundId;
    
    private final int rightBackgroundImageId;
    
    private final l_2 icon;
    
    private final l_2 text;
    
    private final l_2 background;
    
    private final l_2 rightBackgroundImage;
    
    private final l_2 count;
    
    private final l_2 subtitle;
    
    private final l_2 visibility;
    
    private final l_2 state;
    
    private final j_2<View.OnClickListener> clickListeners;
    
    public BannerModel(int iconId, int textId, int backgroundId, int rightBackgroundImageId) {
        this.iconId = iconId;
        
        this.textId = textId;
        
        this.backgroundId = backgroundId;
        
        this.rightBackgroundImageId = rightBackgroundImageId;
        
        this.icon = new l_2(iconId);
        
        this.text = new l_2(textId);
        
        this.background = new l_2(backgroundId);
        
        this.rightBackgroundImage = new l_2(rightBackgroundImageId);
        
        this.count = new l_2();
        
        this.subtitle = new l_2();
        
        // hidden (GONE) while the count is zero
        this.visibility = new l_2(new g_2[] {this.count}) {
            @Override
            public int f() {
                return getCount().f() == 0 ? 8 : 0;
            }
        };
        
        this.state = new l_2(0);
        
        this.clickListeners = new j_2<View.OnClickListener>();
    }
    
    public final l_2 getBackground() { return this.background; }
    
    public final j_2<View.OnClickListener> getClickListeners() { return this.clickListeners; }
    
    public final l_2 getIcon() { return this.icon; }
    
    public final l_2 getRightBackgroundImage() { return this.rightBackgroundImage; }
    
    public final l_2 getCount() { return this.count; }
    
    public final l_2 getSubtitle() { return this.subtitle; }
    
    public final l_2 getVisibility() { return this.visibility; }
    
    public final l_2 getText() { return this.text; }
    
    public final l_2 getState() { return this.state; }
    
    @Override
    public boolean equals(Object other) { if(this == other) return true;
        
        
        if(!(other instanceof BannerModel))
            return false;
        
        
        BannerModel that = (BannerModel) other;
        
        // Only the four ids passed to the constructor count. Count, subtitle, state and listeners
        // are ignored, so banners with different counts are equal.
        return ((((this.iconId == that.iconId) && (this.textId == that.textId)) && (this.backgroundId == that.backgroundId)) && (this.rightBackgroundImageId == that.rightBackgroundImageId));
    }
    
    /**
     * Matches equals. Integer hash codes are the values themselves, so ids 1,2,3,4 give
     * ((1*31+2)*31+3)*31+4 = 31810.
     */
    @Override
    public int hashCode() { return ((((Integer.valueOf(this.iconId).hashCode()) * 31 + Integer.valueOf(this.textId).hashCode()) * 31 + Integer.valueOf(this.backgroundId).hashCode()) * 31 + Integer.valueOf(this.rightBackgroundImageId).hashCode()); }
    
    /**
     * Lists only the four ids, like equals.
     */
    @Override
    public String toString() { return "Banner(iconId=" + this.iconId + ", textId=" + this.textId + ", backgroundId=" + this.backgroundId + ", rightBackgroundImageId=" + this.rightBackgroundImageId + ")"; }
    
}
