/*
 * Shows one collapsible section: a title row that toggles an animated body holding a list of
 * inflated child entries. setAsset must run before any tap, since onClick and both animations read
 * and write the expand state and body height on the Asset. setChildes fills the body, then waits
 * for the next layout pass to record the body's full pixel height on the Asset and hide it, so the
 * body starts collapsed. A tap flips the stored state, restyles the title through setExpand, and
 * animates the body height from near zero to the recorded height or back down.
 */
package me.garrevio.apc.widgets.holders;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.view.Asset;

public class AssetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView nameView;
    private View lineView;
    private View bodyView;
    private View titleLayout;
    private ImageView iconView;
    /**
     * Used to inflate child views and to read the display density for animation durations.
     */
    private Context context;
    /**
     * The expand state and measured height live on the Asset, not the holder, so a rebound holder
     * restores its title style through setAsset.
     */
    private Asset asset;

    public AssetViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        lineView = itemView.findViewById(R.id.line);
        bodyView = itemView.findViewById(R.id.body);
        titleLayout = itemView.findViewById(R.id.title_layout);
        nameView = (TextView) itemView.findViewById(R.id.name);
        iconView = (ImageView) itemView.findViewById(R.id.expand_icon);
        itemView.findViewById(R.id.name).setOnClickListener(this);
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
        // Only restyles the title; the body's visibility is left as it is.
        setExpand(asset.getExpand());
    }

    public void setName(String name) {
        // This local shadows the nameView field but finds the same view.
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        if (nameView == null) {
            return;
        }
        nameView.setText(name);
    }

    public void setChildes(List<Asset.Child> childes) {
        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.body);
        if (layout == null) {
            return;
        }
        // Clears earlier children so a recycled holder does not keep another asset's entries. A
        // null list throws in the loop.
        layout.removeAllViews();
        for (Asset.Child item : childes) {
            // Inflated without a parent, so the child root's layout params are ignored and
            // LinearLayout defaults apply.
            View view = LayoutInflater.from(context).inflate(R.layout.view_asset_child, null);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView descriptionView = (TextView) view.findViewById(R.id.description);
            nameView.setText(item.getName());
            // The description is parsed as HTML, so tags in it become formatted text.
            descriptionView.setText(Html.fromHtml(item.getDescription()));
            layout.addView(view);
        }
        // Height can only be read after layout, hence a layout listener rather than reading it
        // now.
        measureBodyHeight();
    }

    // Expand state: 1 = collapsed, 2 = expanded
    @Override
    public void onClick(View v) {
        // States other than the two constants are ignored, so the tap does nothing; an unset asset
        // throws here.
        switch (asset.getExpand()) {
            case Asset.TYPE_EXPAND_LESS:
                asset.setExpand(Asset.TYPE_EXPAND_MORE);
                setExpand(Asset.TYPE_EXPAND_MORE);
                expand();
                break;
            case Asset.TYPE_EXPAND_MORE:
                asset.setExpand(Asset.TYPE_EXPAND_LESS);
                setExpand(Asset.TYPE_EXPAND_LESS);
                collapse();
                break;
        }
    }

    private void measureBodyHeight() {
        bodyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Read while the body is still visible; expand and collapse both treat this value
                // as the full size.
                asset.setBodyHeight(bodyView.getHeight());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removed after the first pass so later layouts, such as those during
                    // animation, neither overwrite the stored height nor hide the body again.
                    bodyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    bodyView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Hidden only after measuring, since a GONE view reports height 0.
                bodyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Collapsed shows the expand-more icon, white background, dark text and the divider line;
     * expanded shows the expand-less icon, accent background, white text and hides the line. The
     * body is not touched.
     */
    private void setExpand(int status) {
        switch (status) {
            case Asset.TYPE_EXPAND_LESS:
                iconView.setImageResource(R.drawable.ic_expand_more);
                titleLayout.setBackgroundResource(android.R.color.white);
                nameView.setTextColor(Color.rgb(61, 60, 65));
                lineView.setVisibility(View.VISIBLE);
                break;
            case Asset.TYPE_EXPAND_MORE:
                iconView.setImageResource(R.drawable.ic_expand_less);
                titleLayout.setBackgroundResource(R.color.colorAccent);
                nameView.setTextColor(Color.rgb(255, 255, 255));
                lineView.setVisibility(View.GONE);
                break;
        }
    }

    private void expand() {
        bodyView.measure(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        // The body starts at 1 pixel tall so it opens from almost nothing once made visible.
        bodyView.getLayoutParams().height = 1;

        bodyView.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // On the last frame the height becomes MATCH_PARENT, so the final size comes from
                // layout rather than the recorded pixel value.
                if (interpolatedTime == 1) {
                    bodyView.getLayoutParams().height = RecyclerView.LayoutParams.MATCH_PARENT;
                    bodyView.setVisibility(View.GONE);
                    bodyView.setVisibility(View.VISIBLE);
                } else {
                    if (interpolatedTime == 0) {
                        iconView.setImageResource(R.drawable.ic_expand_less);
                    }
                    // Height grows linearly with progress: with a recorded height of 300 px at
                    // interpolatedTime 0.5 it is (int)(300 * 0.5) = 150.
                    bodyView.getLayoutParams().height = (int) (asset.getBodyHeight() * interpolatedTime);
                    bodyView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is the body height in dp taken as milliseconds: 300 px at density 2.0 gives 150
        // ms, so taller bodies open more slowly, and a zero height gives a zero duration.
        animation.setDuration((int) (asset.getBodyHeight() / context.getResources().getDisplayMetrics().density));
        bodyView.startAnimation(animation);
    }

    private void collapse() {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                if (interpolatedTime == 1) {
                    iconView.setImageResource(R.drawable.ic_expand_more);
                    // Only at the end is the body hidden and the icon switched; the layout height
                    // keeps its last shrunk value until the next expand resets it to 1.
                    bodyView.setVisibility(View.GONE);
                } else {
                    // Shrinks from the recorded height: at progress 0.25 of 300 px the height is
                    // 300 - 75 = 225.
                    bodyView.getLayoutParams().height = asset.getBodyHeight() - (int) (asset.getBodyHeight() * interpolatedTime);
                    bodyView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration((int) (asset.getBodyHeight() / context.getResources().getDisplayMetrics().density));
        bodyView.startAnimation(animation);
    }
}
