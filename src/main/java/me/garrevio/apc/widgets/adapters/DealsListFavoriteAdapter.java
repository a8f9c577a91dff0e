/*
 * Shows Deal items in a favorites list. getItemViewType picks 1 to 4 from isVisible, isFavorite
 * and position. onCreateViewHolder turns 1 and 3 into view_list_deal rows and 2 and 4 into
 * zero-height Views, with margins from list_margin. onBindViewHolder fills a row with name, logo,
 * discount and favorite state.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.holders.DealViewHolder;
import me.garrevio.apc.widgets.view.Deal;

/**
 * Only visible favorite deals become rows. The rest become spacers. The list is kept by reference,
 * so changes to it need a notify call.
 */
public class DealsListFavoriteAdapter extends RecyclerView.Adapter<DealViewHolder> {

    /**
     * Reads the margin dimension and is the Context handed to spacer Views and holders.
     */
    private MainActivity activity;
    private List<Deal> deals;

    public DealsListFavoriteAdapter(MainActivity activity, List<Deal> deals) {
        this.activity = activity;
        this.deals = deals;
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // For a 6px list_margin, rows get 12px on the left and right and 6px below, and type 1
        // also gets 6px above.
        int listMargin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);
        switch (viewType) {
            // Type 1 is a visible favorite at position 0. Having a top margin as well as a bottom
            // one keeps it off the list's top edge.
            case 1: // margin + favorite
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_deal, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(listMargin * 2, listMargin, listMargin * 2, listMargin);
                return new DealViewHolder(v, activity, true);
            // Type 2 is a zero-height item at position 0. Its top margin keeps the top gap when
            // the first deal is hidden or not a favorite.
            case 2: // no margin + spacing + not favorite
                v = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, listMargin, 0, 0);

                v.setLayoutParams(params);
                return new DealViewHolder(v, activity, false);
            // Type 3 rows have no top margin, so consecutive rows sit one listMargin apart.
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_deal, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(listMargin * 2, 0, listMargin * 2, listMargin);
                return new DealViewHolder(v, activity, true);
            // Type 4 takes no height or margin, so it removes an item from view while keeping its
            // index.
            case 4:
                v = new View(activity);
                v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new DealViewHolder(v, activity, false);
        }

        // Unreachable through getItemViewType, which never returns anything but 1 to 4.
        return new DealViewHolder(LayoutInflater.from(parent.getContext()).inflate(0, parent, false), activity, false);
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, int position) {
        // The only check is isVisible. A visible deal is bound even when it is not a favorite.
        Deal item = deals.get(position);

        if(!item.isVisible()) {
            return;
        }

        holder.setDeal(item);
        holder.setName(item.getName());
        holder.setLogo(item.getLogo());
        holder.setDiscount(item.getDiscount());
        holder.setFavorite(item.isFavorite());
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    /**
     * The type comes only from isVisible, isFavorite and position; getType is not read. Position 0
     * always gets a type with a top margin.
     */
    @Override
    public int getItemViewType(int position) {
        Deal item = deals.get(position);
        // Hidden deals are handled first, so isFavorite is never consulted for them.
        if(!item.isVisible()) return position == 0 ? 2 : 4;

        if (position == 0) {
            if (item.isFavorite()) {
                return 1;
            } else {
                return 2;
            }
        }

        if (item.isFavorite()) {
            return 3;
        } else {
            return 4;
        }
    }
}
