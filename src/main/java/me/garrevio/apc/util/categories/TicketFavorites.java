/*
 * Holds the tickets list shared by the favorite card and list adapters, and sets the action to
 * MAIN when any ticket is marked favorite, otherwise to EMPTY. The three sorts reorder that list
 * in place and then refresh through notifyDataSetChanged. TicketCategory.getTicket reads this list
 * through getTickets to find a ticket by id.
 */
package me.garrevio.apc.util.categories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.adapters.TicketsCardFavoriteAdapter;
import me.garrevio.apc.widgets.adapters.TicketsListFavoriteAdapter;
import me.garrevio.apc.widgets.view.Ticket;

public class TicketFavorites extends Category {
    // List of all tickets in list
    private List<Ticket> tickets = new ArrayList<>();

    public TicketFavorites(MainActivity activity, int id, String name) {
        super(activity, id, name);

        // Set adapters for cards and list
        cardAdapter = new TicketsCardFavoriteAdapter(activity, tickets);
        listAdapter = new TicketsListFavoriteAdapter(activity, tickets);
    }

    @Override
    public void notifyDataSetChanged() {
        // LOADING and ERROR pass through unchanged. An empty list, or one with no favorite, ends
        // as EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);

            for (Ticket ticket : tickets) {
                if(ticket.isFavorite()) {
                    setAction(Action.MAIN);
                    break;
                }
            }
        }

        super.notifyDataSetChanged();
    }

    public void addTicket(Ticket ticket) {
        tickets.add(ticket);
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void sortByDefault() {
        Collections.sort(tickets, (ticket, tc) -> {
            if (ticket.getOrder() == tc.getOrder())
                return 0;

            return ticket.getOrder() < tc.getOrder() ? -1 : 1;
        });

        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        Collections.sort(tickets, (ticket, tc) -> ticket.getName().compareTo(tc.getName()));

        notifyDataSetChanged();
    }

    void sortByBestPrice() {
        // Cheapest first. Equal prices compare as 0 and keep their relative order, since
        // Collections.sort is stable.
        Collections.sort(tickets, (ticket, tc) -> {
            if (ticket.getPrice() == tc.getPrice())
                return 0;

            return ticket.getPrice() < tc.getPrice() ? -1 : 1;
        });

        notifyDataSetChanged();
    }
}
