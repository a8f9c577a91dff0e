/*
 * Builds a sport's detail screen from three JSON strings passed as fragment arguments: the sport
 * item, its locations and its photos. onViewCreated sets up two RecyclerViews over empty lists,
 * then parses each string in its own try block, so a malformed or missing string leaves only its
 * own section unfilled while the others still load. Parsing the item stores the sport id and any
 * contact phone and email in fields. onClick later reads those fields to open the dialer or mail
 * app and to report the tap to the backend along with the stored preferences.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.PicassoImageGetter;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.ClickType;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.AddressAdapter;
import me.garrevio.apc.widgets.view.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.geekpro.gallery.adapter.PhotosAdapter;
import uz.geekpro.gallery.util.Photo;

public class SportDetails extends Fragment implements View.OnClickListener {

    /**
     * Application-wide preferences, obtained in onCreate and handed to ParamsUtils whenever a
     * click is recorded.
     */
    private SharedPreferences prefs;

    /**
     * Stay null unless the item JSON has a non-empty contact_email or contact_phone; onClick
     * ignores a tap whose value is still null.
     */
    private String email;
    private String phone;

    /**
     * The item's sport_id as a string, set while parsing the item and reused both by the address
     * adapter and by click reports; it stays null if the item JSON fails to parse.
     */
    private String id;

    /**
     * Only the raw strings go into the arguments bundle and all parsing happens in onViewCreated,
     * so the same strings are parsed again each time the view is recreated.
     */
    public static Fragment newInstance(String item, String locations, String photos){
        Fragment fragment = new SportDetails();

        Bundle bundle = new Bundle();
        bundle.putString("item", item);
        bundle.putString("locations", locations);
        bundle.putString("photos", photos);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the hosting activity's Application to be an APC.
        prefs = ((APC) getActivity().getApplication()).getPreferences();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sport_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached to both rows unconditionally, but the rows are made visible below
        // only when a value exists.
        view.findViewById(R.id.phone).setOnClickListener(this);
        view.findViewById(R.id.email).setOnClickListener(this);

        // Both adapters wrap lists that are still empty; each list is filled during parsing and
        // its adapter is notified afterwards.
        List<Location> locations = new ArrayList<>();
        AddressAdapter addressAdapter = new AddressAdapter(getActivity(), locations);

        List<Photo> photos = new ArrayList<>();
        PhotosAdapter photosAdapter = new PhotosAdapter(getActivity(), photos);

        TextView description = view.findViewById(R.id.description);

        RecyclerView addressRecycler = view.findViewById(R.id.recycler_address);
        addressRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        addressRecycler.setHasFixedSize(true);
        // The list is excluded from nested scrolling, and setHasFixedSize tells RecyclerView that
        // content changes do not alter the view's own size.
        addressRecycler.setNestedScrollingEnabled(false);
        addressRecycler.setAdapter(addressAdapter);

        RecyclerView recycler = view.findViewById(R.id.recycler);
        // Photos are laid out four per row, filling top to bottom.
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        recycler.setAdapter(photosAdapter);

        try {
            // A missing "item" argument falls back to an empty string, which makes the JSONObject
            // constructor throw, so the catch skips every item-based section.
            JSONObject jsonObject = new JSONObject(getArguments().getString("item", ""));

            id = jsonObject.optString("sport_id");

            // Must run after the id is read, because the adapter is configured with that id and
            // Type.SPORTS for saving clicks on individual addresses.
            addressAdapter.setConfSaveClick(id, Type.SPORTS);

            String descriptionText = jsonObject.optString("description");

            if (!descriptionText.equals("")){
                description.setVisibility(View.VISIBLE);

                // The patterns are the two-character texts backslash-n and backslash-t, not real
                // control characters, so escaped sequences left in the server text are removed
                // before HTML parsing; a literal "a\nb" becomes "ab".
                descriptionText = descriptionText.replace("\\n", "").replace("\\t", "");

                // The Html.fromHtml overload that takes flags exists only from API 24 (N), so
                // older devices use the overload without flags; PicassoImageGetter loads any
                // inline images into the TextView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    description.setText(Html.fromHtml(descriptionText, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                else
                    description.setText(Html.fromHtml(descriptionText, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
            }

            String contactPerson = jsonObject.optString("contact_person");

            if (!contactPerson.equals("")) {
                view.findViewById(R.id.profile).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.profile_text)).setText(contactPerson);
            }

            String contactEmail = jsonObject.optString("contact_email");

            if (!contactEmail.equals("")) {

                email = contactEmail;

                view.findViewById(R.id.email).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.email_text)).setText(contactEmail);
            }

            String contactPhone = jsonObject.optString("contact_phone");

            if (!contactPhone.equals("")) {

                phone = contactPhone;

                view.findViewById(R.id.phone).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.phone_text)).setText(contactPhone);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Each location is read with opt getters, so a missing field becomes 0 or an empty
            // string instead of failing the parse.
            JSONArray jsonArray = new JSONArray(getArguments().getString("locations", ""));

            int length = jsonArray.length();

            for (int i = 0; i < length; i++){
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                Location location = new Location(
                        jsonObject.optInt("id"),
                        jsonObject.optString("latitude"),
                        jsonObject.optString("longitude"),
                        jsonObject.optString("email"),
                        jsonObject.optString("phone"),
                        jsonObject.optString("full_address")
                );

                locations.add(location);
            }

            // The address section stays hidden when the array is empty.
            if (locations.size() > 0){
                view.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
            }

            addressAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try{

            JSONArray jsonArray = new JSONArray(getArguments().getString("photos", ""));

            // With zero photos the grid stays hidden and the adapter is never notified.
            if (jsonArray.length() > 0) {

                recycler.setVisibility(View.VISIBLE);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    String link = jsonObject.optString("photo");

                    // Absolute links are kept as they are; any other value is treated as a file
                    // name under the backend's sports upload folder, so "a.jpg" becomes that
                    // folder followed by "a.jpg".
                    if (link.startsWith("http"))
                        photos.add(new Photo(link));
                    else
                        photos.add(new Photo("http://backend.example/uploads/sports/", link));
                }
                photosAdapter.notifyDataSetChanged();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Both callbacks are empty, so each click report is fire-and-forget and its result never
        // reaches the UI.
        AsyncHttpClient client = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int code) {
            }

            @Override
            public void onFailed(String errorMsg) {
            }
        };

        switch (view.getId()){

            case R.id.phone:

                if (phone != null) {

                    // The dialer or mail app opens first, then the report is sent with the stored
                    // sport id and a click type that tells phone taps from email taps.
                    ViewUtils.dial(getActivity(), phone);

                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_PHONE));
                }

                break;

            case R.id.email:

                if (email != null) {

                    ViewUtils.email(getActivity(), email);

                    client.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.SPORT_EMAIL));
                }

                break;
        }
    }
}
