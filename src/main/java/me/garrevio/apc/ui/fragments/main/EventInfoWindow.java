/*
 * A map info window for an event, showing its date, name, address and photo. It offers phone,
 * email and map actions, which are greyed out when their data is missing. The two factories copy
 * everything needed into the arguments, and onCreate reads them back together with the app
 * preferences. onViewCreated wires the enabled buttons to this fragment. onClick then dismisses
 * the window through the listener, runs the action and records phone and email taps with the
 * server. The listener is handed to the base class through setListener rather than stored in the
 * arguments.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.ClickType;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.Location;

public class EventInfoWindow extends InfoWindow implements View.OnClickListener {

    /**
     * The event id as text, passed to every recorded click.
     */
    private String id;
    /**
     * The arguments are cached in onCreate, and every view setup and click handler reads from this
     * bundle.
     */
    private Bundle bundle;
    private SharedPreferences prefs;

    /**
     * Uses the event's own location for contacts and coordinates. It sets "listener" to true, so
     * tapping the window body reports the event id back through onInfoWindowClick.
     */
    public static EventInfoWindow newInstance(final Event event, final OnClickListener listener) {
        final EventInfoWindow infoWindow = new EventInfoWindow();
        Bundle bundle = new Bundle();
        bundle.putInt("id", event.getId());
        bundle.putString("date", event.getDate());
        bundle.putString("name", event.getName());
        bundle.putString("address", event.getAddress());
        bundle.putString("photo", event.getPhoto());
        bundle.putString("email", event.getLocation().getEmail());
        bundle.putString("phone", event.getLocation().getPhone());
        bundle.putDouble("latitude", event.getLocation().getLatitude());
        bundle.putDouble("longitude", event.getLocation().getLongitude());
        bundle.putBoolean("listener", true);
        infoWindow.setArguments(bundle);
        infoWindow.setListener(listener);
        return infoWindow;
    }

    /**
     * Variant for one specific location of an event: address, contacts and coordinates come from
     * the given location. "listener" is false, so the window body is not clickable, though the
     * action buttons still work.
     */
    public static EventInfoWindow newInstance(final Event event, final Location location, final OnClickListener listener) {
        final EventInfoWindow infoWindow = new EventInfoWindow();
        Bundle bundle = new Bundle();
        bundle.putInt("id", event.getId());
        bundle.putString("date", event.getDate());
        bundle.putString("name", event.getName());
        bundle.putString("address", location.getAddress());
        bundle.putString("photo", event.getPhoto());
        bundle.putString("email", location.getEmail());
        bundle.putString("phone", location.getPhone());
        bundle.putDouble("latitude", location.getLatitude());
        bundle.putDouble("longitude", location.getLongitude());
        bundle.putBoolean("listener", false);
        infoWindow.setArguments(bundle);
        infoWindow.setListener(listener);
        return infoWindow;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host application must be the APC class, because its preferences are needed to build
        // the click-record parameters.
        prefs = ((APC) getActivity().getApplication()).getPreferences();
        bundle = getArguments();
        id = String.valueOf(bundle.getInt("id"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_window_in_map_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only windows created by the first factory make their body clickable.
        if (bundle.getBoolean("listener")) {
            view.findViewById(R.id.main).setOnClickListener(this);
        }
        // An empty phone or email gets a grey icon and no click listener, so onClick never
        // receives taps on that button.
        if (bundle.getString("phone").equals("")) {
            ((ImageView) view.findViewById(R.id.phone)).setImageResource(R.drawable.ic_details_phone_grey);
        } else {
            view.findViewById(R.id.phone).setOnClickListener(this);
        }
        if (bundle.getString("email").equals("")) {
            ((ImageView) view.findViewById(R.id.email)).setImageResource(R.drawable.ic_details_email_grey);
        } else {
            view.findViewById(R.id.email).setOnClickListener(this);
        }
        // Coordinates of exactly 0,0 are treated as having no location. Any other pair, even with
        // one zero, enables the map button.
        if (bundle.getDouble("latitude") == 0 && bundle.getDouble("longitude") == 0) {
            ((ImageView) view.findViewById(R.id.on_map)).setImageResource(R.drawable.ic_details_on_map_grey);
        } else {
            view.findViewById(R.id.on_map).setOnClickListener(this);
        }

        // The date goes into the field shared with discount text, and this window always makes
        // that field visible.
        TextView durationText = view.findViewById(R.id.discountOrDuration);
        durationText.setVisibility(View.VISIBLE);
        durationText.setText(bundle.getString("date", ""));
        ((TextView) view.findViewById(R.id.name)).setText(bundle.getString("name"));
        ((TextView) view.findViewById(R.id.address)).setText(bundle.getString("address"));
        RoundedImageView logo = view.findViewById(R.id.logo);
        // Glide loads the photo URL into the rounded logo view.
        Glide.with(getActivity()).load(bundle.getString("photo")).into(logo);
    }

    @Override
    public void onClick(View v) {
        // Every tap first asks the listener to dismiss this window, and only then runs the action
        // for the tapped view.
        if (getListener() != null) {
            getListener().onDismiss(this);
        }

        // Both callbacks are empty, so the result of recording a click, success or failure, has no
        // effect on what the user sees.
        AsyncHttpClient httpClient = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(final String response, final int code) {

            }

            @Override
            public void onFailed(final String message) {

            }
        };

        switch (v.getId()) {
            case R.id.main:
                if (getListener() != null) {
                    getListener().onInfoWindowClick(bundle.getInt("id"));
                }
                break;
            case R.id.phone:
                String phone = bundle.getString("phone");
                // The semicolon is checked before the comma, so "a;b,c" splits into "a" and "b,c".
                // A single number is dialed as is. Each branch records one EVENT_PHONE click.
                if (phone.contains(";")) {
                    String[] phones = phone.split(";");
                    ViewUtils.dial(getActivity(), phones);
                    httpClient.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.EVENT_PHONE));
                } else if (phone.contains(",")) {
                    String[] phones = phone.split(",");
                    ViewUtils.dial(getActivity(), phones);
                    httpClient.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.EVENT_PHONE));
                } else {
                    ViewUtils.dial(getActivity(), phone);
                    httpClient.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.EVENT_PHONE));
                }
                break;
            case R.id.email:
                String email = bundle.getString("email");
                // Uses the same splitting rule as phones. Each branch records one EVENT_EMAIL
                // click after opening the mail action.
                if (email.contains(";")) {
                    String[] emails = email.split(";");
                    ViewUtils.email(getActivity(), emails);
                    httpClient.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.EVENT_EMAIL));
                } else if (email.contains(",")) {
                    String[] emails = email.split(",");
                    ViewUtils.email(getActivity(), emails);
                    httpClient.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.EVENT_EMAIL));
                } else {
                    ViewUtils.email(getActivity(), email);
                    httpClient.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.EVENT_EMAIL));
                }
                break;
            case R.id.on_map:
                // Coordinates are passed as one "latitude,longitude" string, so 41.3 and 69.2
                // become "41.3,69.2". Map taps are not recorded as clicks.
                ViewUtils.onLocation(getActivity(), bundle.getString("name"), bundle.getDouble("latitude") + "," + bundle.getDouble("longitude"));
                break;
        }
    }
}
