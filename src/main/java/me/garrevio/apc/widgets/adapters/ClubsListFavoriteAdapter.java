/*
 * Shows Club items in a favorites list. getItemViewType assigns the plain integers 1 to 4.
 * onCreateViewHolder turns 1 and 3 into view_list_club rows and 2 and 4 into zero-height Views,
 * placing margins from list_margin. onBindViewHolder fills a holder from the club at that
 * position.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.holders.ClubViewHolder;
import me.garrevio.apc.widgets.view.Club;

/**
 * Only visible favorite clubs become rows. Every other club becomes a spacer. The list is kept by
 * reference, so changes to it need a notify call.
 */
public class ClubsListFavoriteAdapter extends RecyclerView.Adapter<ClubViewHolder> {

    /**
     * Used to read the margin dimension and as the Context for spacer Views and holders.
     */
    private MainActivity activity;
    private List<Club> clubs;

    public ClubsListFavoriteAdapter(MainActivity activity, List<Club> clubs) {
        this.activity = activity;
        this.clubs = clubs;
    }

    @Override
    public ClubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Read for each created holder. With a 16px list_margin, rows get 32px side margins, a
        // 16px bottom margin, and a 16px top margin only for type 1.
        int listMargin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);
        switch (viewType) {
            // Type 1 is a visible favorite at position 0 and is the only row that carries a top
            // margin.
            case 1: // margin + favorite
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_club, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(listMargin * 2, listMargin, listMargin * 2, listMargin);
                return new ClubViewHolder(v, activity, true);
            // Type 2 sits at position 0 and takes no height. Its top margin keeps the list's top
            // gap when the first club is hidden or is not a favorite.
            case 2: // no margin + spacing + not favorite
                v = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, listMargin, 0, 0);

                v.setLayoutParams(params);
                return new ClubViewHolder(v, activity, false);
            // Type 3 rows have only a bottom margin and rely on the previous row's bottom margin
            // for the gap above them.
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_club, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(listMargin * 2, 0, listMargin * 2, listMargin);
                return new ClubViewHolder(v, activity, true);
            case 4:
                // Type 4 takes neither height nor margin, so hidden and non-favorite clubs
                // collapse out of the layout while keeping their index.
                v = new View(activity);
                v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new ClubViewHolder(v, activity, false);
        }

        // getItemViewType returns only 1 to 4, so no type it produces reaches this line.
        return new ClubViewHolder(LayoutInflater.from(parent.getContext()).inflate(0, parent, false), activity, false);
    }

    @Override
    public void onBindViewHolder(ClubViewHolder holder, int position) {
        // Only isVisible is tested here. Hidden clubs return before any setter runs, and visible
        // clubs are bound whatever their favorite state.
        Club item = clubs.get(position);

        if(!item.isVisible()) {
            return;
        }

        holder.setClub(item);
        holder.setName(item.getName());
        holder.setProbability(item.getProbability());
        holder.setLogo(item.getLogo());
        holder.setFavorite(item.isFavorite());
    }

    @Override
    public int getItemCount() {
        return clubs.size();
    }

    /**
     * The type comes only from isVisible, isFavorite and position; getType is never read here.
     * Position 0 always gets a type with a top margin.
     */
    @Override
    public int getItemViewType(int position) {
        Club item = clubs.get(position);
        // Hidden clubs are settled before isFavorite is read, so a hidden favorite still becomes a
        // spacer: 2 at the top to keep the gap, 4 elsewhere.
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
