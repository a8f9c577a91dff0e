/*
 * Shows a venue's deal details built from three JSON strings: an item object, a locations array
 * and a photos array. Each one is parsed in its own try block, so bad data in one leaves the other
 * sections working. The item gives the HTML description, website, category and tags. The locations
 * fill an address list, and the photos fill a four-column gallery. Tapping the website opens it
 * and posts a click record built from the shared preferences.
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
import com.wefika.flowlayout.FlowLayout;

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
import me.garrevio.apc.widgets.view.Tag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.geekpro.gallery.adapter.PhotosAdapter;

public class DealDetails extends Fragment {
    /**
     * These are the application's preferences, passed to `ParamsUtils` when a website click is
     * recorded.
     */
    private SharedPreferences prefs;

    /**
     * The three strings are kept raw and only parsed when the view is created.
     */
    public static Fragment newInstance(String item, String locations, String photos) {
        Fragment f = new DealDetails();
        Bundle b = new Bundle();

        b.putString("item", item);
        b.putString("locations", locations);
        b.putString("photos", photos);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = ((APC) getActivity().getApplication()).getPreferences();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deal_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lists and adapters are local, so each new view starts empty and rows are never added
        // twice.
        List<Location> locationList = new ArrayList<>();
        AddressAdapter addressAdapter = new AddressAdapter(getActivity(), locationList);

        List<uz.geekpro.gallery.util.Photo> photoList = new ArrayList<>();
        PhotosAdapter photosAdapter = new PhotosAdapter(getActivity(), photoList);

        TextView textView = (TextView) view.findViewById(R.id.description);

        RecyclerView address = (RecyclerView) view.findViewById(R.id.recycler_address);
        address.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fixed size and nested scrolling turned off make the address list lay out at full height
        // and leave scrolling to its parent.
        address.setHasFixedSize(true);
        address.setNestedScrollingEnabled(false);
        address.setAdapter(addressAdapter);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // The gallery is a vertical grid with four photos per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(photosAdapter);

        TextView webTextView = (TextView) view.findViewById(R.id.website);
        TextView categoryTextView = (TextView) view.findViewById(R.id.category);

        FlowLayout tag = (FlowLayout) view.findViewById(R.id.tags);

        JSONArray jsonArray;
        JSONObject jsonObject;
        int length;

        try {
            // If "item" is missing or invalid, the catch skips the description, website, category
            // and tags. Locations and photos still load because they are parsed separately.
            JSONObject item = new JSONObject(getArguments().getString("item", ""));

            String id = item.optString("venue_id");
            String description = item.optString("description");
            String website = item.optString("website");
            String category = item.optString("category");

            // The venue id and the deals type go to the address adapter before any rows exist.
            addressAdapter.setConfSaveClick(id, Type.DEALS);

            if (!description.equals("")) {
                textView.setVisibility(View.VISIBLE);

                // This removes the literal backslash-n and backslash-t sequences, as in the offers
                // screen.
                description = description.replace("\\n", "").replace("\\t", "");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(textView, getResources(), Picasso.get()), null));
                } else {
                    textView.setText(Html.fromHtml(description, new PicassoImageGetter(textView, getResources(), Picasso.get()), null));
                }
            }

            if (!website.equals("")) {
                view.findViewById(R.id.web).setVisibility(View.VISIBLE);

                webTextView.setText(website);

                // Both callbacks are empty, so whether the click record succeeds or fails has no
                // effect on the screen.
                view.findViewById(R.id.web).setOnClickListener(v -> {
                    ViewUtils.website(getActivity(), item.optString("website"));

                    new AsyncHttpClient(getActivity()) {
                        @Override
                        public void onSuccess(String response, int statusCode) {

                        }

                        @Override
                        public void onFailed(String data) {

                        }
                    }.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(prefs, id, ClickType.DEAL_LINK));
                });
            }

            if (!category.equals("")) {
                view.findViewById(R.id.category_layout).setVisibility(View.VISIBLE);

                categoryTextView.setText(category);
            }

            // `getJSONArray` throws when "tags" is absent. By then the description, website and
            // category are already set, so only the tags are lost.
            jsonArray = item.getJSONArray("tags");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);

                tag.addView(ViewUtils.getTagView(getActivity(), new Tag(1, jsonObject.optString("name"))));
            }

            // Tag views are added before this check, so the section appears only when at least one
            // tag was added.
            if (jsonArray.length() > 0) {
                view.findViewById(R.id.tags_layout).setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A missing or invalid locations string throws here, and the address section stays
            // hidden.
            jsonArray = new JSONArray(getArguments().getString("locations", ""));
            length = jsonArray.length();

            for (int i = 0; i < length; i++) {
                jsonObject = jsonArray.optJSONObject(i);

                // Latitude and longitude are read as strings, not numbers.
                locationList.add(new Location(
                        jsonObject.optInt("id"),
                        jsonObject.optString("latitude"),
                        jsonObject.optString("longitude"),
                        jsonObject.optString("email"),
                        jsonObject.optString("phone"),
                        jsonObject.optString("full_address"))
                );
            }

            if (locationList.size() > 0) {
                view.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
            }

            // The adapter was attached while its list was empty, so it has to be notified once all
            // rows are added.
            addressAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonArray = new JSONArray(getArguments().getString("photos", ""));
            if (jsonArray.length() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.optJSONObject(i).optString("photo");
                    // A value starting with "http" (which covers https too) is used as a full URL.
                    // Anything else is a relative name, passed with the uploads base to the
                    // two-argument `Photo` constructor.
                    if (url.startsWith("http")) photoList.add(new uz.geekpro.gallery.util.Photo(url));
                    else
                        photoList.add(new uz.geekpro.gallery.util.Photo("http://backend.example/uploads/venues/", url));
                }

                // The notify runs only when at least one photo was added; otherwise the grid stays
                // hidden.
                photosAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
