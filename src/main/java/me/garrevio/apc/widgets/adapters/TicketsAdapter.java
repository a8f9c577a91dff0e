/*
 * Adapts a list of Ticket objects for a RecyclerView with a single view type. Every ticket,
 * visible or not, gets an inflated ticket row, and onBindViewHolder fills in name, price, logo and
 * favorite state only when the ticket is visible. The list is kept by reference, so the item count
 * follows its current size.
 */
package me.garrevio.apc.widgets.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.widgets.holders.TicketViewHolder;
import me.garrevio.apc.widgets.view.Ticket;

public class TicketsAdapter
    extends RecyclerView.Adapter<TicketViewHolder>
{
    private List<Ticket> tickets;
    private AppCompatActivity activity;

    public TicketsAdapter(AppCompatActivity activity, List<Ticket> tickets) {
        this.activity = activity;
        this.tickets = tickets;
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext())
                          .inflate(R.layout.view_ticket, parent, false);
        // Every holder is built with true as its third argument, since this adapter has no
        // placeholder types.
        return new TicketViewHolder(v, activity, true);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        Ticket ticketObj = tickets.get(position);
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
}
