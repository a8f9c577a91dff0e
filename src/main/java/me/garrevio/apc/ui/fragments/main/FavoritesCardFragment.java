/*
 * Shows one favorites category as cards in a vertical RecyclerView. newInstance turns a Type into
 * an int argument. onCreate turns that int back into the Type and takes the matching favorites
 * Category from the hosting MainActivity. onViewCreated sets the empty-state icon and text, gives
 * the Category its card adapter's list and its empty, progress, error and recycler views, and then
 * calls executeHttpClient. onResume calls notifyDataSetChanged on the Category, and the try-again
 * button calls executeHttpClient again. Every later callback reads the type and category fields
 * set in onCreate, so onCreate must run first.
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
import me.garrevio.apc.util.enums.Type;

public class FavoritesCardFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key for the int code of the Type. newInstance writes it and onCreate reads it, so
     * both switches must keep the same table: 0 special offers, 1 events, 2 clubs, 3 deals, 4
     * tickets, 5 sports.
     */
    private static final String TYPE = "type";

    /**
     * Assigned once in onCreate from the argument code. It stays null if the code is outside 0 to
     * 5.
     */
    private Type type;

    /**
     * Favorites Category from MainActivity. It supplies the card adapter and is given this
     * fragment's state views.
     */
    private Category category;


    /**
     * Only six Type values have a code here. Any other Type writes nothing, and onCreate's default
     * of 0 reads it back as SPECIAL_OFFERS. For example, EVENTS is stored as 1 and read back as
     * EVENTS with getEventFavorites().
     */
    public static Fragment newInstance(Type type) {
        FavoritesCardFragment fragment = new FavoritesCardFragment();
        Bundle bundle = new Bundle();
        switch (type) {
            case SPECIAL_OFFERS:
                bundle.putInt(TYPE, 0);
                break;
            case EVENTS:
                bundle.putInt(TYPE, 1);
                break;
            case CLUBS:
                bundle.putInt(TYPE, 2);
                break;
            case DEALS:
                bundle.putInt(TYPE, 3);
                break;
            case TICKETS:
                bundle.putInt(TYPE, 4);
                break;
            case SPORTS:
                bundle.putInt(TYPE, 5);
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // The cast needs MainActivity as host; any other activity throws ClassCastException.
        // getArguments() is set only in newInstance, so the fragment must be built through it.
        MainActivity mainActivity = (MainActivity) getActivity();
        switch (getArguments().getInt(TYPE, 0)) {
            case 0:
                type = Type.SPECIAL_OFFERS;
                category = mainActivity.getSpecialOfferFavorites();
                break;

            case 1:
                type = Type.EVENTS;
                category = mainActivity.getEventFavorites();
                break;

            case 2:
                type = Type.CLUBS;
                category = mainActivity.getClubFavorites();
                break;

            case 3:
                type = Type.DEALS;
                category = mainActivity.getDealFavorites();
                break;

            case 4:
                type = Type.TICKETS;
                category = mainActivity.getTicketFavorites();
                break;

            case 5:
                type = Type.SPORTS;
                category = mainActivity.getSportFavorites();
                break;
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.view_category, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView) view.findViewById(R.id.empty_icon);
        TextView textView = (TextView) view.findViewById(R.id.empty_message);
        // Only the empty-state icon and message change with the Type; the rest of view_category is
        // the same for every Type.
        switch (type) {
            case SPECIAL_OFFERS:
                imageView.setImageResource(R.drawable.ic_status_special_offers);
                textView.setText(R.string.empty_message_special_offers);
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
        // The card adapter comes from the Category, and this fragment holds no item data of its
        // own.
        recyclerView.setAdapter(category.getCardAdapter());

        // All four views are handed to the Category before executeHttpClient runs below, so they
        // are already set when that call starts.
        category.setEmptyCardView(view.findViewById(R.id.empty_layout));
        category.setProgressCardView(view.findViewById(R.id.progress_bar));
        category.setErrorCardView(view.findViewById(R.id.error_layout));
        category.setRecyclerCardView(recyclerView);

        // Clicks on try_again go to this fragment's onClick.
        view.findViewById(R.id.try_again).setOnClickListener(this);

        // This runs on every view creation. That includes a view rebuilt after the fragment
        // returns from the back stack, so each such rebuild calls executeHttpClient again.
        category.executeHttpClient(type);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Every case makes the same call, so each listed Type gets the refresh on each resume. A
        // Type with no case here is never refreshed.
        switch (type) {
            case SPECIAL_OFFERS:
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
        // Each case passes the constant that equals type, which repeats the call made at the end
        // of onViewCreated.
        switch (type) {
            case SPECIAL_OFFERS:
                category.executeHttpClient(Type.SPECIAL_OFFERS);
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
