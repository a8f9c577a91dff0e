/*
 * Hosts the assets screen: a tab bar over a two-page pager, with the first page showing
 * AssetDetails and the second AssetOutstation. The tab and pager listeners are wired in both
 * directions, so a tab tap moves the pager and a swipe moves the selected tab. The menu, search
 * and notifications buttons share one listener that routes by view id to the drawer or to
 * MainActivity.
 */
package me.garrevio.apc.ui.fragments.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;

public class AssetFragment extends Fragment {

    private MainActivity activity;
    private TabLayout tabLayout;
    private ViewPager pager;
    private Adapter adapter;
    private DrawerLayout drawer;

    public static Fragment newInstance() {
        Fragment fragment = new AssetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes MainActivity is the host, since the drawer, search and notification
        // calls all go through it.
        activity = (MainActivity) getActivity();
        drawer = activity.getDrawer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_asset, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.assetTabs);
        pager = (ViewPager) view.findViewById(R.id.assetPager);
        // Together these two listeners keep the tabs and pages in step; without either one, the
        // tabs and the pager would drift apart in that direction.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        adapter = new Adapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        setupToolbar(view);
    }

    private void setupToolbar(View view) {
        // The drawer is fetched from the activity again here, so the listener uses the drawer that
        // is current when the view is built.
        drawer = activity.getDrawer();
        // The switch routes by view id; an id not listed here does nothing.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.menu:
                    drawer.openDrawer(GravityCompat.START);
                    break;
                case R.id.search:
                    activity.search();
                    break;
                case R.id.notifications:
                    activity.notification();
                    break;
            }
        };

        view.findViewById(R.id.search).setOnClickListener(listener);
        view.findViewById(R.id.notifications).setOnClickListener(listener);
        view.findViewById(R.id.menu).setOnClickListener(listener);
    }

    /**
     * Position 0 gives AssetDetails, and every other position gives AssetOutstation, which with a
     * count of 2 means position 1. FragmentPagerAdapter calls getItem only when no fragment for
     * that position is already held by the manager.
     */
    private class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AssetDetails.newInstance();
            }
            return AssetOutstation.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
