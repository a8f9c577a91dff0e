/*
 * Checks the event screen's add-to-calendar action from start to end: the tap asks for
 * WRITE_CALENDAR, a granted permission with no device calendar shows the failure message, and once
 * a calendar is listed a second tap opens a chooser whose first row gets one event with the
 * expected title, start hour and length. DeviceCalendar is a content provider registered under the
 * calendar authority; its two static lists are the only state the test and the app share, so the
 * test clears them first, fills calendars before the tap and reads events after it.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.garrevio.apc.ui.activities.EventActivity;

/** Job 12, the event's add-to-calendar: permission, the device's calendars, the written event. */
public class CalendarTest extends AppTest {

    /** The device calendar: the calendars it lists and the events written into it. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static so the test can fill and read both lists without a reference to the provider
         * instance Robolectric creates; they also outlive a test, which is why the test clears
         * them.
         */
        static final List<String> calendars = new ArrayList<>();
        static final List<ContentValues> events = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments, projection and sort order are ignored: every query returns the
            // full list, so an empty list gives an empty cursor, the case the test uses for the
            // failure message.
            MatrixCursor cursor = new MatrixCursor(new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME});
            // Ids are 1-based strings, so the first listed calendar is row id "1"; that is the row
            // the chooser's first item stands for.
            for (int i = 0; i < calendars.size(); i++) cursor.addRow(new Object[] {String.valueOf(i + 1), calendars.get(i)});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert is kept whole, so the test can read back any column the app wrote.
            events.add(values);
            // Returns the calendar URI with the running count appended, e.g. the first event gives
            // the URI ending in "/1", so the app receives a non-null row URI as from a real
            // insert.
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }

        /**
         * The remaining operations do nothing; the flow under test only queries and inserts.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anEventIsWrittenIntoTheChosenCalendarAfterThePermission() throws Exception {
        // Cleared before registering because static lists would otherwise keep rows from an
        // earlier test in the same JVM.
        DeviceCalendar.calendars.clear();
        DeviceCalendar.events.clear();
        // Binds the provider to CalendarContract.AUTHORITY, so the app's calendar queries and
        // inserts in this test land in the two lists above.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        signIn(MEMBER, MEMBER_PASSWORD);
        EventActivity event = Robolectric.buildActivity(EventActivity.class,
                new Intent(app(), EventActivity.class).putExtra("id", 401)).setup().get();
        waitFor("event", () -> event.findViewById(R.id.data).getVisibility() == View.VISIBLE);

        click(event.findViewById(android.R.id.content), R.id.push_to_calendar);
        // The shadow records the permission request but never answers it, so the test grants the
        // permission and delivers the result itself on the next lines.
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(event).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // No calendar on the device: the error message.
        event.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_CALENDAR}, new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        // shown searches the whole window tree for a TextView whose text matches exactly, so the
        // message is found wherever the screen puts it.
        assertTrue(shown(event.getWindow().getDecorView(), "The event could not be added to the calendar"));

        DeviceCalendar.calendars.add("Personal");
        // With the permission already granted and one calendar listed, this tap is expected to
        // open the chooser dialog rather than a new permission request.
        click(event.findViewById(android.R.id.content), R.id.push_to_calendar);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking position 0 picks the only calendar, the one the provider lists with id "1".
        choose.getListView().performItemClick(choose.getListView().getChildAt(0), 0, 0);
        settle();
        assertTrue(shown(event.getWindow().getDecorView(), "The event was added to the calendar"));
        // Exactly one insert: a second write, for example one left from the failed first attempt,
        // would fail here.
        assertEquals(1, DeviceCalendar.events.size());
        ContentValues written = DeviceCalendar.events.get(0);
        assertEquals("Gala Night", written.getAsString(CalendarContract.Events.TITLE));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(written.getAsLong(CalendarContract.Events.DTSTART));
        // The hour is read in the JVM's default time zone, the same one Calendar.getInstance uses
        // in the app process.
        assertEquals(19, start.get(Calendar.HOUR_OF_DAY));
        // DTEND minus DTSTART is in milliseconds; dividing by 60000 gives minutes, so a four-hour
        // event gives 14,400,000 / 60000 = 240 = 4 * 60.
        assertEquals(4 * 60L, (written.getAsLong(CalendarContract.Events.DTEND) - written.getAsLong(CalendarContract.Events.DTSTART)) / 60000);
    }

    /**
     * Depth-first over the view tree: a matching TextView ends the search at once, a ViewGroup is
     * searched child by child, and any other view yields false.
     */
    private static boolean shown(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shown(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
