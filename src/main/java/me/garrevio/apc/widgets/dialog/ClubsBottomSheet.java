/*
 * Shows a club category's filters in a bottom sheet as titled groups of tappable tags, and reports
 * each tag toggle back to the category. show stores the category that setupDialog later reads.
 * setupDialog builds one section per Filter through addFilter, which builds one view per Tag
 * through getTagView. Each tag's click handler flips the shared Tag object, restyles the view via
 * setViewSelected, then calls setFilter on the category. The sheet's behavior callback dismisses
 * the fragment once the sheet is dragged fully hidden.
 */
package me.garrevio.apc.widgets.dialog;

import android.annotation.SuppressLint;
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
import me.garrevio.apc.util.categories.ClubCategory;
import me.garrevio.apc.widgets.view.Filter;
import me.garrevio.apc.widgets.view.Tag;

public class ClubsBottomSheet extends BottomSheetDialogFragment {
    private ClubCategory category;

    /**
     * The category name becomes the fragment tag, so a null category throws at getName before
     * anything is shown. Assigning the field after super.show still works because show commits its
     * transaction asynchronously, so setupDialog runs later.
     */
    public void show(FragmentManager manager, ClubCategory category) {
        super.show(manager, category.getName());
        this.category = category;
    }

    @SuppressLint("RestrictedApi")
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

        // The inflated view's parent is the sheet container from the dialog's own layout. The cast
        // assumes that container sits in a CoordinatorLayout, whose layout params carry the
        // BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if(behavior != null && behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior sheetBehavior = (BottomSheetBehavior) behavior;
            // Dragging the sheet to hidden ends the fragment through this callback.
            sheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
            // Peek height is the collapsed height shown first, read as pixels from a dimension
            // resource so it follows screen density.
            sheetBehavior.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.bottom_sheet_height));
        }

        LinearLayout linearLayout = (LinearLayout)contentView.findViewById(R.id.main);

        // Sections appear in the order getFilters returns them; an empty list leaves only the
        // inflated layout.
        for (Filter filter : category.getFilters()) {
            addFilter(filter, linearLayout);
        }
    }

    /**
     * Created when the instance is, so it already exists when setupDialog hands it to the
     * behavior. onSlide stays empty because only the final state matters.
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
     * Adds one section: the view_filter layout with the filter name as title and its tags wrapped
     * in a FlowLayout.
     */
    private void addFilter(Filter filter, LinearLayout linearLayout) {
        Context context = getContext();

        // Inflated without a parent, so the root's XML layout_ attributes are dropped and addView
        // applies the LinearLayout's default params.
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
     * Builds a styled tag chip in code and wires its toggle. The context is the one addFilter
     * fetched once per filter.
     */
    private TextView getTagView(Context context, final Tag tag) {
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tagView = new TextView(context);
        tagView.setText(tag.getName());
        // Initial selected state and text colour come from the Tag, so tags that are already
        // selected open highlighted.
        setViewSelected(tagView, tag.isSelected());
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tagView.setBackgroundResource(R.drawable.ic_filter_light);
        tagView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        tagView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.tag_view_padding_left),
                getResources().getDimensionPixelSize(R.dimen.tag_view_padding_top),
                getResources().getDimensionPixelSize(R.dimen.tag_view_padding_right),
                getResources().getDimensionPixelSize(R.dimen.tag_view_padding_bottom)
        );

        // Only top and right margins are set, which spaces tags apart within a row and rows apart
        // from each other; the first tag in a row sits flush left.
        params.setMargins(0,
                getResources().getDimensionPixelSize(R.dimen.tag_view_margin_top),
                getResources().getDimensionPixelSize(R.dimen.tag_view_margin_right),
                0
        );

        tagView.setLayoutParams(params);

        // The view's selected flag, kept in step with the Tag by setViewSelected, decides the
        // direction. For example, tapping an unselected tag marks the Tag selected and turns its
        // text white.
        tagView.setOnClickListener(view -> {
            if(view.isSelected()) {
                tag.setSelected(false);
                setViewSelected((TextView) view, false);
            } else {
                tag.setSelected(true);
                setViewSelected((TextView) view, true);
            }
            // Runs after every tap in either direction, once the Tag already holds its new state.
            category.setFilter();
        });

        return tagView;
    }

    /**
     * Sets the view's selected state, which state-aware backgrounds can react to, and the text
     * colour: white when selected, rgb(77, 86, 98) otherwise.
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
