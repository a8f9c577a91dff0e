/*
 * Shows a club's offers from one JSON string argument: HTML offer text with inline images, a list
 * of deals and a list of tickets. The parsed `SpecialOffer` and `Ticket` lists live for the whole
 * fragment, are handed to their adapters in `onCreate` and are filled in `onViewCreated`. While
 * the fragment exists it is subscribed to the EventBus. Favorite events change matching items in
 * those lists, and `onResume` tells both adapters to redraw.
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

public class ClubOffers extends Fragment {
    /**
     * Created once in `onCreate`, so these lists outlive the view and keep their contents when the
     * view is rebuilt.
     */
    private List<SpecialOffer> specialOfferList;
    private List<Ticket> tickets;
    private SpecialOffersAdapter specialOffersAdapter;
    private TicketsAdapter ticketsAdapter;

    /**
     * The string is stored as is under "data". `onViewCreated` expects an object with an "item"
     * object and optional top-level "deals" and "tickets" arrays.
     */
    public static Fragment newInstance(String data) {
        Fragment f = new ClubOffers();
        Bundle b = new Bundle();

        b.putString("data", data);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in `onDestroy` keeps events arriving for the
        // fragment's whole life, even while its view is gone. Without the unregister, the bus
        // would keep delivering to a destroyed fragment.
        EventBus.getDefault().register(this);

        specialOfferList = new ArrayList<>();
        tickets = new ArrayList<>();

        // The host activity must be an `AppCompatActivity`, or these casts throw
        // `ClassCastException`.
        specialOffersAdapter = new SpecialOffersAdapter((AppCompatActivity) getActivity(), specialOfferList);
        ticketsAdapter = new TicketsAdapter((AppCompatActivity) getActivity(), tickets);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFavorite event) {
        switch (event.getType()) {
            case SPECIAL_OFFERS:

                // There is no break, so every item with a matching id is updated, duplicates
                // included. Only the model objects change here; the rows redraw when an adapter is
                // notified, as in `onResume`.
                for (SpecialOffer specialOffer : specialOfferList) {
                    if (specialOffer.getId() == event.getId()) {
                        specialOffer.setFavorite(event.isFavorite());
                    }
                }

                break;

            case TICKETS:

                for (Ticket ticket : tickets) {
                    if (ticket.getId() == event.getId()) {
                        ticket.setFavorite(event.isFavorite());
                    }
                }

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_offers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) view.findViewById(R.id.description);

        RecyclerView specialRecycler = (RecyclerView) view.findViewById(R.id.recycler_special);
        RecyclerView ticketRecycler = (RecyclerView) view.findViewById(R.id.recycler_ticket);

        specialRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        ticketRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        View specialLayout = view.findViewById(R.id.special_layout);
        View ticketLayout = view.findViewById(R.id.ticket_layout);

        try {
            // If "data" is missing, the empty string fails to parse. A missing "item" also throws,
            // which skips the deals and tickets too, since they share this try block.
            JSONObject object = new JSONObject(getArguments().getString("data", ""));
            JSONObject jsonObject = object.getJSONObject("item");

            String offer = jsonObject.optString("offer");

            // `optString` returns "" for an absent key, so the description view is left as the
            // layout sets it.
            if (!offer.equals("")) {
                textView.setVisibility(View.VISIBLE);

                // These remove the two-character sequences backslash-n and backslash-t left in the
                // text. Real newline characters are not touched.
                offer = offer.replace("\\n", "").replace("\\t", "");

                // API 24 and later need the overload with a mode flag. Both branches use
                // `PicassoImageGetter` to load inline img tags into the same `TextView`.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(offer, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(textView, getResources(), Picasso.get()), null));
                } else {
                    textView.setText(Html.fromHtml(offer, new PicassoImageGetter(textView, getResources(), Picasso.get()), null));
                }
            }

            JSONArray jsonDeals = object.optJSONArray("deals");
            JSONArray jsonTickets = object.optJSONArray("tickets");

            if (jsonDeals != null && jsonDeals.length() > 0) {
                specialLayout.setVisibility(View.VISIBLE);
                // On a rebuilt view the list is already full from an earlier pass. This guard
                // stops the same deals being added a second time.
                if (specialOfferList.isEmpty()) for (int i = 0; i < jsonDeals.length(); i++) {
                    jsonObject = jsonDeals.optJSONObject(i);
                    // Favorite is true only when the field is exactly 1; a missing field reads as
                    // 0, which gives false.
                    specialOfferList.add(new SpecialOffer(
                            jsonObject.optInt("deal_id"),
                            jsonObject.optString("name"),
                            jsonObject.optString("format_start"),
                            jsonObject.optString("format_end"),
                            jsonObject.optString("image"),
                            jsonObject.optInt("favorite") == 1,
                            jsonObject.optString("format_date")
                    ));
                }
                specialRecycler.setAdapter(specialOffersAdapter);
            }

            if (jsonTickets != null && jsonTickets.length() > 0) {
                ticketLayout.setVisibility(View.VISIBLE);
                // This guard works the same way as the deals guard and stops tickets being added
                // twice.
                if (tickets.isEmpty()) for (int i = 0; i < jsonTickets.length(); i++) {
                    jsonObject = jsonTickets.optJSONObject(i);
                    tickets.add(new Ticket(
                            jsonObject.optInt("ticket_id"),
                            jsonObject.optString("name"),
                            jsonObject.optInt("min_price"),
                            jsonObject.optString("image"),
                            jsonObject.optString("logo"),
                            jsonObject.optInt("favorite") == 1)
                    );
                }
                ticketRecycler.setAdapter(ticketsAdapter);
            }
        } catch (JSONException e) {
            // The error is only logged, and any section not yet reached stays hidden.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This redraws both lists on each resume, so favorite changes made by `onMessageEvent`
        // while the fragment was in the background show up.
        specialOffersAdapter.notifyDataSetChanged();
        ticketsAdapter.notifyDataSetChanged();
    }
}
