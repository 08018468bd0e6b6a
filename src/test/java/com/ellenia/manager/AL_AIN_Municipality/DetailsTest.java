/*
 * Drives the details screen end to end against the requisitions server, signing in as the users
 * named in AppTest. pendingDetails signs in manager 1002, opens the main screen and taps a row of
 * the Pending tab. It then builds DetailsActivity from the intent the tap started and records both
 * in static fields. Separate tests check the display of a pending requisition, approval leading to
 * the thank-you screen, rejection closing the details and reloading the main lists, failed or
 * refused approvals, and the read-only view of one's own requests. Each test creates its own
 * requisitions, so rows are found by reference rather than by position.
 */
package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.activity.DetailsActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.MainActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.MyRequestActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.ThankYouActivity;
import com.ellenia.manager.AL_AIN_Municipality.model.AppData;
import com.ellenia.manager.AL_AIN_Municipality.model.MyRequest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Every test signs in itself, and AppTest resets the AppData and LibFile singletons before each
 * one.
 */
public class DetailsTest extends AppTest {

    /** The main screen and the intent of the details last opened from its Pending tab. */
    private static MainActivity main;
    /**
     * Set by pendingDetails so that a test can later hand the details' result back to the same
     * main screen.
     */
    private static Intent detailsIntent;

    /** Taps the row of the requisition and returns what the tap starts. */
    private static ShadowActivity.IntentForResult tapRow(Activity activity, ListView list, List<MyRequest> shown, String reference) {
        // Blocks until the list has loaded and holds the reference, since rows arrive from a
        // network call.
        int position = positionOf(shown, reference);
        // No row view is passed; the list's click listener receives the position.
        list.performItemClick(null, position, position);
        // Robolectric keeps the start in two lists: take it off both.
        shadowOf(activity).getNextStartedActivity();
        // Returns the start with its request code, which the recording reached through the
        // fragment's startActivityForResult.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Opens the details of a pending requisition of 1003 from 1002's Pending tab. */
    private static DetailsActivity pendingDetails(String reference) throws Exception {
        // Manager 1002 sees the pending requisitions of staff 1003 in the Pending tab.
        signIn("1002", "manager2");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment is the Pending tab.
        ListView pending = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvRequisitions);
        ShadowActivity.IntentForResult started = tapRow(main, pending, AppData.getInstance(main).getAlPendingMyRequest(), reference);
        // A start from a fragment carries the fragment's own request code in the low 16 bits, so
        // the mask leaves ACTIVITY_DETAIL_RESULT alone.
        assertEquals(com.ellenia.manager.AL_AIN_Municipality.model.AppConstants.ACTIVITY_DETAIL_RESULT, started.requestCode & 0xffff);
        detailsIntent = started.intent;
        return Robolectric.buildActivity(DetailsActivity.class, started.intent).setup().get();
    }

