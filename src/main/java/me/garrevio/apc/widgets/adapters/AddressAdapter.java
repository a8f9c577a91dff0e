/*
 * Shows a list of locations as address rows with location, phone and email actions. Tapping a
 * location opens it through ViewUtils with a latitude,longitude string. Tapping phone or email
 * dials or opens email. Once setConfSaveClick has supplied an id and a section Type, each such tap
 * also sends a click record built by ParamsUtils through a new AsyncHttpClient whose callbacks do
 * nothing. The locations list is held by reference, so changes to it appear only after the adapter
 * is notified.
 */
package me.garrevio.apc.widgets.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.ClickType;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.holders.AddressViewHolder;
import me.garrevio.apc.widgets.view.Location;

public class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {
    private Context context;
    private List<Location> locations;
    /**
     * Read from the APC application in the constructor; click saving is skipped while it is null.
     */
    private SharedPreferences prefs = null;
    /**
     * Stays null until setConfSaveClick is called, and while it or type is null no click is sent.
     */
    private String id = null;
    private Type type = null;

    public AddressAdapter(Activity context, List<Location> locations) {
        this.context = context;
        this.locations = locations;
        // The cast requires the activity's application to be an APC, otherwise a
        // ClassCastException is thrown.
        prefs = ((APC) context.getApplication()).getPreferences();
    }

    /**
     * Call this before rows are tapped, or the listeners only dial or email. Passing null for
     * either argument turns click saving off again.
     */
    public void setConfSaveClick(String id, Type type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One listener is created per view holder. It reads locations, id and type at click time,
        // so later calls to setConfSaveClick also apply to rows that already exist.
        AddressViewHolder.ClickListener clickListener = new AddressViewHolder.ClickListener() {
            @Override
            public void onLocation(int position) {
                // Example: a latitude of 1.5 and a longitude of 2.25 become the string "1.5,2.25"
                // through string concatenation.
                Location location = locations.get(position);
                ViewUtils.onLocation(context, location.getAddress(),
                        location.getLatitude() + "," + location.getLongitude());
            }

            @Override
            public void onPhone(int position) {
                ViewUtils.dial(context, locations.get(position).getPhone());

                // The dial happens first and regardless; the click is recorded only when all three
                // values are present.
                if (type != null && id != null && prefs != null) {
                    // A new task is created for every click, and both callbacks are empty, so the
                    // response and any failure are ignored.
                    AsyncHttpClient task = new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String message, int code) {}

                        @Override
                        public void onFailed(String error) {}
                    };

                    // The section type picks the *_PHONE click type.
                    switch (type) {
                        case SPECIAL_OFFERS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPECIAL_OFFER_PHONE));
                            break;
                        case NEWS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.NEWS_PHONE));
                            break;
                        case EVENTS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.EVENT_PHONE));
                            break;
                        case CLUBS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.CLUB_PHONE));
                            break;
                        // The DEALS section sends DEAL_PHONE, whose value is venue_phone.
                        case DEALS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.DEAL_PHONE));
                            break;
                        case TICKETS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.TICKET_PHONE));
                            break;
                        case SPORTS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_PHONE));
                            break;
                    }
                }
            }

            @Override
            public void onEmail(int position) {
                ViewUtils.email(context, locations.get(position).getEmail());

                if (type != null && id != null && prefs != null) {
                    AsyncHttpClient task = new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String message, int code) {}

                        @Override
                        public void onFailed(String error) {}
                    };

                    // Same mapping as for phone clicks, using each section's *_EMAIL constant; for
                    // example, TICKETS sends ticket_email.
                    switch (type) {
                        case SPECIAL_OFFERS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPECIAL_OFFER_EMAIL));
                            break;
                        case NEWS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.NEWS_EMAIL));
                            break;
                        case EVENTS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.EVENT_EMAIL));
                            break;
                        case CLUBS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.CLUB_EMAIL));
                            break;
                        case DEALS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.DEAL_EMAIL));
                            break;
                        case TICKETS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.TICKET_EMAIL));
                            break;
                        case SPORTS:
                            task.execute("https://new.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_EMAIL));
                            break;
                    }
                }
            }
        };

        return new AddressViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_address,
                        parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        // Coordinates are not bound here; they are read only when the location action fires.
        Location location = locations.get(position);

        holder.setAddress(location.getAddress());
        holder.setPhone(location.getPhone());
        holder.setEmail(location.getEmail());
    }

    @Override
    public int getItemCount() {
        // Counts every location in the shared list, so an empty list shows no rows.
        return locations.size();
    }
}
