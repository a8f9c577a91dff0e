/*
 * Shows the details page of a special offer, built from JSON strings passed as fragment arguments.
 * newInstance packs the offer id, a parent JSON object, JSON arrays of locations and photos, photo
 * base paths and a parent type into the arguments. onViewCreated parses them in three separate try
 * blocks, so a bad parent object still lets locations and photos load. The parent object fills the
 * description, website, category and tags and supplies the parent id, which onClick later uses
 * with the type to open a venue or club screen. Tapping the website row posts a click record to
 * the backend.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.ClubActivity;
import me.garrevio.apc.ui.activities.DealActivity;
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
import uz.geekpro.gallery.util.Photo;

public class SpecialOfferDetails extends Fragment implements View.OnClickListener {
    /**
     * Application-wide preferences, read in onCreate and passed into the click-recording request
     * parameters.
     */
    private SharedPreferences prefs;

    /**
     * Parent type from the "type" argument; onViewCreated sets it and onClick compares it again to
     * choose the screen to open.
     */
    private String parentType;
    /**
     * Id of the parent venue or club, taken from "venue_id" or "club_id"; optInt gives 0 when the
     * key is absent. It is set only for those two types.
     */
    private int parentId;

    /**
     * Every value is stored as a string. "parent" must hold a JSON object and "locations" and
     * "photos" must hold JSON arrays, otherwise the matching section stays hidden after the parse
     * error is logged.
     */
    public static Fragment newInstance(String dealId, String parent, String locations,
                                String photos, String thumb, String full, String type) {
        SpecialOfferDetails fragment = new SpecialOfferDetails();
        Bundle bundle = new Bundle();
        bundle.putString("deal_id", dealId);
        bundle.putString("parent", parent);
        bundle.putString("locations", locations);
        bundle.putString("photos", photos);
        bundle.putString("thumb", thumb);
        bundle.putString("full", full);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read here, before the view exists, so the website click handler can use
        // them later.
        prefs = ((APC) getActivity().getApplication()).getPreferences();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_special_offer_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Location> locations = new ArrayList<>();
        // Both adapters are built around lists that are still empty; the lists are filled later in
        // this method and the adapters are notified afterwards.
        AddressAdapter addressAdapter = new AddressAdapter(getActivity(), locations);

        List<Photo> photos = new ArrayList<>();
        PhotosAdapter photosAdapter = new PhotosAdapter(getActivity(), photos);

        TextView description = view.findViewById(R.id.description);
        Button goTo = view.findViewById(R.id.go_to);
        RecyclerView addresses = view.findViewById(R.id.recycler_address);
        addresses.setLayoutManager(new LinearLayoutManager(getActivity()));
        addresses.setHasFixedSize(true);
        // Nested scrolling is switched off so the address list does not scroll on its own inside
        // the page.
        addresses.setNestedScrollingEnabled(false);
        addresses.setAdapter(addressAdapter);

        RecyclerView photosList = view.findViewById(R.id.recycler);
        // Photos show as a vertical grid four columns wide.
        photosList.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        photosList.setAdapter(photosAdapter);

        TextView website = view.findViewById(R.id.website);
        TextView category = view.findViewById(R.id.category);
        FlowLayout tags = view.findViewById(R.id.tags);

        // The "thumb" and "full" arguments are relative paths. Prefixing the backend host turns
        // them into base URLs, which are used only for photos whose link is not already absolute.
        String thumbUrl = "http://backend.example" + getArguments().getString("thumb", "");
        String fullUrl = "http://backend.example" + getArguments().getString("full", "");
        // A missing type falls back to an empty string, which later hits the default branch and
        // hides the go-to button.
        parentType = getArguments().getString("type", "");

        try {
            JSONObject jsonObject = new JSONObject(getArguments().getString("parent", ""));

            final String dealId = getArguments().getString("deal_id", "");
            // Clicks on addresses are recorded against this offer id with the special offer type.
            addressAdapter.setConfSaveClick(dealId, Type.SPECIAL_OFFERS);

            String descriptionValue = jsonObject.optString("description");
            final String webString = jsonObject.optString("website");
            String categoryText = jsonObject.optString("category");

            if (!descriptionValue.equals("")) {
                description.setVisibility(View.VISIBLE);
                // These replace the two-character text sequences backslash-n and backslash-t, not
                // real newline or tab characters, before the HTML is parsed.
                descriptionValue = descriptionValue
                        .replace("\\n", "")
                        .replace("\\t", "");
                // Html.fromHtml with a flags argument exists only from Android N; older versions
                // use the overload without flags. Both load inline images through Picasso.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    description.setText(Html.fromHtml(descriptionValue, Html.FROM_HTML_MODE_LEGACY,
                            new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                } else {
                    description.setText(Html.fromHtml(descriptionValue,
                            new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                }
            }

            // Only "venues" and "clubs" get a visible button wired to onClick; any other type
            // hides it.
            switch (parentType) {
                case "venues":
                    goTo.setText(R.string.go_to_deal);
                    parentId = jsonObject.optInt("venue_id");
                    goTo.setVisibility(View.VISIBLE);
                    goTo.setOnClickListener(this);
                    break;
                case "clubs":
                    goTo.setText(R.string.go_to_club);
                    parentId = jsonObject.optInt("club_id");
                    goTo.setVisibility(View.VISIBLE);
                    goTo.setOnClickListener(this);
                    break;
                default:
                    goTo.setVisibility(View.GONE);
                    break;
            }

            if (!webString.equals("")) {
                view.findViewById(R.id.web).setVisibility(View.VISIBLE);
                website.setText(webString);
                // A tap opens the site and then posts a click of type SPECIAL_OFFER_LINK. Both
                // callbacks are empty, so the result of the request is ignored.
                view.findViewById(R.id.web).setOnClickListener(v -> {
                    ViewUtils.website(getActivity(), webString);
                    new AsyncHttpClient(getActivity()) {
                        @Override
                        public void onSuccess(String response, int code) {
                        }

                        @Override
                        public void onFailed(String err) {
                        }
                    }.execute("https://backend.example/api/v2/clicks/save_click", ParamsUtils.saveClickToParams(
                            prefs, dealId, ClickType.SPECIAL_OFFER_LINK));
                });
            }

            if (!categoryText.equals("")) {
                view.findViewById(R.id.category_layout).setVisibility(View.VISIBLE);
                // Reads "category" again from the object, which gives the same value as
                // categoryText.
                category.setText(jsonObject.optString("category"));
            }

            JSONArray list = jsonObject.optJSONArray("tags");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // Every tag is built with the fixed first argument 1 and the item's "name".
                    tags.addView(ViewUtils.getTagView(getActivity(), new Tag(1, item.optString("name"))));
                }
                // The tags section is shown only when the array has at least one element; a
                // missing "tags" key leaves it hidden.
                if (list.length() > 0) view.findViewById(R.id.tags_layout).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // An empty or malformed "locations" string throws JSONException here, so no addresses
            // are added and the section stays hidden.
            JSONArray jsonArray = new JSONArray(getArguments().getString("locations", ""));
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                int id = jsonObject.optInt("id");
                String latitude = jsonObject.optString("latitude");
                String longitude = jsonObject.optString("longitude");
                String email = jsonObject.optString("email");
                String phone = jsonObject.optString("phone");
                String address = jsonObject.optString("full_address");

                // A missing coordinate, email, phone or address arrives as an empty string from
                // optString, and a missing id arrives as 0.
                locations.add(new Location(id, latitude, longitude, email, phone, address));
            }
            // The section is shown if at least one location was parsed, and the notify call makes
            // the adapter redraw from the filled list.
            if (locations.size() > 0) view.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
            addressAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray jsonArray = new JSONArray(getArguments().getString("photos", ""));
            // With an empty array the grid keeps its layout visibility and the adapter is never
            // notified.
            if (jsonArray.length() > 0) {
                photosList.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    String link = jsonObject.optString("photo");
                    // Relative photo paths are resolved against the thumb and full base URLs
                    if (link.startsWith("http")) {
                        photos.add(new Photo(link));
                    } else {
                        photos.add(new Photo(link, thumbUrl, fullUrl));
                    }
                }
                photosAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the go-to button is registered with this listener.
        switch (view.getId()) {
            case R.id.go_to:
                // parentType decides the target: "venues" opens DealActivity and "clubs" opens
                // ClubActivity, and each gets parentId as the "id" extra.
                if (parentType.equals("venues")) {
                    Intent intent = new Intent(getActivity(), DealActivity.class);
                    intent.putExtra("id", parentId);
                    getActivity().startActivity(intent);
                } else if (parentType.equals("clubs")) {
                    Intent intent = new Intent(getActivity(), ClubActivity.class);
                    intent.putExtra("id", parentId);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }
}
