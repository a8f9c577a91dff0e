/*
 * Feeds special offers into a RecyclerView as cards, choosing a view type for each position from
 * the offer's getType() value and whether it sits at position 0. Visible types inflate the card
 * layout, and invisible types become zero-height spacers. The margins leave one card_margin above
 * the first card and between cards. onCreateViewHolder builds the view for a type, and
 * onBindViewHolder fills it only for offers whose isVisible() is true.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.holders.SpecialOfferViewHolder;
import me.garrevio.apc.widgets.view.MyAPC;
import me.garrevio.apc.widgets.view.SpecialOffer;

public class SpecialOffersCardAdapter extends RecyclerView.Adapter<SpecialOfferViewHolder> {

    private MainActivity activity;

    /**
     * The caller's list is stored by reference, not copied, so later edits to it show up here once
     * RecyclerView is notified; getItemCount and both position lookups index into it.
     */
    private List<SpecialOffer> specialOffers;

    public SpecialOffersCardAdapter(MainActivity activity, List<SpecialOffer> specialOffers) {
        this.activity = activity;
        this.specialOffers = specialOffers;
    }

    @Override
    public SpecialOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        int cardMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);

        View view;
        SpecialOfferViewHolder holder;

        switch(viewType) {
            // The first card takes a top margin because no earlier card's bottom margin sits above
            // it.
            case MyAPC.FIRST_VISIBLE:
                view = inflater.inflate(R.layout.view_card_special_offer, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                holder = new SpecialOfferViewHolder(view, activity, true);
                break;
            case MyAPC.FIRST_INVISIBLE:
                // A spacer of height 0 whose card_margin top margin replaces the one a first card
                // would have had, so a following VISIBLE card, which has no top margin, still
                // starts card_margin below the top.
                view = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, cardMargin, 0, 0);
                view.setLayoutParams(params);
                holder = new SpecialOfferViewHolder(view, activity, false);
                break;
            // Later cards drop the top margin; the bottom margin of the card above already
            // provides the gap.
            case MyAPC.VISIBLE:
                view = inflater.inflate(R.layout.view_card_special_offer, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(cardMargin, 0, cardMargin, cardMargin);
                holder = new SpecialOfferViewHolder(view, activity, true);
                break;
            case MyAPC.INVISIBLE:
                view = new View(activity);
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 0));
                holder = new SpecialOfferViewHolder(view, activity, false);
                break;
            default:
                view = inflater.inflate(0, parent, false);
                holder = new SpecialOfferViewHolder(view, activity, false);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(SpecialOfferViewHolder holder, int position) {
        SpecialOffer specialOffer = specialOffers.get(position);

        // A spacer is a bare View with nothing to fill, so binding stops here for offers that are
        // not visible.
        if(!specialOffer.isVisible()) return;

        holder.setSpecialOffer(specialOffer);
        holder.setName(specialOffer.getName());
        holder.setDuration(specialOffer.getDuration());
        holder.setPhoto(specialOffer.getPhoto());
        holder.setFavorite(specialOffer.isFavorite());
    }

    @Override
    public int getItemCount() {
        return specialOffers.size();
    }

    @Override
    public int getItemViewType(int position) {
        SpecialOffer specialOffer = specialOffers.get(position);

        // Position 0 is remapped to a FIRST_ type, and any type other than VISIBLE, INVISIBLE
        // included, becomes FIRST_INVISIBLE. For example, an INVISIBLE offer at 0 yields a spacer
        // with a top margin, and a VISIBLE offer at 1 then yields a card with none.
        if(position == 0) {
            switch(specialOffer.getType()) {
                case MyAPC.VISIBLE:
                    return MyAPC.FIRST_VISIBLE;
                case MyAPC.INVISIBLE:
                    return MyAPC.FIRST_INVISIBLE;
                default:
                    return MyAPC.FIRST_INVISIBLE;
            }
        } else {
            // Past position 0 the offer's own type is returned unchanged, so it has to match one
            // of the cases in onCreateViewHolder to get a card or a spacer.
            return specialOffer.getType();
        }
    }
}
