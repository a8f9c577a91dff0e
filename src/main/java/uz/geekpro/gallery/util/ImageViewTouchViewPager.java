package uz.geekpro.gallery.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A ViewPager of zoomable photos: a zoomed ImageViewTouch keeps the drag while it can still
 * scroll that way, and only at its edge does the pager turn the page. Page changes are reported
 * to the OnPageSelectedListener.
 */
public class ImageViewTouchViewPager extends ViewPager {

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    private OnPageSelectedListener onPageSelectedListener;

    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (onPageSelectedListener != null) {
                    onPageSelectedListener.onPageSelected(position);
                }
            }
        });
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        onPageSelectedListener = listener;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            return ((ImageViewTouch) v).canScroll(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
