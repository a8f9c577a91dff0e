/*
 * Shows one category of any of seven Types in a vertical RecyclerView using the Category's list
 * adapter. newInstance stores a category id and an int Type code. onCreate decodes the code, then
 * takes the Category from MainActivity. For special offers, clubs and deals it searches a list by
 * id; the other four Types use a single category. onViewCreated sets the empty-state icon and
 * message, attaches the adapter and gives the Category its state views. onResume calls
 * notifyDataSetChanged, and only a try-again click calls executeHttpClient. onCreate must run
 * first because later callbacks read the type and category it sets.
 */
package me.garrevio.apc.ui.fragments.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.categories.ClubCategory;
import me.garrevio.apc.util.categories.DealCategory;
import me.garrevio.apc.util.categories.SpecialOfferCategory;
import me.garrevio.apc.util.enums.Type;

public class ListFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key for the id used to pick one category from MainActivity's lists. It is read with
     * default 0.
     */
    private static final String CATEGORY = "categoryId";

    /**
     * Argument key for the Type code. This table has seven entries: 0 special offers, 1 news, 2
     * events, 3 clubs, 4 deals, 5 tickets, 6 sports. It differs from the favorites fragments,
     * whose table has no news.
     */
    private static final String TYPE = "type";

    /**
     * Decoded in onCreate; stays null for a code outside 0 to 6.
     */
    private Type type;

    /**
     * Chosen in onCreate. It stays null if an id search finds no match or the code is unknown.
     */
    private Category category;


    /**
     * categoryId is always stored, but onCreate uses it only for SPECIAL_OFFERS, CLUBS and DEALS.
     * A Type missing from the switch writes no code and is read back as 0. Example: newInstance(7,
     * CLUBS) stores categoryId 7 and code 3.
     */
    public static Fragment newInstance(int categoryId, Type type) {
        ListFragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY, categoryId);
        switch (type) {
            case SPECIAL_OFFERS:
                bundle.putInt(TYPE, 0);
                break;
            case NEWS:
                bundle.putInt(TYPE, 1);
                break;
            case EVENTS:
                bundle.putInt(TYPE, 2);
                break;
            case CLUBS:
                bundle.putInt(TYPE, 3);
                break;
            case DEALS:
                bundle.putInt(TYPE, 4);
                break;
            case TICKETS:
                bundle.putInt(TYPE, 5);
                break;
            case SPORTS:
                bundle.putInt(TYPE, 6);
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // The host must be MainActivity for this cast, and getArguments() is non-null only when
        // the fragment is built with newInstance.
        MainActivity mainActivity = (MainActivity) getActivity();
        int categoryId = getArguments().getInt(CATEGORY, 0);
        switch (getArguments().getInt(TYPE, 0)) {
            case 0:
                type = Type.SPECIAL_OFFERS;
                // This is a linear search for the first category whose getId() equals categoryId.
                // The inner break leaves only the loop, and the outer break then leaves the
                // switch. If no id matches, category stays null.
                for (SpecialOfferCategory specialOffersCategory : mainActivity.getSpecialOfferCategories()) {
                    if (specialOffersCategory.getId() == categoryId) {
                        category = specialOffersCategory;
                        break;
                    }
                }
                break;

            case 1:
                type = Type.NEWS;
                // NEWS, EVENTS, TICKETS and SPORTS each take one category from MainActivity, so
                // categoryId is not read for them.
                category = mainActivity.getNewsCategory();
                break;

            case 2:
                type = Type.EVENTS;
                category = mainActivity.getEventCategory();
                break;

            case 3:
                type = Type.CLUBS;
                // This uses the same id search as special offers. With categoryId 7, the first
                // ClubCategory whose getId() returns 7 is chosen.
                for (ClubCategory clubCategory : mainActivity.getClubCategories()) {
                    if (clubCategory.getId() == categoryId) {
                        category = clubCategory;
                        break;
                    }
                }
                break;

            case 4:
                type = Type.DEALS;
                // The id search is repeated over the deal categories; a later duplicate id is
                // never reached.
                for (DealCategory dealCategory : mainActivity.getDealCategories()) {
                    if (dealCategory.getId() == categoryId) {
                        category = dealCategory;
                        break;
                    }
                }
                break;

            case 5:
                type = Type.TICKETS;
                category = mainActivity.getTicketCategory();
                break;

            case 6:
                type = Type.SPORTS;
                category = mainActivity.getSportCategory();
                break;
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.view_category, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView) view.findViewById(R.id.empty_icon);
        TextView textView = (TextView) view.findViewById(R.id.empty_message);
        // Only the empty-state icon and message depend on the Type. NEWS has its own pair here.
        switch (type) {
            case SPECIAL_OFFERS:
                imageView.setImageResource(R.drawable.ic_status_special_offers);
                textView.setText(R.string.empty_message_special_offers);
                break;

            case NEWS:
                imageView.setImageResource(R.drawable.ic_status_news);
                textView.setText(R.string.empty_message_news);
                break;

            case EVENTS:
                imageView.setImageResource(R.drawable.ic_status_events);
                textView.setText(R.string.empty_message_events);
                break;

            case CLUBS:
                imageView.setImageResource(R.drawable.ic_status_clubs);
                textView.setText(R.string.empty_message_clubs);
                break;

            case DEALS:
                imageView.setImageResource(R.drawable.ic_status_deals);
                textView.setText(R.string.empty_message_deals);
                break;

            case TICKETS:
                imageView.setImageResource(R.drawable.ic_status_tickets);
                textView.setText(R.string.empty_message_tickets);
                break;

            case SPORTS:
                imageView.setImageResource(R.drawable.ic_status_sports);
                textView.setText(R.string.empty_message_sports);
                break;
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This uses the list adapter, matching the list-side view setters below.
        recyclerView.setAdapter(category.getListAdapter());

        // The empty, progress, error and recycler views are registered so the Category holds this
        // fragment's views.
        category.setEmptyListView(view.findViewById(R.id.empty_layout));
        category.setProgressListView(view.findViewById(R.id.progress_bar));
        category.setErrorListView(view.findViewById(R.id.error_layout));
        category.setRecyclerListView(recyclerView);

        // No executeHttpClient call follows in this method. In this fragment, executeHttpClient is
        // called only when try_again is clicked.
        view.findViewById(R.id.try_again).setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each of the seven cases makes the same call, so any listed Type gets the refresh on
        // resume.
        switch (type) {
            case SPECIAL_OFFERS:
                category.notifyDataSetChanged();
                break;

            case NEWS:
                category.notifyDataSetChanged();
                break;

            case EVENTS:
                category.notifyDataSetChanged();
                break;

            case CLUBS:
                category.notifyDataSetChanged();
                break;

            case DEALS:
                category.notifyDataSetChanged();
                break;

            case TICKETS:
                category.notifyDataSetChanged();
                break;

            case SPORTS:
                category.notifyDataSetChanged();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Each case passes the constant equal to type. This is the only place this fragment calls
        // executeHttpClient.
        switch (type) {
            case SPECIAL_OFFERS:
                category.executeHttpClient(Type.SPECIAL_OFFERS);
                break;

            case NEWS:
                category.executeHttpClient(Type.NEWS);
                break;

            case EVENTS:
                category.executeHttpClient(Type.EVENTS);
                break;

            case CLUBS:
                category.executeHttpClient(Type.CLUBS);
                break;

            case DEALS:
                category.executeHttpClient(Type.DEALS);
                break;

            case TICKETS:
                category.executeHttpClient(Type.TICKETS);
                break;

            case SPORTS:
                category.executeHttpClient(Type.SPORTS);
                break;
        }
    }
}
