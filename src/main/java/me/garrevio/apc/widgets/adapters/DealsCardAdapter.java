/*
 * Adapts a list of Deal items into view_card_deal cards or zero-height spacers for a RecyclerView.
 * getItemViewType maps each deal's getType to a MyAPC constant and uses a FIRST_ variant at
 * position 0. onCreateViewHolder inflates a card or builds a spacer with card_margin for that
 * constant. onBindViewHolder fills a card with the deal's name, featured flag, logo, address,
 * discount, photo and favorite state. Cards use one card_margin on each side rather than a doubled
 * side margin.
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
import me.garrevio.apc.widgets.view.MyAPC;

public class DealsCardAdapter extends RecyclerView.Adapter<DealViewHolder>{

    /**
     * Supplies the card_margin dimension and serves as the Context for spacer Views and holders.
     */
    private MainActivity activity;
    private List<Deal> deals;

    public DealsCardAdapter(MainActivity activity, List<Deal> deals) {
        this.activity = activity;
        this.deals = deals;
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // With a card_margin of 8px, the first card is inset 8px on all four sides and later cards
        // 8px left, right and bottom, so adjacent cards end up 8px apart.
        int cardMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);
        switch (viewType) {
            case MyAPC.FIRST_VISIBLE: // margin + favorite
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_deal, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                return new DealViewHolder(v, activity, true);
            case MyAPC.FIRST_INVISIBLE: // no margin + spacing + not favorite
                // A zero-height View keeps a hidden deal's adapter position without drawing it. At
                // position 0 its top margin supplies the gap that the first card would otherwise
                // give.
                v = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, cardMargin, 0, 0);

                v.setLayoutParams(params);
                return new DealViewHolder(v, activity, false);
            case MyAPC.VISIBLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_deal, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(cardMargin, 0, cardMargin, cardMargin);
                return new DealViewHolder(v, activity, true);
            case MyAPC.INVISIBLE:
                v = new View(activity);
                v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new DealViewHolder(v, activity, false);
        }

        // Only reached for a viewType that none of the four constant cases matches.
        return new DealViewHolder(LayoutInflater.from(parent.getContext()).inflate(0, parent, false), activity, false);
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, int position) {
        // Hidden deals return before the holder is touched. Only visible deals get all seven
        // fields set.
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

    @Override
    public int getItemViewType(int position) {
        // At position 0, VISIBLE becomes FIRST_VISIBLE, while INVISIBLE or any other value becomes
        // FIRST_INVISIBLE. Later positions return getType as is.
        Deal item = deals.get(position);

        if (position == 0) {
            switch(item.getType()) {
                case MyAPC.VISIBLE:
                    return MyAPC.FIRST_VISIBLE;
                case MyAPC.INVISIBLE:
                    return MyAPC.FIRST_INVISIBLE;
            }

            return MyAPC.FIRST_INVISIBLE;
        }

        return item.getType();
    }
}
