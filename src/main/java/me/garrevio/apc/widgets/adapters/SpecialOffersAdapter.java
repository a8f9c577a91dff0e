/*
 * Binds special offers to rows built from one layout, writing the name, duration, favorite flag
 * and photo as a logo for visible offers.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.SpecialOfferViewHolder;
import me.garrevio.apc.widgets.view.SpecialOffer;

public class SpecialOffersAdapter extends RecyclerView.Adapter<SpecialOfferViewHolder> {
    /**
     * Passed to each holder; unlike most of the other adapters here, it supplies no margin
     * dimension.
     */
    private AppCompatActivity activity;

    private List<SpecialOffer> specialOffers;

    public SpecialOffersAdapter(AppCompatActivity activity, List<SpecialOffer> specialOffers) {
        this.activity = activity;
        this.specialOffers = specialOffers;
    }

    @NonNull
    @Override
    public SpecialOfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There are no view types or spacers: hidden offers still occupy a full inflated row, and
        // every holder is built with true.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_special_offer, parent, false);
        return new SpecialOfferViewHolder(itemView, activity, true);
    }

    @Override
    public void onBindViewHolder(@NonNull SpecialOfferViewHolder holder, int position) {
        SpecialOffer specialOffer = specialOffers.get(position);
        // Hidden offers return before any setter, so nothing is written to their row.
        if (!specialOffer.isVisible()) {
            return;
        }
        holder.setSpecialOffer(specialOffer);
        holder.setName(specialOffer.getName());
        holder.setDuration(specialOffer.getDuration());
        holder.setFavorite(specialOffer.isFavorite());
        holder.setLogo(specialOffer.getPhoto());
    }

    @Override
    public int getItemCount() {
        return specialOffers.size();
    }
}
