/*
 * Shows one result list in the search screen, chosen by a Type, using adapters held by the host
 * SearchActivity's SearchInfos. newInstance encodes the Type as an int from 0 to 6 in the
 * arguments, and onCreate decodes it, so the choice survives re-creation of the fragment.
 * onViewCreated attaches the matching adapter and hands this page's empty, progress and error
 * views to SearchInfos. The try-again button reruns the activity's request.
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

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.SearchActivity;
import me.garrevio.apc.util.SearchInfos;
import me.garrevio.apc.util.enums.Type;

public class SearchFragment extends Fragment {

  /**
   * Argument key for the int code of the Type.
   */
  private static final String TYPE = "type";

  private Type type;
  private SearchActivity activity;
  private SearchInfos infos;

  public static Fragment newInstance(Type type) {
    Fragment fragment = new SearchFragment();
    Bundle bundle = new Bundle();
    // These codes must match the decoding switch in onCreate; a Type not listed here stores no key
    // and is read back as 0.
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
    // Defaults to 0, so missing arguments open SPECIAL_OFFERS.
    int type = getArguments().getInt(TYPE, 0);
    switch (type) {
      case 0:
        this.type = Type.SPECIAL_OFFERS;
        break;
      case 1:
        this.type = Type.NEWS;
        break;
      case 2:
        this.type = Type.EVENTS;
        break;
      case 3:
        this.type = Type.CLUBS;
        break;
      case 4:
        this.type = Type.DEALS;
        break;
      case 5:
        this.type = Type.TICKETS;
        break;
      case 6:
        this.type = Type.SPORTS;
        break;
    }
    // The host must be SearchActivity or the cast throws ClassCastException; the SearchInfos it
    // returns supplies every adapter and view setter used below.
    activity = (SearchActivity) getActivity();
    infos = activity.getSearchInfos();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_search, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
    recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

    // Each branch passes the same three view ids to the setters for its own Type, so the layout is
    // shared and only the adapter and state slots change.
    switch (type) {
      case SPECIAL_OFFERS:
        recycler.setAdapter(infos.getSpecialOffersListAdapter());
        infos.setEmptySpecialOffers(view.findViewById(R.id.empty));
        infos.setLoadingSpecialOffers(view.findViewById(R.id.progress));
        infos.setErrorSpecialOffers(view.findViewById(R.id.error));
        break;
      case NEWS:
        recycler.setAdapter(infos.getNewsListAdapter());
        infos.setEmptyNews(view.findViewById(R.id.empty));
        infos.setLoadingNews(view.findViewById(R.id.progress));
        infos.setErrorNews(view.findViewById(R.id.error));
        break;
      case EVENTS:
        recycler.setAdapter(infos.getEventsListAdapter());
        infos.setEmptyEvents(view.findViewById(R.id.empty));
        infos.setLoadingEvents(view.findViewById(R.id.progress));
        infos.setErrorEvents(view.findViewById(R.id.error));
        break;
      case CLUBS:
        recycler.setAdapter(infos.getClubsListAdapter());
        infos.setEmptyClubs(view.findViewById(R.id.empty));
        infos.setErrorClubs(view.findViewById(R.id.error));
        infos.setLoadingClubs(view.findViewById(R.id.progress));
        break;
      case DEALS:
        recycler.setAdapter(infos.getDealsListAdapter());
        infos.setEmptyDeals(view.findViewById(R.id.empty));
        infos.setErrorDeals(view.findViewById(R.id.error));
        infos.setLoadingDeals(view.findViewById(R.id.progress));
        break;
      case TICKETS:
        recycler.setAdapter(infos.getTicketsListAdapter());
        infos.setEmptyTickets(view.findViewById(R.id.empty));
        infos.setErrorTickets(view.findViewById(R.id.error));
        infos.setLoadingTickets(view.findViewById(R.id.progress));
        break;
      case SPORTS:
        recycler.setAdapter(infos.getSportsListAdapter());
        infos.setEmptySports(view.findViewById(R.id.empty));
        infos.setErrorSports(view.findViewById(R.id.error));
        infos.setLoadingSports(view.findViewById(R.id.progress));
        break;
    }

    // The retry button does not reload this list alone; it calls the activity's executeHttpClient.
    view.findViewById(R.id.try_again).setOnClickListener(v -> activity.executeHttpClient());
  }

  @Override
  public void onResume() {
    super.onResume();
    // Asks SearchInfos to notify its adapters each time the page resumes, redrawing whatever data
    // they hold at that point.
    infos.notifyDataSetChanged();
  }
}
