/*
 * Adapts a list of Ticket objects for a RecyclerView as list rows. Each visible ticket, favorite
 * or not, gets an inflated row, and each hidden one gets a zero-height placeholder.
 * getItemViewType picks one of four types from position and visibility, and onCreateViewHolder
 * builds the row or placeholder with margins for that type. onBindViewHolder writes name, price,
 * logo and favorite state into visible tickets. The list is held by reference, so count and types
 * follow its contents.
 */
package me.garrevio.apc.widgets.adapters;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.TicketViewHolder;
import me.garrevio.apc.widgets.view.Ticket;

/**
 * Shows every visible ticket as a list row. Only the first row differs, by having a top margin.
 */
public class TicketsListAdapter
    extends RecyclerView.Adapter<TicketViewHolder>
{
    private List<Ticket> tickets;
    private AppCompatActivity activity;

    public TicketsListAdapter(AppCompatActivity activity, List<Ticket> tickets) {
        this.activity = activity;
        this.tickets = tickets;
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The list margin in pixels; rows get double that on each side. For example, 6px gives the
        // first row 12px sides with 6px top and bottom, and later rows 12px sides, 0 top and 6px
        // bottom.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.list_margin);
        switch (viewType) {
        case 1:
            v = LayoutInflater.from(parent.getContext())
                              .inflate(R.layout.view_list_ticket, parent, false);
            // The cast works because inflating with the RecyclerView as parent and attachToRoot
            // false gives the row that parent's layout params, a MarginLayoutParams subclass.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
            layoutParams.setMargins(margin * 2, margin, margin * 2, margin);
            return new TicketViewHolder(v, activity, true);
        case 2:
            v = new View(activity);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(MATCH_PARENT, 0);
            params.setMargins(0, margin, 0, 0);
            v.setLayoutParams(params);
            return new TicketViewHolder(v, activity, false);
        case 3:
            v = LayoutInflater.from(parent.getContext())
                              .inflate(R.layout.view_list_ticket, parent, false);
            layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
            layoutParams.setMargins(margin * 2, 0, margin * 2, margin);
            return new TicketViewHolder(v, activity, true);
        case 4:
            // Later hidden tickets take neither height nor margin, so neighbouring rows close up.
            v = new View(activity);
            v.setLayoutParams(new ViewGroup.MarginLayoutParams(MATCH_PARENT, 0));
            return new TicketViewHolder(v, activity, false);
        }
        v = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
        return new TicketViewHolder(v, activity, false);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        Ticket ticketObj = tickets.get(position);
        // Hidden tickets only ever get placeholder types, so nothing is bound to them.
        if (!ticketObj.isVisible()) return;
        holder.setTicket(ticketObj);
        holder.setName(ticketObj.getName());
        holder.setPrice(ticketObj.getPriceText());
        holder.setLogo(ticketObj.getLogo());
        holder.setFavorite(ticketObj.isFavorite());
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    /**
     * Visible tickets get types 1 and 3, so each is inflated whether or not it is a favorite, and
     * hidden ones a spacer. Position 0 has its own type so its top margin stays with holders reused
     * for that type only.
     */
    @Override
    public int getItemViewType(int position) {
        if (!tickets.get(position).isVisible()) return position == 0 ? 2 : 4;
        if (position == 0) return 1;
        else return 3;
    }
}
