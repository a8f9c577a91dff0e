/*
 * Shows the card list for one content category inside the main screen. newInstance packs a
 * category id and a type index into the arguments. onCreate turns the index back into a Type and
 * resolves the Category from MainActivity: special offers, clubs and deals are looked up by id in
 * the activity's lists, while news, events, tickets and sports take the activity's single
 * category. onViewCreated sets the empty-state icon and text for the type, attaches the category's
 * adapter, and passes the category the views it drives. onResume refreshes the category's data,
 * and the try-again button reruns its HTTP request.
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

public class CardFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key for the category id; only the list-backed types read it.
     */
    private static final String CATEGORY = "categoryId";
    /**
     * Argument key for the type index written by newInstance.
     */
    private static final String TYPE = "type";

    /**
     * Resolved in onCreate from the stored index; onViewCreated, onResume and onClick all branch
     * on it.
     */
    private Type type;
    /**
     * Stays null when an id lookup finds no match, and every later step that needs it is skipped.
     */
    private Category category;

    /**
     * Worked example: newInstance(12, CLUBS) stores categoryId 12 and type 3. onCreate then maps 3
     * to CLUBS and picks the club category whose id is 12.
     */
    public static Fragment newInstance(int categoryId, Type type) {
        Fragment fragment = new CardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY, categoryId);
        // The type is stored as an index that onCreate maps back to the enum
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be MainActivity, because every category comes
        // from its getters.
        MainActivity activity = (MainActivity) getActivity();
        // A missing id reads as 0.
        int categoryId = getArguments().getInt(CATEGORY, 0);
        // A missing type index also reads as 0, which resolves to SPECIAL_OFFERS.
        switch (getArguments().getInt(TYPE, 0)) {
            case 0:
                type = Type.SPECIAL_OFFERS;
                // A null category list from the activity surfaces here as a NullPointerException,
                // which hands control to activity.reStart(). If no category has the id,
                // this.category stays null, and the view is left without a list.
                try {
                    for (SpecialOfferCategory category : activity.getSpecialOfferCategories())
                        if (category.getId() == categoryId) {
                            this.category = category;
                            break;
                        }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    activity.reStart();
                }
                break;
            case 1:
                type = Type.NEWS;
                // Single-category types ignore categoryId and take the activity's one instance,
                // which may itself be null.
                category = activity.getNewsCategory();
                break;
            case 2:
                type = Type.EVENTS;
                category = activity.getEventCategory();
                break;
            case 3:
                type = Type.CLUBS;
                try {
                    // Same id lookup and restart-on-null handling as special offers. With
                    // duplicate ids, the break keeps the first match.
                    for (ClubCategory category : activity.getClubCategories())
                        if (category.getId() == categoryId) {
                            this.category = category;
                            break;
                        }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    activity.reStart();
                }
                break;
            case 4:
                type = Type.DEALS;
                try {
                    // Deals follow the same first-match lookup by id.
                    for (DealCategory category : activity.getDealCategories())
                        if (category.getId() == categoryId) {
                            this.category = category;
                            break;
                        }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    activity.reStart();
                }
                break;
            case 5:
                type = Type.TICKETS;
                category = activity.getTicketCategory();
                break;
            case 6:
                type = Type.SPORTS;
                category = activity.getSportCategory();
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = (ImageView) view.findViewById(R.id.empty_icon);
        TextView textView = (TextView) view.findViewById(R.id.empty_message);
        // The empty-state icon and message are set before the null check, so they appear even when
        // no category was resolved.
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
        // Without a category, the layout keeps only the empty-state visuals. No adapter is set and
        // the try-again button gets no listener.
        if (category == null) return;
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter belongs to the category, not to this fragment, so it outlives a recreated
        // view.
        recycler.setAdapter(category.getCardAdapter());
        // These setters get fresh views from this layout each time onViewCreated runs, so the
        // category always drives the views of the current layout.
        category.setEmptyCardView(view.findViewById(R.id.empty_layout));
        category.setProgressCardView(view.findViewById(R.id.progress_bar));
        category.setErrorCardView(view.findViewById(R.id.error_layout));
        category.setRecyclerCardView(recycler);
        // This is the only place the fragment registers itself as a click listener. onClick
        // therefore fires only when category is non-null.
        view.findViewById(R.id.try_again).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as in onViewCreated, for the case where the lookup in onCreate failed.
        if (category == null) return;
        // Every branch makes the same call, so the result does not depend on the type.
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
        // Each branch passes the fragment's own type, so for all seven types this equals calling
        // executeHttpClient(type).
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
