/*
 * Shows a ticket's HTML description, a list of its prices and a button that leads to the ticket's
 * parent, all parsed from the item JSON and the parent type string in the fragment arguments. The
 * parent type sets both the button label and which id field is read. onClick uses the same type to
 * start either DealActivity or ClubActivity with that id, and any other type hides the button.
 * Price fields are reduced from HTML to plain text before they reach PricesAdapter.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.ClubActivity;
import me.garrevio.apc.ui.activities.DealActivity;
import me.garrevio.apc.util.PicassoImageGetter;
import me.garrevio.apc.widgets.adapters.PricesAdapter;
import me.garrevio.apc.widgets.view.Price;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPrices extends Fragment implements View.OnClickListener {

    /**
     * Set from the "type" argument with an empty-string default, and compared again in onClick.
     */
    private String parentType;

    /**
     * Stays 0 unless the type is "venues" or "clubs" and the matching id field is present, because
     * optInt falls back to 0.
     */
    private int parentId;

    public static Fragment newInstance(String item, String type){
        Fragment fragment = new TicketPrices();

        Bundle bundle = new Bundle();
        bundle.putString("item", item);
        bundle.putString("type", type);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ticket_prices, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView description = view.findViewById(R.id.description);
        Button goToBtn = view.findViewById(R.id.go_to);
        goToBtn.setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);

        List<Price> prices = new ArrayList<>();
        // The adapter wraps a list that is filled during parsing and then notified once.
        PricesAdapter pricesAdapter = new PricesAdapter(prices);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(pricesAdapter);

        parentType = getArguments().getString("type", "");

        try {

            JSONObject jsonObject = new JSONObject(getArguments().getString("item"));

            String descriptionText = jsonObject.optString("description");

            if (!descriptionText.equals("")){

                view.findViewById(R.id.description_layout).setVisibility(View.VISIBLE);

                // Unlike the price fields, the description is passed to Html.fromHtml without
                // removing escaped sequences; the flags overload needs API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    description.setText(Html.fromHtml(descriptionText, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
                else
                    description.setText(Html.fromHtml(descriptionText, new PicassoImageGetter(description, getResources(), Picasso.get()), null));
            }

            // "venues" maps to the deal screen and venue_id, and "clubs" to the club screen and
            // club_id. This runs before the prices are read, so the button is set up even when the
            // price list is missing.
            switch (parentType){
                case "venues":
                    goToBtn.setText(R.string.go_to_deal);
                    parentId = jsonObject.optInt("venue_id");
                    break;
                case "clubs":
                    goToBtn.setText(R.string.go_to_club);
                    parentId = jsonObject.optInt("club_id");
                    break;
                default:
                    view.findViewById(R.id.go_to_layout).setVisibility(View.GONE);
                    break;
            }

            // optJSONArray returns null when "prices" is absent; the length call then throws a
            // NullPointerException that the catch below handles, skipping the rest of the block so
            // the list is never filled.
            JSONArray jsonArray = jsonObject.optJSONArray("prices");

            for (int i = 0, length = jsonArray.length(); i < length; i++){
                JSONObject object = jsonArray.optJSONObject(i);

                Price price = new Price(
                        object.optInt("ticket_price_id"),
                        getTextFromHtml(object.optString("type")),
                        getTextFromHtml(object.optString("amount")),
                        getTextFromHtml(object.optString("conditions"))
                );

                prices.add(price);
            }

            if (jsonArray.length() > 0)
                recyclerView.setVisibility(View.VISIBLE);

            pricesAdapter.notifyDataSetChanged();

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.go_to){

            // Types other than "venues" and "clubs" do nothing here, since their button is already
            // hidden.
            if (parentType.equals("venues")){

                Intent intent = new Intent(getActivity(), DealActivity.class);

                intent.putExtra("id", parentId);

                getActivity().startActivity(intent);

            } else if (parentType.equals("clubs")){

                Intent intent = new Intent(getActivity(), ClubActivity.class);

                intent.putExtra("id", parentId);

                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Removes the literal texts backslash-n and backslash-t, parses the rest as HTML and returns
     * only its plain characters; a literal "<b>10\n</b>" becomes "<b>10</b>" and then "10".
     */
    private String getTextFromHtml(String html){

        String cleanHtml = html.replace("\\n", "").replace("\\t", "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(cleanHtml, Html.FROM_HTML_MODE_LEGACY).toString();
        else

            return Html.fromHtml(cleanHtml).toString();
    }
}
