/*
 * Feeds special offers into a RecyclerView as list rows, choosing a view type per position from
 * the offer's getType() value and whether it is at position 0. Visible types inflate the row
 * layout, and invisible types become zero-height spacers. Rows are inset from the sides by twice
 * list_margin and spaced vertically by one list_margin. onBindViewHolder fills only offers whose
 * isVisible() is true, putting the photo into the row's logo.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.SpecialOfferViewHolder;
import me.garrevio.apc.widgets.view.MyAPC;
import me.garrevio.apc.widgets.view.SpecialOffer;

public class SpecialOffersListAdapter extends RecyclerView.Adapter<SpecialOfferViewHolder> {

    private AppCompatActivity activity;

    /**
     * The caller's list is stored by reference, not copied, so later edits to it are seen here
     * once RecyclerView is notified.
     */
    private List<SpecialOffer> specialOffers;

    public SpecialOffersListAdapter(AppCompatActivity activity, List<SpecialOffer> specialOffers) {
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
            // Rows are inset by twice list_margin on each side. With a list_margin of 6px, that is
            // 12px left and right and 6px above and below the first row.
            case MyAPC.FIRST_VISIBLE:
                view = inflater.inflate(R.layout.view_list_special_offer, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(listMargin * 2, listMargin, listMargin * 2, listMargin);
                holder = new SpecialOfferViewHolder(view, activity, true);
                break;
            case MyAPC.FIRST_INVISIBLE:
                // A zero-height spacer whose list_margin top margin replaces the first row's, so a
                // following VISIBLE row with no top margin still starts list_margin below the top.
                view = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, listMargin, 0, 0);
                view.setLayoutParams(params);
                holder = new SpecialOfferViewHolder(view, activity, false);
                break;
            case MyAPC.VISIBLE:
                // Later rows drop the top margin, since the bottom margin of the row above already
                // gives one list_margin between them.
                view = inflater.inflate(R.layout.view_list_special_offer, parent, false);
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(listMargin * 2, 0, listMargin * 2, listMargin);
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

        // Spacers are bare Views with nothing to fill, so offers that are not visible end binding
        // here.
        if(!specialOffer.isVisible()) return;

        holder.setSpecialOffer(specialOffer);
        holder.setName(specialOffer.getName());
        holder.setDuration(specialOffer.getDuration());
        holder.setFavorite(specialOffer.isFavorite());
        // The row shows the offer's photo through setLogo, where the card adapter passes the same
        // value to setPhoto.
        holder.setLogo(specialOffer.getPhoto());
    }

    @Override
    public int getItemCount() {
        return specialOffers.size();
    }

    @Override
    public int getItemViewType(int position) {
        SpecialOffer specialOffer = specialOffers.get(position);

        // Position 0 maps VISIBLE to FIRST_VISIBLE and every other type to FIRST_INVISIBLE, so the
        // first row or spacer is the one that carries a top margin.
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
            // Past position 0 the offer's type is returned as is, so it needs to match a case in
            // onCreateViewHolder to get a row or a spacer.
            return specialOffer.getType();
        }
    }
}