    @Test
    public void thePendingDetailsShowTheRequisitionWithTwelveHourTimes() throws Exception {
        // The requisition is created as 1003 with a token the app never stores, so only 1002 is
        // signed in on the device.
        String reference = createRequisition(token("1003", "staff3"), "site visit");
        DetailsActivity details = pendingDetails(reference);
        assertEquals("Saeed Al Neyadi", text(details, R.id.tvUserName));
        assertEquals("1003", text(details, R.id.tvEmployeeIdData));
        // The form sent "2030-1-5", "9:5" and "17:30"; the screen shows zero-padded dates and
        // twelve-hour times, as in "05:30 PM" for "17:30".
        assertEquals("2030-01-05", text(details, R.id.tvPickUpDateData));
        assertEquals("09:05 AM", text(details, R.id.tvPickUpTimeData));
        assertEquals("Al Ain", text(details, R.id.tvLocationData));
        assertEquals("2030-01-05", text(details, R.id.tvDropDateData));
        assertEquals("05:30 PM", text(details, R.id.tvDropTimeData));
        assertEquals("Abu Dhabi", text(details, R.id.tvDropLocationData));
        assertEquals("site visit", text(details, R.id.tvCommentData));
        assertEquals("Waiting for Approval", text(details, R.id.tvStatusData));
        // The approve and reject buttons show only for a pending requisition opened from a
        // manager's tab.
        assertEquals(View.VISIBLE, details.findViewById(R.id.rlBtns).getVisibility());
        ImageView picture = details.findViewById(R.id.ivUserProfile);
        assertEquals(R.drawable.ic_place_holder_propic, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void approvingShowsTheThankYouScreenWithTheRequisitionId() throws Exception {
        String reference = createRequisition(token("1003", "staff3"), "to approve");
        DetailsActivity details = pendingDetails(reference);
        click(details, R.id.tvApprove);
        // The approval answer arrives on OkHttp's thread, so the test waits for the server's
        // stored status before expecting the next screen.
        waitFor(() -> "251".equals(statusOf(reference)));
        Intent thanks = started(details);
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());

        ThankYouActivity thankYou = Robolectric.buildActivity(ThankYouActivity.class, thanks).setup().get();
        assertEquals(reference, text(thankYou, R.id.tvRequisitionIdData));
        // The back control of the thank-you screen finishes it.
        click(thankYou, R.id.llBack);
        assertTrue(thankYou.isFinishing());
    }

    @Test
    public void rejectingClosesTheDetailsAndTheMainScreenReloads() throws Exception {
        String reference = createRequisition(token("1003", "staff3"), "to reject");
        DetailsActivity details = pendingDetails(reference);
        click(details, R.id.tvReject);
        waitFor(details::isFinishing);
        assertEquals("651", statusOf(reference));

        // Emptied first, so that the wait below can pass only after a real reload.
        AppData.getInstance(main).getAlRejectedMyRequest().clear();
        // RESULT_CANCELED is handed back, which shows that the main screen reloads whatever result
        // code the details return.
        shadowOf(main).receiveResult(detailsIntent, Activity.RESULT_CANCELED, null);
        waitFor(() -> AppData.getInstance(main).getAlRejectedMyRequest().stream()
                .anyMatch(r -> r.getRequisites_ref_idkey().equals(reference)));
        assertTrue(AppData.getInstance(main).getAlPendingMyRequest().stream()
                .noneMatch(r -> r.getRequisites_ref_idkey().equals(reference)));
    }

    @Test
    public void anApprovalThatFailsOrIsRefusedClosesTheSpinnerWithAMessage() throws Exception {
        String reference = createRequisition(token("1003", "staff3"), "decided elsewhere");
        DetailsActivity details = pendingDetails(reference);
        // With the server unavailable, the approval fails and the spinner must still close with
        // the server's message.
        server.setAvailable(false);
        click(details, R.id.tvApprove);
        waitForSpinnerToClose();
        assertEquals("Sorry server instance is unavailable.", snackbar(details));

        server.setAvailable(true);
        // The requisition is rejected elsewhere first, so the second approval is refused.
        decide(token("1002", "manager2"), reference, "reject");
        click(details, R.id.tvApprove);
        waitForSpinnerToClose();
        assertEquals("651", statusOf(reference));
        // A refused approval stays on the details screen and starts no thank-you screen.
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void ownRequestsShowTheirStatusTheirIdAndNoButtons() throws Exception {
        String token = signIn("1002", "manager2");
        String pending = createRequisition(token, "mine pending");
        String approved = createRequisition(token, "mine approved");
        String rejected = createRequisition(token, "mine rejected");
        // Director 1001 manages 1002 and decides 1002's own requisitions.
        String director = token("1001", "director1");
        decide(director, approved, "accept");
        decide(director, rejected, "reject");

        MyRequestActivity mine = Robolectric.buildActivity(MyRequestActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.lvMyRequest);
        // Each own requisition's reference paired with the status wording the details must show.
        String[][] cases = {{pending, "Pending"}, {approved, "Approved"}, {rejected, "Rejected"}};
        for (String[] expected : cases) {
            Intent started = tapRow(mine, list, AppData.getInstance(mine).getAlMyRequest(), expected[0]).intent;
            DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started).setup().get();
            assertEquals(expected[1], text(details, R.id.tvStatusData));
            assertEquals(expected[0], text(details, R.id.tvRequisitionIdData));
            // One's own requests show the reference row and hide the decision buttons.
            assertEquals(View.VISIBLE, details.findViewById(R.id.llRequisitionId).getVisibility());
            assertEquals(View.GONE, details.findViewById(R.id.rlBtns).getVisibility());
            ImageView picture = details.findViewById(R.id.ivUserProfile);
            // The profile picture loads asynchronously; the check waits for the loader to hide
            // before expecting an image other than the placeholder.
            waitFor(() -> details.findViewById(R.id.pbLoader).getVisibility() == View.GONE);
            assertNotEquals(R.drawable.ic_place_holder_propic, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }
}
