/*
 * Moves a floating action button in step with an AppBarLayout inside a CoordinatorLayout. The
 * constructor reads the theme's action bar height once. Each time the app bar moves,
 * onDependentViewChanged turns the bar's Y position into a fraction of that height and shifts the
 * button by the same fraction of its height plus its bottom margin.
 */
package me.garrevio.apc.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ScrollingBehaviorFAB extends CoordinatorLayout.Behavior<FloatingActionButton> {
    private int toolbarHeight;

    public ScrollingBehaviorFAB(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedValue styledAttributes = new TypedValue();
        // When actionBarSize does not resolve, toolbarHeight keeps its default of 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, styledAttributes, true))
            toolbarHeight = TypedValue.complexToDimensionPixelSize(
                    styledAttributes.data, context.getResources().getDisplayMetrics());
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return (dependency instanceof AppBarLayout);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child,
                                          View dependency) {
        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int offset = lp.bottomMargin + child.getHeight();
            float currentApbBarYOffset = dependency.getY();
            // Example: with a bottomMargin of 16, a button height of 56, a toolbarHeight of 56 and
            // an app bar Y of -28, the fraction is -0.5. translationY is then -72 * -0.5 = 36,
            // which moves the button down as the bar moves up.
            float percentOfDownScrolled = currentApbBarYOffset / toolbarHeight;
            child.setTranslationY(-offset * percentOfDownScrolled);
        }

        // Returning true tells the CoordinatorLayout that the child's position changed.
        return true;
    }
}
