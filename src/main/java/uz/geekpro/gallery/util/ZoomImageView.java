/*
 * Pinch-zoom image view from the imagezoom library, with only the attribute-taking constructors,
 * so it is created by inflating a layout.
 */
package uz.geekpro.gallery.util;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ZoomImageView extends ImageViewTouch {
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
