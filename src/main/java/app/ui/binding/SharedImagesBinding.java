package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import app.upsell2.CardActions;
import app.upsell2.CardTextProvider;

/**
 * Base of the upsell header layout's binding: its two images (imgShared is the transition's shared
 * image) and the card's texts (model) and actions (presenter).
 */
public abstract class SharedImagesBinding extends ViewDataBinding {
    public final ImageView imageView2;
    public final ImageView imgShared;
    protected CardTextProvider model;
    protected CardActions presenter;

    protected SharedImagesBinding(Object bindingComponent, View root, int localFieldCount,
                                  ImageView imageView2, ImageView imgShared) {
        super(bindingComponent, root, localFieldCount);
        this.imageView2 = imageView2;
        this.imgShared = imgShared;
    }
}
