/*
 * Feeds a RecyclerView from a list of Club items and turns each item into either a view_list_club
 * row or a zero-height spacer. getItemViewType maps each club's getType to one of four MyAPC
 * constants and swaps in a FIRST_ variant at position 0. onCreateViewHolder builds the view and
 * its margins for that constant, and onBindViewHolder copies the club's fields into the holder.
 * The list is kept by reference and read on every call, so changes to it need a notify call before
 * the RecyclerView shows them.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.ClubViewHolder;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.MyAPC;

public class ClubsListAdapter extends RecyclerView.Adapter<ClubViewHolder> {

    private AppCompatActivity activity;
    private List<Club> clubs;

    public ClubsListAdapter(AppCompatActivity activity, List<Club> clubs) {
        this.activity = activity;
        this.clubs = clubs;
    }

    @Override
    public ClubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Read once per created holder. Rows get twice this value on the sides, so with an 8px
        // list_margin a row is inset 16px left and right.
        int listMargin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);
        switch (viewType) {
            // Only the first row gets a top margin of listMargin. Later VISIBLE rows have only a
            // bottom margin, so consecutive rows sit one listMargin apart and the list keeps a gap
            // at its top.
            case MyAPC.FIRST_VISIBLE: // margin + favorite
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_club, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(listMargin * 2, listMargin, listMargin * 2, listMargin);
                return new ClubViewHolder(v, activity, true);
            case MyAPC.FIRST_INVISIBLE: // no margin + spacing + not favorite
                // The zero-height View keeps the item's index without drawing anything. Its top
                // margin keeps the listMargin gap above the next row, which as VISIBLE type has no
                // top margin of its own.
                v = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, listMargin, 0, 0);

                v.setLayoutParams(params);
                return new ClubViewHolder(v, activity, false);
            case MyAPC.VISIBLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_club, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(listMargin * 2, 0, listMargin * 2, listMargin);
                return new ClubViewHolder(v, activity, true);
            case MyAPC.INVISIBLE:
                v = new View(activity);
                v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new ClubViewHolder(v, activity, false);
        }

        // Reached only when viewType matches none of the four constants, which can happen only if
        // getType returns another value at a position other than 0.
        return new ClubViewHolder(LayoutInflater.from(parent.getContext()).inflate(0, parent, false), activity, false);
    }

    @Override
    public void onBindViewHolder(ClubViewHolder holder, int position) {
        // Binding is keyed to isVisible while the view type is keyed to getType. The two must
        // agree for a row to be filled and a spacer to be left alone.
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

    @Override
    public int getItemViewType(int position) {
        // Position 0 always returns a FIRST_ type, and any value there other than VISIBLE falls to
        // FIRST_INVISIBLE. Every other position passes getType through unchanged, so it must be
        // one of the four constants that onCreateViewHolder handles.
        Club item = clubs.get(position);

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
