package animation2;

import android.widget.ImageView;
import android.widget.TextView;

import common.Preconditions;

/**
 * Static helpers that null-check a view before handing it and a color resource to AnimationLoader.
 */
public final class ViewColors {

    /**
     * This method sets the image tint for the passed ImageView
     *
     * @param imageView    The view which need to be tinted
     * @param colorResource The color resource that will be applied as tint
     */
    public static void setImageTint(ImageView imageView, int colorResource) {
        Preconditions.checkNotNull(imageView);
        AnimationLoader.loadImage(imageView, colorResource);
    }

    /**
     * This method sets the text tint for the passed TextView
     *
     * @param textView      The view which need to be tinted
     * @param colorResource The color resource that will be applied as tint
     */
    public static void setTextTint(TextView textView, int colorResource) {
        Preconditions.checkNotNull(textView);
        AnimationLoader.loadTextIcon(textView, colorResource);
    }

}
