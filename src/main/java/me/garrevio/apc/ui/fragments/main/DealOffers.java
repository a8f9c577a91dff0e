/*
 * Shows an offer's HTML description and a list of tickets, both parsed from one JSON string passed
 * as the "data" argument. It also keeps the favorite flags of listed items in step with favorite
 * events from the EventBus. The lists and adapters are created once in onCreate and outlive the
 * view. onViewCreated fills them from the arguments, the event handler edits items in place, and
 * onResume refreshes both adapters so those edits become visible.
 */
package me.garrevio.apc.ui.fragments.main;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.PicassoImageGetter;
import me.garrevio.apc.widgets.adapters.SpecialOffersAdapter;
import me.garrevio.apc.widgets.adapters.TicketsAdapter;
import me.garrevio.apc.widgets.view.SpecialOffer;
import me.garrevio.apc.widgets.view.Ticket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealOffers extends Fragment {

    private SpecialOffersAdapter specialOffersAdapter;
    private List<SpecialOffer> specialOfferList;

    /**
     * Ticket rows built from the "tickets" array. They are held on the fragment, so they survive
     * view recreation, which is why onViewCreated fills the list only when it is empty.
     */
    private List<Ticket> tickets;
    private TicketsAdapter ticketsAdapter;

    /**
     * Stores the raw JSON in the arguments under "data". onViewCreated expects an object with an
     * "item" object and a "tickets" array.
     */
    public static Fragment newInstance(final String data) {
        DealOffers fragment = new DealOffers();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the subscription to the fragment's
        // whole life rather than its view's. Favorite changes made elsewhere therefore still reach
        // the lists while no view exists.
        EventBus.getDefault().register(this);
        specialOfferList = new ArrayList<>();
        tickets = new ArrayList<>();
        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        specialOffersAdapter = new SpecialOffersAdapter((AppCompatActivity) getActivity(), specialOfferList);
        ticketsAdapter = new TicketsAdapter((AppCompatActivity) getActivity(), tickets);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and sets the favorite flag on every item of the matching list whose
     * id equals the event's id. For example, a TICKETS event with id 5 and favorite true marks
     * each ticket with id 5. No adapter is notified here; the change shows when onResume calls
     * notifyDataSetChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventFavorite event) {
        switch (event.getType()) {
            case SPECIAL_OFFERS:
                for (SpecialOffer item : specialOfferList) {
                    if (item.getId() == event.getId()) {
                        item.setFavorite(event.isFavorite());
                    }
                }
                break;
            case TICKETS:
                for (Ticket item : tickets) {
                    if (item.getId() == event.getId()) {
                        item.setFavorite(event.isFavorite());
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deal_offers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView description = view.findViewById(R.id.description);
        RecyclerView specialRecycler = view.findViewById(R.id.recycler_special);
        RecyclerView ticketRecycler = view.findViewById(R.id.recycler_ticket);
        specialRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        ticketRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        View ticketLayout = view.findViewById(R.id.ticket_layout);

        try {
            // An absent argument yields an empty string, which the JSONObject constructor rejects
            // with JSONException, so nothing below runs. A missing "item" object also throws here,
            // which skips the ticket parsing.
            JSONObject mainObject = new JSONObject(getArguments().getString("data", ""));
            JSONObject jsonItem = mainObject.getJSONObject("item");
            String offer = jsonItem.optString("offer");
            if (!offer.equals("")) {
                description.setVisibility(View.VISIBLE);
                // The Java literals "\\n" and "\\t" match a backslash followed by n or t, which
                // are escaped sequences left in the text, not real newline or tab characters.
                offer = offer.replace("\\n", "").replace("\\t", "");
                // The Html.fromHtml overload that takes flags exists only from API 24 (N), so
                // older devices use the legacy overload. In both cases, image tags are fetched
                // through PicassoImageGetter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    description.setText(Html.fromHtml(offer, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                } else {
                    description.setText(Html.fromHtml(offer, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                }
            }

            JSONArray jsonTickets = mainObject.getJSONArray("tickets");
            if (jsonTickets.length() > 0) {
                ticketLayout.setVisibility(View.VISIBLE);
                // Prevents appending the same tickets again when the view is recreated while the
                // list from an earlier pass is still held.
                if (tickets.isEmpty()) {
                    for (int i = 0; i < jsonTickets.length(); i++) {
                        JSONObject jsonTicket = jsonTickets.optJSONObject(i);
                        // A ticket is a favorite only when "favorite" equals 1. Missing numeric
                        // fields default to 0 and missing strings to "".
                        tickets.add(new Ticket(
                                jsonTicket.optInt("ticket_id"),
                                jsonTicket.optString("name"),
                                jsonTicket.optInt("min_price"),
                                jsonTicket.optString("image"),
                                jsonTicket.optString("logo"),
                                jsonTicket.optInt("favorite") == 1
                        ));
                    }
                }
                // The adapter is attached only when tickets exist. With an empty array,
                // ticketLayout is not made visible and the recycler gets no adapter.
                ticketRecycler.setAdapter(ticketsAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes any favorite flags changed by onMessageEvent while the fragment was paused into
        // the visible rows.
        specialOffersAdapter.notifyDataSetChanged();
        ticketsAdapter.notifyDataSetChanged();
    }
}
