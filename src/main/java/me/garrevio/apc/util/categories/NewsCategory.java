/*
 * Keeps a list of news items, shows it through a card adapter and a list adapter, and places a map
 * marker for every item that gets marker options. A static lookup finds news by id in the
 * activity's news category. notifyDataSetChanged picks between content and the empty state from
 * item visibility. initMarkers and the click listener from onMapReady share a marker-to-news map,
 * which is used to open a window and highlight the clicked marker.
 */
package me.garrevio.apc.util.categories;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.GoogleMapUtils;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.adapters.NewsCardAdapter;
import me.garrevio.apc.widgets.adapters.NewsListAdapter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.News;

public class NewsCategory extends Category {

    private MainActivity activity;
    private List<News> newsList;
    private HashMap<Marker, News> hashMap;

    public NewsCategory(MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        newsList = new ArrayList<>();
        cardAdapter = new NewsCardAdapter(activity, newsList);
        listAdapter = new NewsListAdapter(activity, newsList);
        hashMap = new HashMap<>();
    }

    public static News getNews(MainActivity activity, int id) {
        // Linear search; returns the first item with the id, or null when none match or the list
        // is empty.
        for (News news:activity.getNewsCategory().getNewsList()) {
            if (news.getId() == id) {
                return news;
            }
        }
        return null;
    }

    public void notifyDataSetChanged() {
        // Only EMPTY and MAIN are recomputed. One visible item is enough for MAIN; with all items
        // hidden, or none at all, it becomes EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (News news:newsList) {
                if (news.isVisible()) {
                    setAction(Action.MAIN);
                    break;
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void initMarkers() {
        super.initMarkers();
        // Every item is tried, whether visible or not.
        for (News news:newsList) {
            MarkerOptions markerOptions = GoogleMapUtils.getMarker(news.getName(), news.getLocation(), getIcon());
            if (markerOptions == null) {
                continue;
            }
            news.setMarker(getGoogleMap().addMarker(markerOptions));
            // Kept so a click on this marker can be traced back to its item.
            hashMap.put(news.getMarker(), news);
        }
    }

    public void addNews(News news) {
        newsList.add(news);
    }

    public List<News> getNewsList() {
        return newsList;
    }

    public boolean hasLocation() {
        for (News news:newsList) {
            if (news.getLocation() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ascending by order. Collections.sort is stable, so equal orders keep their current sequence.
     */
    public void sortByDefault() {
        Collections.sort(newsList, (News newsA, News newsB) -> {
            if (newsA.getOrder() == newsB.getOrder()) {
                return 0;
            } else {
                return newsA.getOrder() < newsB.getOrder() ? -1 : 1;
            }
        });
        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        // A null name on the left side throws NullPointerException.
        Collections.sort(newsList, (News newsA, News newsB) -> newsA.getName().compareTo(newsB.getName()));
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMarkerClickListener(marker -> {
            // Clears any earlier highlight before the clicked marker is handled. Without it, the
            // last clicked marker would keep the active icon and z-index.
            for (Marker m:hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String name = marker.getTitle();
            // True consumes the click: no default camera move or info window.
            if (name != null && name.equals("member_apc")) {
                return true;
            }
            if (getListener() == null) {
                return true;
            }
            News news = hashMap.get(marker);
            if (news != null) {
                getListener().onShowWindow(news, marker);
            }
            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // False lets the map run its default click handling as well.
            return false;
        });
    }

}
