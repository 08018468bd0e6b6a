/*
 * Exercises the screens a signed-in user works with for their own requisitions: the
 * `MyRequestActivity` list, the `AddRequisitionActivity` form with its date, time and city
 * pickers, and `ThankYouActivity`. `fillForm` builds a valid form through the `pick` and `city`
 * helpers. The submission tests then check the stored server record, the retry of an expired
 * token, and the messages shown on failure. Other tests drive the bounded time picker directly and
 * walk the form's checks in the order their messages appear.
 */
package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ellenia.manager.AL_AIN_Municipality.activity.AddRequisitionActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.MyRequestActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.ThankYouActivity;
import com.ellenia.manager.AL_AIN_Municipality.fragments.TimePickerFragment;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class MyRequestsTest extends AppTest {

    @Test
    public void myRequestListsTheSignedInUsersOwnRequisitionsAndRefreshesOnSwipe() throws Exception {
        // The test first waits for the no-data text, so 1004 must start with no requisitions of
        // their own.
        String token = signIn("1004", "manager4");
        MyRequestActivity mine = Robolectric.buildActivity(MyRequestActivity.class).setup().get();
        waitFor(() -> mine.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);

        // It is created after the first load, so the row can only appear through the swipe reload.
        String reference = createRequisition(token, "my own");
        SwipeRefreshLayout swipe = mine.findViewById(R.id.swipeRefreshLayout);
        swipe(swipe);
        ListView list = mine.findViewById(R.id.lvMyRequest);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Once a row is listed, the no-data text must be hidden again.
        assertEquals(View.GONE, mine.findViewById(R.id.tvNoDataFound).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("my own", text(row, R.id.tvUserDetail));
        assertEquals("Requisition ID: " + reference, text(row, R.id.tvRequisitionId));

        // The plus button must open the request form.
        click(mine, R.id.llPlus);
        assertEquals(AddRequisitionActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a date field, then answers its date picker and the time picker that follows. */
    private static void pick(AddRequisitionActivity form, int field, int day, int hour, int minute) {
        // The click opens a `DatePickerDialog`. `DatePicker` months are zero-based, so month 0
        // with day 5 gives 2030-01-05.
        click(form, field);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 0, day);
        // Confirming the date opens the `TimePickerDialog`, which is then taken as the latest
        // dialog. Pressing in another order would cast the wrong dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a location field and chooses the city at that place of the server's list. */
    private static String city(AddRequisitionActivity form, int field, int position) {
        click(form, field);
        // Idling the main looper runs the pending fragment transaction, so the dialog fragment
        // tagged `city` exists before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView cities = ((android.support.v4.app.DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("city")).getDialog().findViewById(R.id.list);
        // Rows appear only after the city list arrives, so the holder at the position is awaited.
        waitFor(() -> cities.findViewHolderForAdapterPosition(position) != null);
        View row = cities.findViewHolderForAdapterPosition(position).itemView;
        // The row view is itself the `TextView` holding the city name. The name is returned so
        // callers can compare it with the field.
        String name = ((android.widget.TextView) row).getText().toString();
        row.performClick();
        // Idles again so the effects of the click reach the form before the caller reads the
        // field.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return name;
    }

    /**
     * The form is filled in a valid order: pickup 2030-01-05 09:05, then drop 2030-01-06 08:00, a
     * day later, so the pickup-before-drop check passes.
     */
    private static AddRequisitionActivity fillForm() {
        AddRequisitionActivity form = Robolectric.buildActivity(AddRequisitionActivity.class).setup().get();
        pick(form, R.id.etPickUpDate, 5, 9, 5);
        // Whichever city sits at position 0 must be copied into the pickup field. The submission
        // test later expects Al Ain for pickup and Abu Dhabi for drop.
        assertEquals(city(form, R.id.etPickUpLocation, 0), ((EditText) form.findViewById(R.id.etPickUpLocation)).getText().toString());
        pick(form, R.id.etDropDate, 6, 8, 0);
        assertEquals(city(form, R.id.etDropLocation, 1), ((EditText) form.findViewById(R.id.etDropLocation)).getText().toString());
        // Choosing Yes must reveal the gender row before Male can be clicked.
        click(form, R.id.rbYes);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llGenderContainer).getVisibility());
        click(form, R.id.rbMale);
        ((EditText) form.findViewById(R.id.etComment)).setText("inspection trip");
        return form;
    }

    /**
     * Finds the stored record by its reference key, and fails the test naming the reference if
     * none matches.
     */
    private static JSONObject stored(String reference) {
        for (JSONObject requisition : server.requisitions()) {
            if (requisition.optString("requisites_ref_idkey").equals(reference)) {
                return requisition;
            }
        }
        throw new AssertionError(reference);
    }

    /** Under Arabic too, as the driver and gender labels are read by their English text. */
    @Test
    @Config(qualifiers = "ar")
    public void askingForAVehicleCreatesItAndShowsItsNewId() throws Exception {
        signIn("1002", "manager2");
        AddRequisitionActivity form = fillForm();
        click(form, R.id.tvSubmit);
        // `started(form)` must yield the intent for `ThankYouActivity`, carrying the new id as the
        // extra `requisition_id`.
        Intent thanks = started(form);
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());
        String reference = thanks.getStringExtra("requisition_id");
        // The thank-you screen is built from that same intent, so it reads the id from its extras.
        ThankYouActivity thankYou = Robolectric.buildActivity(ThankYouActivity.class, thanks).setup().get();
        assertEquals(reference, text(thankYou.getWindow().getDecorView(), R.id.tvRequisitionIdData));

        JSONObject requisition = stored(reference);
        assertEquals("1002", requisition.getString("requisites_data_user_created"));
        // The picked 5 January 2030 at 9:05 is stored in zero-padded form: 2030-01-05 and
        // 09:05:00.
        assertEquals("2030-01-05", requisition.getString("pickup_date"));
        assertEquals("09:05:00", requisition.getString("pickup_time"));
        assertEquals("2030-01-06", requisition.getString("drop_date"));
        assertEquals("08:00:00", requisition.getString("drop_time"));
        assertEquals("Al Ain", requisition.getString("pickup_location"));
        assertEquals("Abu Dhabi", requisition.getString("drop_location"));
        // The Yes and Male choices are stored as 1 and M.
        assertEquals("1", requisition.getString("driver_required"));
        assertEquals("M", requisition.getString("driver_gender"));
        assertEquals("inspection trip", requisition.getString("comment"));
        // A new requisition starts with status 151, the code paired with the Pending tab.
        assertEquals("151", requisition.getString("request_status"));
    }

    @Test
    public void anExpiredTokenIsSentOnceMoreWithTheRefreshToken() throws Exception {
        // A zero lifetime makes the token stored at sign-in already expired. The longer lifetime
        // set afterwards covers tokens issued later.
        server.setTokenLifetime(0);
        signIn("1002", "manager2");
        server.setTokenLifetime(600_000);
        AddRequisitionActivity form = fillForm();
        click(form, R.id.tvSubmit);
        // The record exists only if the refused submit was sent again with the refresh token.
        assertEquals("inspection trip", stored(started(form).getStringExtra("requisition_id")).getString("comment"));
    }

    @Test
    public void aRequestThatFailsOrIsRefusedClosesTheSpinnerWithAMessage() throws Exception {
        signIn("1002", "manager2");
        AddRequisitionActivity form = fillForm();
        // The same filled form is submitted twice, first with the server unavailable and then with
        // an unknown token. Both times the spinner must close and a snackbar explain why.
        server.setAvailable(false);
        click(form, R.id.tvSubmit);
        waitForSpinnerToClose();
        assertEquals("Sorry server instance is unavailable.", snackbar(form));

        server.setAvailable(true);
        libFile().setUserToken("unknown");
        click(form, R.id.tvSubmit);
        waitForSpinnerToClose();
        assertEquals("Invalid token", snackbar(form));
        // Neither failure may move on to the thank-you screen.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void closingTheCityListBeforeItArrivesLeavesTheFormRunning() throws Exception {
        AddRequisitionActivity form = Robolectric.buildActivity(AddRequisitionActivity.class).setup().get();
        // A single-element array lets the handler lambda record an exception thrown on another
        // thread.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Without this handler, a crash on a background thread would not fail the test; the
        // `finally` block restores the previous handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // The server answers once the list has closed.
            synchronized (server) {
                // The click sends the city request and the dialog is dismissed while the server's
                // monitor is still held.
                click(form, R.id.etPickUpLocation);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                ((android.support.v4.app.DialogFragment) form.getSupportFragmentManager().findFragmentByTag("city")).dismiss();
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // Polls for up to 100 × 20 ms, about two seconds, for a late crash, and stops early
            // once one is recorded.
            for (int i = 0; i < 100 && crash[0] == null; i++) {
                Thread.sleep(20);
            }
            assertEquals(null, crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void theBoundedTimePickerHandsTheFormTimesFromItsMinimumOn() {
        AddRequisitionActivity form = Robolectric.buildActivity(AddRequisitionActivity.class).setup().get();
        // Built with 10 and 0, which the checks below treat as the minimum time 10:00, and with
        // the tag `pickup`, so times go to the pickup time field.
        TimePickerFragment picker = new TimePickerFragment(form, null, 10, 0, true, "pickup");
        // 11:30 is after 10:00 and is written to the field. The later 9:45 is before it, so the
        // field keeps 11:30.
        picker.onTimeChanged(null, 11, 30);
        assertEquals("11:30", ((EditText) form.findViewById(R.id.etPickUpTime)).getText().toString());
        picker.onTimeChanged(null, 9, 45);
        assertEquals("11:30", ((EditText) form.findViewById(R.id.etPickUpTime)).getText().toString());
    }

    @Test
    public void eachCheckOfTheFormShowsItsMessageInTurn() throws Exception {
        signIn("1002", "manager2");
        AddRequisitionActivity form = Robolectric.buildActivity(AddRequisitionActivity.class).setup().get();
        // Each step below fixes only the field the last message named, so the messages must appear
        // in exactly this order.
        click(form, R.id.tvSubmit);
        assertEquals("Enter pickup date", snackbar(form));
        ((EditText) form.findViewById(R.id.etPickUpDate)).setText("2030-1-5");
        // The date was typed without the time picker, so the pickup time is still empty.
        click(form, R.id.tvSubmit);
        assertEquals("Enter pickup time", snackbar(form));
        pick(form, R.id.etPickUpDate, 5, 10, 0);
        click(form, R.id.tvSubmit);
        assertEquals("Enter pickup location", snackbar(form));
        ((EditText) form.findViewById(R.id.etPickUpLocation)).setText("Al Ain");
        click(form, R.id.tvSubmit);
        assertEquals("Enter drop date", snackbar(form));
        ((EditText) form.findViewById(R.id.etDropDate)).setText("2030-1-5");
        click(form, R.id.tvSubmit);
        assertEquals("Enter drop time", snackbar(form));
        pick(form, R.id.etDropDate, 5, 10, 0);
        click(form, R.id.tvSubmit);
        // With pickup and drop both at 2030-01-05 10:00, the form shows this message.
        assertEquals("Pick time should be less than or equal to drop time.", snackbar(form));
        // Drop at 9:30 on the same day is half an hour before the pickup, so it is refused too.
        pick(form, R.id.etDropDate, 5, 9, 30);
        click(form, R.id.tvSubmit);
        assertEquals("Pick time should be less than or equal to drop time.", snackbar(form));
        // Drop moved to the next day passes the time check, so the missing drop location is
        // reported next.
        pick(form, R.id.etDropDate, 6, 9, 30);
        click(form, R.id.tvSubmit);
        assertEquals("Enter drop location", snackbar(form));
        // Pickup on day 7 at 8:00 falls after the drop on day 6 at 9:30, so the time check fails
        // again before the comment is reached.
        pick(form, R.id.etPickUpDate, 7, 8, 0);
        click(form, R.id.tvSubmit);
        assertEquals("Pick time should be less than or equal to drop time.", snackbar(form));
        // Restores pickup to 2030-01-05 10:00 so the time check passes once more.
        pick(form, R.id.etPickUpDate, 5, 10, 0);
        ((EditText) form.findViewById(R.id.etDropLocation)).setText("Abu Dhabi");
        click(form, R.id.tvSubmit);
        assertEquals("Enter comment", snackbar(form));
        // Choosing Yes makes the gender choice required, and it comes before the comment check.
        click(form, R.id.rbYes);
        click(form, R.id.tvSubmit);
        assertEquals("Please Select Gender", snackbar(form));
        // Choosing No hides the gender row again.
        click(form, R.id.rbNo);
        assertEquals(View.GONE, form.findViewById(R.id.llGenderContainer).getVisibility());
        // No check along the way may let the form start another activity.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }
}
