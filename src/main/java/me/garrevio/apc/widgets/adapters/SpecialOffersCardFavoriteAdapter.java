/*
 * Shows special offers as cards in a RecyclerView, giving a full card only to offers that are both
 * visible and marked favorite. getItemViewType folds visibility, favorite status and whether the
 * position is 0 into the numbers 1 to 4. onCreateViewHolder turns each number into a card or a
 * zero-height spacer with matching margins, so one card_margin stays above the first card and
 * between cards however many rows collapse.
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
import me.garrevio.apc.widgets.view.SpecialOffer;

/**
 * Special-offer cards where only visible favorites get a card. Every other offer collapses to a
 * zero-height spacer.
 */
public class SpecialOffersCardFavoriteAdapter extends RecyclerView.Adapter<SpecialOfferViewHolder> {

    private MainActivity activity;

    /**
     * The caller's list is stored by reference, not copied, so later edits to it appear here once
     * RecyclerView is notified of them.
     */
    private List<SpecialOffer> specialOffers;

    public SpecialOffersCardFavoriteAdapter(MainActivity activity, List<SpecialOffer> specialOffers) {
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
            // Type 1 is a visible favorite at position 0, so it carries a top margin as well as
            // side and bottom margins.
            case 1:
                view = inflater.inflate(R.layout.view_card_special_offer, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                holder = new SpecialOfferViewHolder(view, activity, true);
                break;
            case 2:
                // Type 2 fills position 0 when that offer gets no card. Its zero height plus a
                // card_margin top margin puts the next card, a type 3 with no top margin,
                // card_margin below the top; with 12px the spacer takes 12px and the card starts
                // at 12px.
                view = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, cardMargin, 0, 0);
                view.setLayoutParams(params);
                holder = new SpecialOfferViewHolder(view, activity, false);
                break;
            // Type 3 leaves out the top margin because the bottom margin of the card above already
            // supplies the gap.
            case 3:
                view = inflater.inflate(R.layout.view_card_special_offer, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(cardMargin, 0, cardMargin, cardMargin);
                holder = new SpecialOfferViewHolder(view, activity, true);
                break;
            case 4:
                // Type 4 takes no space at all, so an offer collapsed between two cards leaves
                // their gap unchanged.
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

        // Hidden offers get a spacer and skip binding.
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
        // Visibility is tested before favorite status, so a hidden favorite still becomes a
        // spacer: 2 at position 0, 4 elsewhere.
        if(!specialOffer.isVisible()) return position == 0 ? 2 : 4;

        // For a visible offer, favorite status picks card or spacer and position 0 picks the
        // variant with the top margin. A visible favorite at position 5 gives 3, and a visible
        // non-favorite there gives 4.
        if(position == 0) {
            if(specialOffer.isFavorite()) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if(specialOffer.isFavorite()) {
                return 3;
            } else {
                return 4;
            }
        }
    }
}
