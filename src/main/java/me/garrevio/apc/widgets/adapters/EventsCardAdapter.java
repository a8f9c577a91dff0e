/*
 * Turns a list of Event items into view_card_event cards or zero-height spacers for a
 * RecyclerView, without using favorite state to choose a view type. getItemViewType gives 1 or 3
 * to visible events and 2 or 4 to hidden ones, depending on position. onCreateViewHolder inflates
 * a card or builds a spacer with card_margin for that type. onBindViewHolder fills a visible card
 * with name, date, photo and favorite state. The list is kept by reference, so changes to it need
 * a notify call.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.widgets.holders.EventViewHolder;
import me.garrevio.apc.widgets.view.Event;

public class EventsCardAdapter extends RecyclerView.Adapter<EventViewHolder> {

    /**
     * Reads the card_margin dimension and is the Context for spacer Views and holders.
     */
    private MainActivity activity;
    private List<Event> events;

    public EventsCardAdapter(MainActivity activity, List<Event> events) {
        this.activity = activity;
        this.events = events;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // For an 8px card_margin, type 1 is inset 8px on all sides and type 3 on all sides except
        // the top.
        int cardMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_margin);
        switch (viewType) {
            // Type 1 is the first event's card and the only card with a top margin.
            case 1: // margin + favorite
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_event, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                return new EventViewHolder(v, activity, true);
            // Zero-height spacer for a hidden first event. Its top margin keeps the gap above the
            // next card.
            case 2: // no margin + spacing + not favorite
                v = new View(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.setMargins(0, cardMargin, 0, 0);

                v.setLayoutParams(params);
                return new EventViewHolder(v, activity, false);
            // Later cards get no top margin, so neighbours are one cardMargin apart.
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_event, parent, false);

                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(cardMargin, 0, cardMargin, cardMargin);
                return new EventViewHolder(v, activity, true);
            // Hidden events after position 0 take neither height nor margin.
            case 4:
                v = new View(activity);
                v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new EventViewHolder(v, activity, false);
        }

        // getItemViewType returns only 1 to 4, so no type it produces reaches this line.
        return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(0, parent, false), activity, false);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // Hidden events return without binding; each visible event is bound regardless of favorite
        // state.
        Event item = events.get(position);

        if(!item.isVisible()) {
            return;
        }

        holder.setEvent(item);
        holder.setName(item.getName());
        holder.setDate(item.getDate());
        holder.setPhoto(item.getPhoto());
        holder.setFavorite(item.isFavorite());
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Every visible event becomes a card. Position 0 gets type 1 with a top margin and all others
     * get type 3. A hidden event gets spacer type 2 or 4.
     */
    @Override
    public int getItemViewType(int position) {
        // Visibility is checked first, so a hidden event at position 0 gets spacer 2 rather than
        // card type 1.
        if(!events.get(position).isVisible()) return position == 0 ? 2 : 4;
        if (position == 0) {
            return 1;
        }

        return 3;
    }
}
