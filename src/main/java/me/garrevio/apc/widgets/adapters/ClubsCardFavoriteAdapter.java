package me.garrevio.apc.widgets.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.holders.ClubViewHolder;
import me.garrevio.apc.widgets.view.Club;

/**
 * Favorites list over all clubs. Visible favorite clubs show as cards and others collapse into
 * zero-height spacers.
 */
public class ClubsCardFavoriteAdapter extends RecyclerView.Adapter<ClubViewHolder> {
    private List<Club> clubs;
    private MainActivity activity;

    public ClubsCardFavoriteAdapter(MainActivity activity, List<Club> clubs) {
        this.activity = activity;
        this.clubs = clubs;
    }

    @Override
    public ClubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ClubViewHolder holder;
        // Card margin in pixels, shared by all variants.
        int cardMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);
        switch (viewType) {
            case 1:    // card with margins on all sides
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_card_club, parent, false);

                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                holder = new ClubViewHolder(view, activity, true);
                break;
            case 2:    // empty spacer with top margin
                view = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, cardMargin, 0, 0);
                view.setLayoutParams(params);

                holder = new ClubViewHolder(view, activity, false);
                break;
            // No top margin, so the cards below the first are one cardMargin apart.
            case 3:    // card without top margin
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_card_club, parent, false);

                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(cardMargin, 0, cardMargin, cardMargin);
                holder = new ClubViewHolder(view, activity, true);
                break;
            // Non-favorites after the first row take no space at all.
            case 4:    // empty spacer without margins
                view = new View(activity);
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0));
                holder = new ClubViewHolder(view, activity, false);
                break;
            default:
                holder = new ClubViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(0, parent, false), activity, false);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ClubViewHolder holder, int position) {
        Club club = clubs.get(position);

        // Hidden clubs leave the holder unbound.
        if (!club.isVisible()) return;

        holder.setClub(club);
        holder.setName(club.getName());
        holder.setFeatured(club.getFeatured());
        holder.setAddress(club.getAddress());
        holder.setProbability(club.getProbability());
        holder.setLogo(club.getLogo());
        holder.setPhoto(club.getPhoto());
        holder.setFavorite(club.isFavorite());
    }

    @Override
    public int getItemCount() {
        return clubs.size();
    }

    @Override
    public int getItemViewType(int position) {
        Club club = clubs.get(position);
        if (!club.isVisible()) return position == 0 ? 2 : 4;

        // The first row always gets a top gap: a full-margin card if it is a visible favorite,
        // otherwise a spacer of height cardMargin.
        if (position == 0) {
            if (club.isFavorite()) return 1;
            else return 2;
        } else {
            // Example: favorites at positions 0 and 2 give types 1, 4 and 3, so there is a single
            // cardMargin gap between the two cards.
            if (club.isFavorite()) return 3;
            else return 4;
        }
    }
}
