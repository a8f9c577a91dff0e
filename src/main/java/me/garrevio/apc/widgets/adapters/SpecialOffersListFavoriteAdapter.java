/*
 * Shows special offers as list rows in a RecyclerView, giving a row only to offers that are both
 * visible and marked favorite. getItemViewType combines visibility, favorite status and whether
 * the position is 0 into the numbers 1 to 4. onCreateViewHolder maps each number to an inflated
 * row or a zero-height spacer. The margins keep list_margin above the first row and between rows,
 * with side insets of twice list_margin.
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
 * Special-offer list where only visible favorites get a row. Others become zero-height spacers.
 */
public class SpecialOffersListFavoriteAdapter extends RecyclerView.Adapter<SpecialOfferViewHolder> {

    private MainActivity activity;

    /**
     * The caller's list is stored by reference, not copied, so later changes to it show here once
     * RecyclerView is notified.
     */
    private List<SpecialOffer> specialOffers;

    public SpecialOffersListFavoriteAdapter(MainActivity activity, List<SpecialOffer> specialOffers) {
        this.activity = activity;
        this.specialOffers = specialOffers;
    }

    @Override
    public SpecialOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        int listMargin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);

        View view;
        SpecialOfferViewHolder holder;

        switch(viewType) {
            // Type 1 is a visible favorite at position 0. It gets side insets of twice list_margin
            // plus top and bottom margins; with 5px that is 10px at the sides and 5px above and
            // below.
            case 1:
                view = inflater.inflate(R.layout.view_list_special_offer, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(listMargin * 2, listMargin, listMargin * 2, listMargin);
                holder = new SpecialOfferViewHolder(view, activity, true);
                break;
            case 2:
                // Type 2 fills position 0 when that offer gets no row. Its list_margin top margin
                // lets the next row, a type 3 with no top margin, still begin list_margin below
                // the top.
                view = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, listMargin, 0, 0);
                view.setLayoutParams(params);
                holder = new SpecialOfferViewHolder(view, activity, false);
                break;
            case 3:
                // Type 3 omits the top margin because the bottom margin of the row above already
                // separates them.
                view = inflater.inflate(R.layout.view_list_special_offer, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(listMargin * 2, 0, listMargin * 2, listMargin);
                holder = new SpecialOfferViewHolder(view, activity, true);
                break;
            case 4:
                // Type 4 takes no height or margin, so an offer collapsed between two rows leaves
                // their spacing unchanged.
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

        // Hidden offers get a spacer and are left unbound.
        if(!specialOffer.isVisible()) return;

        holder.setSpecialOffer(specialOffer);
        holder.setName(specialOffer.getName());
        holder.setDuration(specialOffer.getDuration());
        holder.setFavorite(specialOffer.isFavorite());
        // The row shows the offer's photo through setLogo, not setPhoto as the card adapters do.
        holder.setLogo(specialOffer.getPhoto());
    }

    @Override
    public int getItemCount() {
        return specialOffers.size();
    }

    @Override
    public int getItemViewType(int position) {
        SpecialOffer specialOffer = specialOffers.get(position);
        // Hidden offers are sorted out before favorite status is read, so a hidden favorite still
        // gets 2 at position 0 and 4 elsewhere.
        if(!specialOffer.isVisible()) return position == 0 ? 2 : 4;

        // For a visible offer, being a favorite picks a row over a spacer, and position 0 picks
        // the variant with a top margin. A visible favorite at position 3 gives 3, and a visible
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
