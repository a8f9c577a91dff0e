/*
 * Lays out clubs in a RecyclerView where each club's getType() chooses between a card and a
 * zero-height spacer. getItemViewType maps position 0 to a FIRST_* type so the top of the list
 * gets a cardMargin gap. onCreateViewHolder then builds a card or spacer with margins that keep a
 * single cardMargin between stacked cards. onBindViewHolder fills in data only for clubs whose
 * isVisible() is true.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.ClubViewHolder;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.MyAPC;

public class ClubsCardAdapter extends RecyclerView.Adapter<ClubViewHolder> {
    private List<Club> clubs;
    private AppCompatActivity activity;

    public ClubsCardAdapter(AppCompatActivity activity, List<Club> clubs) {
        this.activity = activity;
        this.clubs = clubs;
    }

    @Override
    public ClubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ClubViewHolder holder;
        // The card_margin dimension in pixels, read again each time a holder is created.
        int cardMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);
        switch (viewType) {
            case MyAPC.FIRST_VISIBLE:    // card with margins on all sides
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_card_club, parent, false);

                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                holder = new ClubViewHolder(view, activity, true);
                break;
            // Zero height, so only its top margin of cardMargin takes space.
            case MyAPC.FIRST_INVISIBLE:    // empty spacer with top margin
                view = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, cardMargin, 0, 0);
                view.setLayoutParams(params);

                holder = new ClubViewHolder(view, activity, false);
                break;
            // Dropping the top margin keeps stacked cards one gap apart: the bottom cardMargin plus
            // the next card's top 0 equals cardMargin.
            case MyAPC.VISIBLE:    // card without top margin
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_card_club, parent, false);

                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(cardMargin, 0, cardMargin, cardMargin);
                holder = new ClubViewHolder(view, activity, true);
                break;
            // Has zero height and no margins, so this row takes no space in the list.
            case MyAPC.INVISIBLE:    // empty spacer without margins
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

        // Clubs that are not visible get no data bound, and their holder's view is left as it was
        // created or last recycled.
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

        // Example: a first club of type VISIBLE gets FIRST_VISIBLE, a card with margins on all
        // sides. Any other type at position 0, unknown ones included, becomes FIRST_INVISIBLE, a
        // spacer whose top margin alone gives the gap. Later positions return the club's own type
        // unchanged.
        if (position == 0) {
            switch (club.getType()) {
                case MyAPC.VISIBLE:
                    return MyAPC.FIRST_VISIBLE;
                case MyAPC.INVISIBLE:
                    return MyAPC.FIRST_INVISIBLE;
                default:
                    return MyAPC.FIRST_INVISIBLE;
            }
        } else return club.getType();
    }
}
