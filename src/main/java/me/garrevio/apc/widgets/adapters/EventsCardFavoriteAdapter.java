/*
 * Binds a list of events to card rows in a RecyclerView, showing only events that are both visible
 * and favorite as cards. getItemViewType reduces each event to one of four types,
 * onCreateViewHolder builds an inflated card or a spacer for that type, and onBindViewHolder
 * writes the event's fields. The list is kept by reference, so the favorite and visibility flags
 * read at type lookup decide which holder a row gets.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.holders.EventViewHolder;
import me.garrevio.apc.widgets.view.Event;

/**
 * Event cards where hidden or non-favorite events collapse to zero-height spacers. The view type
 * encodes both whether the row is first and whether the event is a favorite.
 */
public class EventsCardFavoriteAdapter extends RecyclerView.Adapter<EventViewHolder> {
    /**
     * Serves as the context for spacer views and the source of the card margin dimension, and is
     * handed to every holder.
     */
    private MainActivity activity;

    private List<Event> events;

    public EventsCardFavoriteAdapter(MainActivity activity, List<Event> events) {
        this.activity = activity;
        this.events = events;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Read on every holder creation. Type 3 cards have no top margin, so the gap above each
        // later card comes from the bottom margin of the card before it.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);

        View itemView;
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_event, parent, false);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(margin, margin, margin, margin);
                return new EventViewHolder(itemView, activity, true);
            case 2:
                // This is the position-0 spacer. It has zero height but keeps a top margin, so
                // when the first event is not shown the first card still sits one margin below the
                // top; for example, types 2, 3, 3 give a margin, then a card, then a card.
                itemView = new View(activity);
                itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, margin, 0, 0);
                return new EventViewHolder(itemView, activity, false);
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_event, parent, false);
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(margin, 0, margin, margin);
                return new EventViewHolder(itemView, activity, true);
            case 4:
                itemView = new View(activity);
                itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new EventViewHolder(itemView, activity, false);
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
                return new EventViewHolder(itemView, activity, false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        Event event = events.get(position);
        if (!event.isVisible()) {
            return;
        }
        holder.setEvent(event);
        holder.setName(event.getName());
        holder.setDate(event.getDate());
        holder.setPhoto(event.getPhoto());
        holder.setFavorite(event.isFavorite());
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        Event event = events.get(position);
        // Visibility is tested before favorite state, so a hidden favorite at position 0 still
        // gets type 2. For example, [visible favorite, hidden, visible non-favorite] yields 1, 4,
        // 4.
        if (!event.isVisible()) return position == 0 ? 2 : 4;
        if (position == 0) {
            if (event.isFavorite()) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if (event.isFavorite()) {
                return 3;
            } else {
                return 4;
            }
        }
    }
}
