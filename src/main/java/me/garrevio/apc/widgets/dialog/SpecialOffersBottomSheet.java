/*
 * Lists a special-offer category's filters in a bottom sheet as titled blocks of tags that the
 * user can switch on and off. show saves the category for setupDialog, which inflates the sheet,
 * sets its peek height and callback, and adds one block per Filter via addFilter. getTagView makes
 * each tag a clickable TextView whose handler updates the Tag, restyles the view, and calls
 * setFilter on the category. A drag that hides the sheet dismisses the fragment.
 */
package me.garrevio.apc.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wefika.flowlayout.FlowLayout;

import me.garrevio.apc.R;
import me.garrevio.apc.util.categories.SpecialOfferCategory;
import me.garrevio.apc.widgets.view.Filter;
import me.garrevio.apc.widgets.view.Tag;

public class SpecialOffersBottomSheet extends BottomSheetDialogFragment {
    private SpecialOfferCategory category;

    /**
     * The fragment tag is the category name, so passing null throws immediately. Storing the
     * category after super.show is enough, because the commit is asynchronous and setupDialog
     * comes later.
     */
    public void show(FragmentManager manager, SpecialOfferCategory category) {
        super.show(manager, category.getName());
        this.category = category;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // A sheet that the system recreates has no category, so it closes.
        if (category == null) {
            dismiss();
            return;
        }
        View contentView = View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        dialog.setContentView(contentView);

        // The sheet container is the inflated view's parent. Casting its params to
        // CoordinatorLayout params assumes the dialog places it in a CoordinatorLayout, which
        // supplies the behavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if(behavior != null && behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior sheetBehavior = (BottomSheetBehavior) behavior;
            // Through this callback a sheet dragged to hidden also closes the fragment.
            sheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
            // The first, collapsed height is a dimension resource in pixels.
            sheetBehavior.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.bottom_sheet_height));
        }

        LinearLayout linearLayout = (LinearLayout)contentView.findViewById(R.id.main);

        // Filters are rendered in list order; an empty list yields no blocks.
        for (Filter filter : category.getFilters()) {
            addFilter(filter, linearLayout);
        }
    }

    /**
     * Initialized with the instance, before setupDialog registers it. Slide events are unused;
     * only reaching STATE_HIDDEN acts.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Appends a view_filter block, titled with the filter name, whose FlowLayout wraps the tag
     * views across rows.
     */
    private void addFilter(Filter filter, LinearLayout linearLayout) {
        Context context = getContext();

        // No parent is given, so XML root layout_ attributes are ignored and the LinearLayout's
        // default params apply on addView.
        View view = View.inflate(context,R.layout.view_filter, null);

        linearLayout.addView(view);

        TextView title = (TextView) view.findViewById(R.id.title);
        FlowLayout layout = (FlowLayout) view.findViewById(R.id.layout);

        title.setText(filter.getName());

        for (Tag tag : filter.getTags()) {
            layout.addView(getTagView(context, tag));
        }
    }

    /**
     * Makes one tag view entirely in code; its text is 13sp here, and padding and margins come
     * from shared dimensions.
     */
    private TextView getTagView(Context context, final Tag tag) {
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tagView = new TextView(context);
        tagView.setText(tag.getName());
        // The Tag's saved selection sets the starting look, so a selected tag is highlighted from
        // the first frame.
        setViewSelected(tagView, tag.isSelected());
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tagView.setBackgroundResource(R.drawable.ic_filter_light);
        tagView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        tagView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.tag_view_padding_left),
                getResources().getDimensionPixelSize(R.dimen.tag_view_padding_top),
                getResources().getDimensionPixelSize(R.dimen.tag_view_padding_right),
                getResources().getDimensionPixelSize(R.dimen.tag_view_padding_bottom)
        );

        // Only the top and right margins are non-zero: the right margin gaps neighbouring tags and
        // the top margin gaps wrapped lines.
        params.setMargins(0,
                getResources().getDimensionPixelSize(R.dimen.tag_view_margin_top),
                getResources().getDimensionPixelSize(R.dimen.tag_view_margin_right),
                0
        );

        tagView.setLayoutParams(params);

        // The branch follows the view's selected flag, which setViewSelected keeps equal to the
        // Tag's. A tap on a selected tag clears both and restores the grey text.
        tagView.setOnClickListener(view -> {
            if(view.isSelected()) {
                tag.setSelected(false);
                setViewSelected((TextView) view, false);
            } else {
                tag.setSelected(true);
                setViewSelected((TextView) view, true);
            }
            // Notifies the category after each toggle, with the Tag already changed.
            category.setFilter();
        });

        return tagView;
    }

    /**
     * Applies selection to the view state and text colour together: white when selected, rgb(77,
     * 86, 98) when not.
     */
    private void setViewSelected(TextView tagView, boolean isSelected) {
        tagView.setSelected(isSelected);
        if(isSelected) {
            tagView.setTextColor(Color.rgb(255, 255, 255));
        } else {
            tagView.setTextColor(Color.rgb(77, 86, 98));
        }
    }
}
