/*
 * Follows notifications from the badge on the signed-in main screen into NotificationsActivity and
 * back again. The list loads four items and the server marks them read, shown by the
 * notifications_new preference reaching 0. The list itself still shows the two unread items by
 * their view type and in its own counter, and each tap lowers that counter and opens the screen
 * that suits the item's kind. At the end the main screen is paused and resumed, so that it reads
 * the new count and hides the badge.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import me.garrevio.apc.ui.activities.DealActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.NotificationsActivity;
import me.garrevio.apc.ui.activities.SpecialOfferActivity;
import me.garrevio.apc.widgets.view.Notification;

/** Job 15: the bell lists the member's notifications, marks them read, and opens their items. */
public class NotificationsTest extends AppTest {

    @Test
    public void bellListsUnreadThenAllReadAndTapsOpenTheirItems() throws Exception {
        signIn(MEMBER, MEMBER_PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View section = main.findViewById(R.id.container);
        // The badge view may not be there yet, hence the null check; the server starts with 2
        // unread items.
        waitFor("badge", () -> section.findViewById(R.id.counter) != null
                && text(section, R.id.counter).equals("2"));
        click(section, R.id.notifications);
        NotificationsActivity list = startNext(main, NotificationsActivity.class);

        RecyclerView recycler = list.findViewById(R.id.recycler);
        waitFor("notifications", () -> recycler.getAdapter().getItemCount() == 4);
        // The default of -1 keeps a missing key from passing the check.
        waitFor("read on the server", () -> app().getPreferences().getInt("notifications_new", -1) == 0);
        // The recycler is measured and laid out in a tall box, so all four rows exist as children
        // for getChildAt.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 4000);
        assertEquals("2", text(list, R.id.counter));
        assertEquals(Notification.NOT_READ, recycler.getAdapter().getItemViewType(0));
        assertEquals(Notification.NOT_READ, recycler.getAdapter().getItemViewType(1));
        assertEquals(Notification.READ, recycler.getAdapter().getItemViewType(2));

        // a special offer ("deal") and a deal ("venue") open their screens; a plain message opens nothing
        click(recycler.getChildAt(0), R.id.item);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(SpecialOfferActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("id", 0));
        // The first tap lowers the list's counter from 2 to 1.
        assertEquals("1", text(list, R.id.counter));
        click(recycler.getChildAt(1), R.id.item);
        opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DealActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(204, opened.getIntExtra("id", 0));
        // Child 3 is a plain message, so no activity is started.
        click(recycler.getChildAt(3), R.id.item);
        assertNull(shadowOf(list).getNextStartedActivity());

        // back on the main screen, the badge shows no new notifications
        list.finish();
        // Pausing and resuming makes the main screen read the stored count of 0, which leaves the
        // badge INVISIBLE.
        controller.pause().resume();
        settle();
        assertEquals(View.INVISIBLE, section.findViewById(R.id.counter).getVisibility());
    }

}
