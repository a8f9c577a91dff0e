/*
 * Full-screen photo pager. onCreate reads a JSON array of photos and a start index from the
 * launching intent, builds one ImageFragment per photo into the pager and jumps to that index.
 * Page changes update `position`, which drives both the toolbar counter and the URL the share
 * button sends.
 */
package uz.geekpro.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uz.geekpro.gallery.adapter.ScreenSlidePagerAdapter;
import uz.geekpro.gallery.util.ImageViewTouchViewPager;
import uz.geekpro.gallery.util.JSONConverter;
import uz.geekpro.gallery.util.Photo;

public class PhotosActivity extends AppCompatActivity implements View.OnClickListener, ImageViewTouchViewPager.OnPageSelectedListener {

    /**
     * Filled once in onCreate; it stays empty if the JSON cannot be parsed.
     */
    private List<Photo> photos;
    private Toolbar toolbar;
    /**
     * Zero-based index of the page on screen.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        setToolbar();

        photos = new ArrayList<>();
        // "position" defaults to 0 when absent; "data" has to hold a JSON array string.
        position = getIntent().getIntExtra("position", 0);
        try {
            JSONConverter.JSONArrayToPhotosList(new JSONArray(getIntent().getStringExtra("data")), photos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the list is filled, so the adapter gets a page for every photo.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the counter each time the activity comes back to the front.
        setToolbarTitle();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setToolbarTitle() {
        // Shows a one-based counter: position 2 of 10 photos passes 3 and 10 to format_images.
        toolbar.setTitle(getString(R.string.format_images, position + 1, photos.size()));
    }

    private void initViews() {
        findViewById(R.id.share).setOnClickListener(this);
        ImageViewTouchViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setOnPageSelectedListener(this);
        setupViewPager(viewPager);
        // Called after setAdapter so that the index refers to an existing page.
        viewPager.setCurrentItem(position);
    }

    private void setupViewPager(ImageViewTouchViewPager viewPager) {
        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        for (Photo photo : photos) {
            // Every page fragment is created up front, before the adapter is attached.
            adapter.addFragment(ImageFragment.newInstance(photo));
        }

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the original URL as plain text, not the image file.
                sendIntent.putExtra(Intent.EXTRA_TEXT, photos.get(position).getOriginal());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_photo)));
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps `position` in step with swipes so the title and share use the visible photo.
        this.position = position;
        setToolbarTitle();
    }
}
