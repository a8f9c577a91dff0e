/*
 * Keeps a category's tickets in one list that the card and list adapters share, and after each
 * change decides whether the category shows its content or its empty state. The sorting methods
 * reorder that list in place and then call notifyDataSetChanged, which recomputes the action
 * before passing on to Category. The static getTicket searches the activity's favorites list, not
 * this category's own tickets.
 */
package me.garrevio.apc.util.categories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.adapters.TicketsCardAdapter;
import me.garrevio.apc.widgets.adapters.TicketsListAdapter;
import me.garrevio.apc.widgets.view.Ticket;

public class TicketCategory extends Category {
    // List of all tickets in this category
    private List<Ticket> tickets = new ArrayList<>();

    /**
     * Both adapters receive this same list object, so addTicket and the sorts change what they
     * show. Assigning a new list to the field would leave the adapters on the old one.
     */
    public TicketCategory(MainActivity activity, int id, String name) {
        super(activity, id, name);

        // Set adapters for cards and list
        cardAdapter = new TicketsCardAdapter(activity, tickets);
        listAdapter = new TicketsListAdapter(activity, tickets);
    }

    /**
     * Get ticket from the favorites list
     * @param activity parent activity
     * @param tid ticket id
     * @return ticket with given id, or null if there is none
     */
    public static Ticket getTicket(MainActivity activity, int tid) {
        // Linear scan that returns the first ticket whose id matches.
        for (Ticket ticket : activity.getTicketFavorites().getTickets())
            if (ticket.getId() == tid) return ticket;

        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only EMPTY and MAIN are recomputed, and LOADING or ERROR stays as it was set. Three
        // hidden tickets give EMPTY, while one visible ticket among them gives MAIN.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);

            for (Ticket ticket : tickets) {
                if(ticket.isVisible()){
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
        // Collections.sort is stable, so tickets with equal order keep their current relative
        // positions.
        Collections.sort(tickets, (ticket, t1) -> {
            if (ticket.getOrder() == t1.getOrder())
                return 0;

            return ticket.getOrder() < t1.getOrder() ? -1 : 1;
        });

        notifyDataSetChanged();
    }

    public void sortByAlphabet() {
        Collections.sort(tickets, (ticket, t1) -> ticket.getName().compareTo(t1.getName()));

        notifyDataSetChanged();
    }

    void sortByBestPrice() {
        Collections.sort(tickets, (ticket, t1) -> {
            if (ticket.getPrice() == t1.getPrice())
                return 0;

            return ticket.getPrice() < t1.getPrice() ? -1 : 1;
        });

        notifyDataSetChanged();
    }
}
