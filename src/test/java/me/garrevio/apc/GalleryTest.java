/*
 * Checks the photo gallery opened from a venue's detail pager. The first test taps the second
 * photo, follows the started intent into PhotosActivity, and checks three things as the page
 * changes: the toolbar counter, the pager position, and the share chooser. The second test stalls
 * the photo loads to check the spinner across pause and resume. Both tests start from venue(),
 * which signs in and waits for venue 201 to load.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import me.garrevio.apc.ui.activities.DealActivity;
import uz.geekpro.gallery.PhotosActivity;

/** Job 26: a detail's photo opens the gallery at that photo; paging and sharing follow the page. */
public class GalleryTest extends AppTest {

    @Test
    public void aVenuePhotoOpensTheGalleryWhichPagesAndSharesThePhotoAddress() throws Exception {
        DealActivity venue = venue();
        // Page 1 of the details pager holds the photo list; tapping child 1 means the gallery must
        // open at item 1 with the title 2 of 2.
        RecyclerView photos = DetailsTest.page(venue, 1).findViewById(R.id.recycler);
        photos.getChildAt(1).performClick();

        PhotosActivity gallery = startNext(venue, PhotosActivity.class);
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        assertEquals("2 of 2", toolbar.getTitle().toString());
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewpager)).getCurrentItem());

        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Turning the pager back to item 0 updates the title, and sharing uses this current page.
        assertEquals("1 of 2", toolbar.getTitle().toString());
        gallery.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // Share starts a chooser, and the SEND intent is carried in the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the address of the first photo, the page now shown, not the photo
        // that was tapped.
        assertEquals("http://backend.example/uploads/venues/photos/original/harbour-bean-1.jpg",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A photo still loading when the gallery pauses, as for the share chooser, loads again on resume. */
    @Test
    public void aPhotoStillLoadingWhenTheGalleryPausesLoadsAgainOnResume() throws Exception {
        DealActivity venue = venue();
        // A no-op executor keeps every photo load task from running, so the spinner stays visible.
        ShadowPausedAsyncTask.overrideExecutor(load -> { }); // the photo loads stay in flight
        ((RecyclerView) DetailsTest.page(venue, 1).findViewById(R.id.recycler)).getChildAt(0).performClick();
        // The gallery is built from the intent the venue started, and setup takes it through to
        // resumed.
        ActivityController<PhotosActivity> gallery = Robolectric.buildActivity(PhotosActivity.class,
                shadowOf(venue).getNextStartedActivity()).setup();
        View spinner = gallery.get().findViewById(R.id.progress);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        gallery.pause();
        // Idling the main looper runs the work that pause posted, after which the spinner is
        // hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
        gallery.resume();
        // After resume the load starts again, so the spinner shows once more.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    /** A signed-in member's venue with two photos, loaded. */
    private DealActivity venue() throws Exception {
        signIn(MEMBER, MEMBER_PASSWORD);
        DealActivity venue = Robolectric.buildActivity(DealActivity.class,
                new Intent(app(), DealActivity.class).putExtra("id", 201)).setup().get();
        waitFor("venue", () -> venue.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        return venue;
    }
}
