/*
 * Fills an event detail screen from three JSON strings passed as arguments: an event object with a
 * description and start/end times, an array of locations, and an array of photos. Each string is
 * parsed in its own try block, so malformed locations or photos do not stop the rest of the screen
 * from being filled. Sections keep their layout state and are switched to VISIBLE only when their
 * data is present. The lists start empty with their adapters already attached, and are then filled
 * and announced with notifyDataSetChanged.
 */
package me.garrevio.apc.ui.fragments.main;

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

import me.garrevio.apc.R;
import me.garrevio.apc.util.PicassoImageGetter;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.AddressAdapter;
import me.garrevio.apc.widgets.view.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.geekpro.gallery.adapter.PhotosAdapter;
import uz.geekpro.gallery.util.Photo;

public class EventDetails extends Fragment {

    /**
     * All three values are stored as raw JSON strings: "item" must be an object, while "locations"
     * and "photos" must be arrays.
     */
    public static Fragment newInstance(final String item, final String locations, final String photos) {
        EventDetails fragment = new EventDetails();
        Bundle bundle = new Bundle();
        bundle.putString("item", item);
        bundle.putString("locations", locations);
        bundle.putString("photos", photos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lists and adapters are local to each onViewCreated call, so a recreated view parses the
        // arguments from scratch instead of appending to old rows.
        List<Location> locations = new ArrayList<>();
        AddressAdapter addressAdapter = new AddressAdapter(getActivity(), locations);
        List<Photo> photoList = new ArrayList<>();
        PhotosAdapter photosAdapter = new PhotosAdapter(getActivity(), photoList);

        TextView description = view.findViewById(R.id.description);
        RecyclerView addressRecycler = view.findViewById(R.id.recycler_address);
        addressRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fixed size tells RecyclerView that adapter changes do not alter its own dimensions.
        // Nested scrolling is turned off so this list does not take part in a scrolling parent's
        // nested scroll.
        addressRecycler.setHasFixedSize(true);
        addressRecycler.setNestedScrollingEnabled(false);
        addressRecycler.setAdapter(addressAdapter);

        TextView date = view.findViewById(R.id.date);
        RecyclerView photosRecycler = view.findViewById(R.id.recycler);
        // Photos are laid out four per row in a vertical grid.
        photosRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        photosRecycler.setAdapter(photosAdapter);

        try {
            JSONObject jsonItem = new JSONObject(getArguments().getString("item", ""));
            // The event id is handed to the address adapter with Type.EVENTS before the
            // description is parsed, so it is set even when later fields are missing.
            addressAdapter.setConfSaveClick(jsonItem.optString("event_id"), Type.EVENTS);

            String temp;
            if (!(temp = jsonItem.optString("description")).equals("")) {
                description.setVisibility(View.VISIBLE);
                // Removes the two-character sequences backslash-n and backslash-t, not real
                // newline or tab characters.
                temp = temp.replace("\\n", "").replace("\\t", "");
                // The flags-taking fromHtml overload needs API 24, so earlier versions use the
                // older overload. Both load inline images through PicassoImageGetter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    description.setText(Html.fromHtml(temp, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                } else {
                    description.setText(Html.fromHtml(temp, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                }
            }

            // optString gives "" for absent keys, so the joined text equals "\n" only when both
            // start and end are empty. With start "10:00" and no end, the date shows "10:00"
            // followed by an empty line.
            if (!(temp = jsonItem.optString("start") + "\n" + jsonItem.optString("end")).equals("\n")) {
                view.findViewById(R.id.date_layout).setVisibility(View.VISIBLE);
                date.setText(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // An empty or missing argument makes the JSONArray constructor throw, which leaves the
            // address section hidden. Missing fields in a location fall back to 0 or "".
            JSONArray jsonLocations = new JSONArray(getArguments().getString("locations", ""));
            for (int i = 0, len = jsonLocations.length(); i < len; i++) {
                JSONObject jsonLocation = jsonLocations.optJSONObject(i);
                Location location = new Location(
                        jsonLocation.optInt("id"),
                        jsonLocation.optString("latitude"),
                        jsonLocation.optString("longitude"),
                        jsonLocation.optString("email"),
                        jsonLocation.optString("phone"),
                        jsonLocation.optString("full_address")
                );
                locations.add(location);
            }
            // The address section appears only when at least one location was parsed.
            if (locations.size() > 0) {
                view.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
            }
            addressAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The photo section appears only for a non-empty array. The adapter is notified once,
            // after all photos are added.
            JSONArray jsonPhotos = new JSONArray(getArguments().getString("photos", ""));
            if (jsonPhotos.length() > 0) {
                photosRecycler.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonPhotos.length(); i++) {
                    // Each element is expected to be an object with a "photo" string. The check
                    // below treats any value starting with http, including https, as an already
                    // complete address.
                    String photo = jsonPhotos.optJSONObject(i).optString("photo");
                    // Relative photo names are resolved against the uploads folder
                    if (photo.startsWith("http")) {
                        photoList.add(new Photo(photo));
                    } else {
                        photoList.add(new Photo("http://backend.example/uploads/events/", photo));
                    }
                }
                photosAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
