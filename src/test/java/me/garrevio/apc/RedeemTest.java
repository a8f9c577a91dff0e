/*
 * Runs the redeem flow from a venue's detail screen. RedeemActivity moves through four steps: the
 * start step shows the member card, the code step has the server check the venue's secret code,
 * the bill step works out the saving and final bill as the member types, and the success step
 * shows a transaction id. On the bill step the saving comes either from a chosen percentage or
 * from a saved price the member types. A refusal from the server shows an error layout whose try
 * again returns to the step before. The first test also checks the saved total in preferences and
 * that the new transaction heads the transactions list.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import me.garrevio.apc.ui.activities.DealActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.RedeemActivity;
import me.garrevio.apc.ui.fragments.sidebar.TransactionsFragment;

/** Job 16: a deal's redeem button, the member card, the secret code, the bill and the transaction. */
public class RedeemTest extends AppTest {

    @Test
    public void redeemAtAVenueSavesTheDiscountAndListsTheTransaction() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // The saved total is read before redeeming, so that its increase of 37 can be checked at
        // the end.
        int savedBefore = app().getPreferences().getInt("saved", 0);
        DealActivity deal = Robolectric.buildActivity(DealActivity.class,
                new Intent(main, DealActivity.class).putExtra("id", 201)).setup().get();
        waitFor("venue", () -> deal.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        click(deal.findViewById(android.R.id.content), R.id.redeem);
        RedeemActivity redeem = startNext(deal, RedeemActivity.class);
        View root = redeem.findViewById(android.R.id.content);

        click(root, R.id.start);
        waitFor("member card", () -> redeem.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        assertEquals("Sara Khan", text(redeem, R.id.user_name));
        click(root, R.id.next_info);

        ((EditText) redeem.findViewById(R.id.code)).setText("WRONG1");
        click(root, R.id.next_step);
        // The server refuses a wrong code, and try again shows the code form again.
        waitFor("wrong code", () -> redeem.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        click(root, R.id.try_again);
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.code_layout).getVisibility());

        ((EditText) redeem.findViewById(R.id.code)).setText("HB1520");
        click(root, R.id.next_step);
        waitFor("bill form", () -> redeem.findViewById(R.id.discount_layout).getVisibility() == View.VISIBLE);
        // The first percentage, 10 %, is chosen to begin with, and an empty amount gives a saving
        // of 0.
        assertEquals("10 %", text(redeem, R.id.discount));
        assertEquals("0", text(redeem, R.id.total_saved));   // empty amount counts as 0
        ((EditText) redeem.findViewById(R.id.amount)).setText("80");
        ((EditText) redeem.findViewById(R.id.amount)).setText("");   // an emptied field is 0 again
        // After the field is emptied the bill is 0 again, not 80.
        assertEquals("0", text(redeem, R.id.total_bill));
        click(root, R.id.redeem);   // sends 0, which the server refuses
        waitFor("no bill", () -> redeem.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        click(root, R.id.try_again);
        ((EditText) redeem.findViewById(R.id.amount)).setText("250");
        // An amount of 250 at 10 % gives a saving of 25.
        assertEquals("25", text(redeem, R.id.total_saved));
        click(root, R.id.discount);
        AlertDialog percentages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping list item 1 chooses 15 %.
        percentages.getListView().performItemClick(percentages.getListView().getChildAt(1), 1, 1);
        assertEquals("15 %", text(redeem, R.id.discount));
        assertEquals("37", text(redeem, R.id.total_saved));   // 37.5 cut to 37
        // 250 at 15 % is 37.5, shown as 37, so the bill is 250 - 37 = 213.
        assertEquals("213", text(redeem, R.id.total_bill));

        click(root, R.id.redeem);
        waitFor("success", () -> redeem.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        String tid = text(redeem, R.id.transaction_id);
        assertTrue(tid, tid.startsWith("TX-"));
        // The stored total grows by the shown saving of 37, not by 37.5.
        assertEquals(savedBefore + 37, app().getPreferences().getInt("saved", 0));

        click(main.findViewById(android.R.id.content), R.id.nav_transactions);
        waitFor("transactions screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof TransactionsFragment);
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recycler);
        // The list is laid out so its rows exist, and the newest transaction is the first row.
        waitFor("transactions", () -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals(tid, text(list.getChildAt(0), R.id.tid));
    }

    @Test
    public void withoutPercentagesTheMemberTypesTheSavedPrice() throws Exception {
        signIn(MEMBER, MEMBER_PASSWORD);
        DealActivity deal = Robolectric.buildActivity(DealActivity.class,
                new Intent(app(), DealActivity.class).putExtra("id", 203)).setup().get();
        waitFor("venue", () -> deal.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        click(deal.findViewById(android.R.id.content), R.id.redeem);
        RedeemActivity redeem = startNext(deal, RedeemActivity.class);
        View root = redeem.findViewById(android.R.id.content);
        click(root, R.id.start);
        waitFor("member card", () -> redeem.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        int savedBefore = app().getPreferences().getInt("saved", 0);   // as user/get just stored it
        click(root, R.id.next_info);
        ((EditText) redeem.findViewById(R.id.code)).setText("gsouk1");   // upper-cased as typed
        click(root, R.id.next_step);
        waitFor("bill form", () -> redeem.findViewById(R.id.discount_layout).getVisibility() == View.VISIBLE);
        // Deal 203 has no percentages, so the saved price field is shown and the percentage choice
        // is hidden.
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.price).getVisibility());
        assertEquals(View.GONE, redeem.findViewById(R.id.discount).getVisibility());

        ((EditText) redeem.findViewById(R.id.amount)).setText("400");
        assertEquals("0", text(redeem, R.id.total_saved));    // empty price counts as no discount
        ((EditText) redeem.findViewById(R.id.price)).setText("60");
        assertEquals("60", text(redeem, R.id.total_saved));
        // A saved price of 60 on an amount of 400 gives a bill of 340.
        assertEquals("340", text(redeem, R.id.total_bill));
        ((EditText) redeem.findViewById(R.id.price)).setText("");   // an emptied price is 0 again
        click(root, R.id.redeem);   // sends 0, which the server refuses
        waitFor("no saved price", () -> redeem.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        click(root, R.id.try_again);
        ((EditText) redeem.findViewById(R.id.price)).setText("60");
        click(root, R.id.redeem);
        waitFor("success", () -> redeem.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        // The stored total grows by the typed saved price of 60.
        assertEquals(savedBefore + 60, app().getPreferences().getInt("saved", 0));
    }
}
