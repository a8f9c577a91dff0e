/*
 * Builds the favorites card list from Deal items. getItemViewType picks 1 to 4 from visibility,
 * favorite state and position. onCreateViewHolder turns 1 and 3 into view_card_deal cards and 2
 * and 4 into zero-height Views, spacing them with card_margin. onBindViewHolder copies name,
 * featured flag, logo, address, discount, photo and favorite state into each visible item's
 * holder.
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
 * Only visible favorite deals become cards. Others become zero-size spacers. The list is kept by
 * reference, so changes to it need a notify call.
 */
public class DealsCardFavoriteAdapter extends RecyclerView.Adapter<DealViewHolder> {

    /**
     * Reads the card_margin dimension and is the Context for spacers and holders.
     */
    private MainActivity activity;
    private List<Deal> deals;

    public DealsCardFavoriteAdapter(MainActivity activity, List<Deal> deals) {
        this.activity = activity;
        this.deals = deals;
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // For a 12px card_margin, type 1 gets 12px on all sides and type 3 gets 12px on all sides
        // but the top.
        int cardMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);
        switch (viewType) {
            // Type 1 is the first card and the only card with a top margin.
            case 1: // margin + favorite
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_deal, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                return new DealViewHolder(v, activity, true);
            // Spacer at position 0. It has no height, but its top margin keeps the top gap when
            // the first deal is hidden or not a favorite.
            case 2: // no margin + spacing + not favorite
                v = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, cardMargin, 0, 0);

                v.setLayoutParams(params);
                return new DealViewHolder(v, activity, false);
            // Later cards get no top margin, so the gap above each one comes from the previous
            // card's bottom margin.
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_deal, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(cardMargin, 0, cardMargin, cardMargin);
                return new DealViewHolder(v, activity, true);
            // Zero-size spacer, so hidden and non-favorite deals take no room but keep their
            // index.
            case 4:
                v = new View(activity);
                v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new DealViewHolder(v, activity, false);
        }

        // Not reached through getItemViewType, which returns only values 1 to 4.
        return new DealViewHolder(LayoutInflater.from(parent.getContext()).inflate(0, parent, false), activity, false);
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, int position) {
        // Only isVisible is checked, so visible deals are bound whether or not they are favorites.
        Deal item = deals.get(position);

        if(!item.isVisible()) {
            return;
        }

        holder.setDeal(item);
        holder.setName(item.getName());
        holder.setFeatured(item.getFeatured());
        holder.setLogo(item.getLogo());
        holder.setAddress(item.getAddress());
        holder.setDiscount(item.getDiscount());
        holder.setPhoto(item.getPhoto());
        holder.setFavorite(item.isFavorite());
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    /**
     * Row or spacer depends only on isVisible and isFavorite; getType is ignored. Position 0 always
     * gets a type with a top margin.
     */
    @Override
    public int getItemViewType(int position) {
        Deal item = deals.get(position);
        // Visibility is decided before isFavorite is read, so a hidden favorite deal becomes
        // spacer 2 at the top or 4 elsewhere.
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
