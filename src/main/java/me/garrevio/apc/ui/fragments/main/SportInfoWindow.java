/*
 * Shows a compact card for one sport, built from values that one of two factory methods copies
 * into the arguments bundle. The first factory takes the address and contacts from the sport's own
 * location and makes the whole card clickable. The second takes them from a given Location and
 * leaves the card itself unclickable. onViewCreated greys out the phone, email and map icons that
 * have no data and wires only the rest. onClick first asks the listener to dismiss the window,
 * then opens the dialer, mail app or map or forwards the card tap, and records phone and email
 * taps with the backend.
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
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.Sport;

public class SportInfoWindow extends InfoWindow implements View.OnClickListener {

    /**
     * The arguments bundle, cached in onCreate; every later read goes through it.
     */
    private Bundle bundle;

    private SharedPreferences prefs;

    /**
     * The int id converted to a string in onCreate, the form the click parameters take.
     */
    private String id;

    public static SportInfoWindow newInstance(Sport sport, OnClickListener listener){
        SportInfoWindow fragment = new SportInfoWindow();

        Bundle bundle = new Bundle();
        bundle.putInt("id", sport.getId());
        bundle.putString("name", sport.getName());
        bundle.putString("address", sport.getAddress());
        bundle.putString("photo", sport.getPhoto());
        bundle.putString("email", sport.getLocation().getEmail());
        bundle.putString("phone", sport.getLocation().getPhone());
        bundle.putDouble("latitude", sport.getLocation().getLatitude());
        bundle.putDouble("longitude", sport.getLocation().getLongitude());
        // In onViewCreated this flag decides whether the card's main view gets a click listener;
        // it is true here and false in the per-location factory.
        bundle.putBoolean("listener", true);

        fragment.setArguments(bundle);

        fragment.setListener(listener);

        return fragment;
    }

    public static SportInfoWindow newInstance(Sport sport, Location location, OnClickListener listener){
        SportInfoWindow fragment = new SportInfoWindow();

        Bundle bundle = new Bundle();
        bundle.putInt("id", sport.getId());
        bundle.putString("name", sport.getName());
        // The address and contacts come from the passed location rather than from the sport's own,
        // so the same sport can be shown once for each of its locations.
        bundle.putString("address", location.getAddress());
        bundle.putString("photo", sport.getPhoto());
        bundle.putString("email", location.getEmail());
        bundle.putString("phone", location.getPhone());
        bundle.putDouble("latitude", location.getLatitude());
        bundle.putDouble("longitude", location.getLongitude());
        bundle.putBoolean("listener", false);

        fragment.setArguments(bundle);

        fragment.setListener(listener);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = ((APC) getActivity().getApplication()).getPreferences();

        bundle = getArguments();

        id = String.valueOf(bundle.getInt("id"));

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_window_in_map_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (bundle.getBoolean("listener"))
            view.findViewById(R.id.main).setOnClickListener(this);

        // An empty phone or email greys its icon and gets no listener, so onClick never receives
        // that view with an empty value.
        if (bundle.getString("phone").equals(""))
            ((ImageView) view.findViewById(R.id.phone)).setImageResource(R.drawable.ic_details_phone_grey);
        else
            view.findViewById(R.id.phone).setOnClickListener(this);

        if (bundle.getString("email").equals(""))
            ((ImageView) view.findViewById(R.id.email)).setImageResource(R.drawable.ic_details_email_grey);
        else
            view.findViewById(R.id.email).setOnClickListener(this);

        // A point at exactly 0,0 counts as having no location; if only one coordinate is zero, the
        // map button stays active.
        if (bundle.getDouble("latitude") == 0 && bundle.getDouble("longitude") == 0)
            ((ImageView) view.findViewById(R.id.on_map)).setImageResource(R.drawable.ic_details_on_map_grey);
        else
            view.findViewById(R.id.on_map).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.name)).setText(bundle.getString("name"));
        ((TextView) view.findViewById(R.id.address)).setText(bundle.getString("address"));

        RoundedImageView logo = view.findViewById(R.id.logo);

        // Glide loads the photo URL into the rounded logo asynchronously.
        Glide.with(getActivity())
                .load(bundle.getString("photo"))
                .into(logo);
    }

    @Override
    public void onClick(View v) {

        // Every tap, on any view, asks the listener to dismiss this window before the action runs.
        if (getListener() != null)
            getListener().onDismiss(this);

        AsyncHttpClient client = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int code) {
            }

            @Override
            public void onFailed(String errorMsg) {
            }
        };

        switch (v.getId()){

            case R.id.main:

                // Passes the numeric id, not the string form used in click reports.
                if (getListener() != null)
                    getListener().onInfoWindowClick(bundle.getInt("id"));

                break;

            case R.id.on_map:

                // The coordinates are joined as "latitude,longitude", so 41.3 and 69.2 give
                // "41.3,69.2".
                ViewUtils.onLocation(getActivity(), bundle.getString("name"), bundle.getDouble("latitude") + "," + bundle.getDouble("longitude"));
                break;

            case R.id.phone:

                String phone = bundle.getString("phone");

                // Several numbers may be separated by ';' or ','
                if (phone.contains(";")){
                    // ';' is checked before ',', so a value such as "1;2,3" is split only on ';',
                    // giving "1" and "2,3".
                    String[] phones = phone.split(";");

                    ViewUtils.dial(getActivity(), phones);
                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_PHONE));

                }else if (phone.contains(",")){
                    String[] phones = phone.split(",");

                    ViewUtils.dial(getActivity(), phones);
                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_PHONE));
                } else {

                    // A single number goes to the String overload of dial; all three branches
                    // record the same SPORT_PHONE click after dialing.
                    ViewUtils.dial(getActivity(), phone);
                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_PHONE));
                }

                break;

            case R.id.email:

                String email = bundle.getString("email");
                
                // The same splitting rules as for phone apply, with ';' taking precedence over
                // ','; every branch records a SPORT_EMAIL click after the mail app is opened.
                if (email.contains(";")){
                    String[] emails = email.split(";");

                    ViewUtils.email(getActivity(), emails);
                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_EMAIL));

                }else if (email.contains(",")){
                    String[] emails = email.split(",");

                    ViewUtils.email(getActivity(), emails);
                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_EMAIL));
                } else {

                    ViewUtils.email(getActivity(), email);
                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_EMAIL));
                }

                break;
        }
    }
}
