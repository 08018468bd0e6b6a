/*
 * Drives the main screen of manager 1002 through Robolectric, after requisitions have been created
 * and decided on the `server` object inherited from `AppTest`. Expected numbers come from the
 * server's own records through `staffCount`, so badges and adapters are compared with what the
 * server holds rather than with fixed counts. The `page`, `list` and `badge` helpers reach into
 * the fragments the activity has attached, so they only work after `setup()`. The tests cover
 * listing, swipe reload, tab and pager sync, deletion, failures and logout.
 */
package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.activity.LoginActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.MainActivity;
import com.ellenia.manager.AL_AIN_Municipality.fragments.FragmentApproved;
import com.ellenia.manager.AL_AIN_Municipality.fragments.FragmentPending;
import com.ellenia.manager.AL_AIN_Municipality.fragments.FragmentRejected;
import com.ellenia.manager.AL_AIN_Municipality.model.AppData;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /** How many requisitions of the employee 1003, whom 1002 manages, have this status. */
    private static int staffCount(String status) {
        // Scans every stored requisition. `optString` gives an empty string for a missing key, so
        // a record lacking either field never matches instead of throwing.
        int count = 0;
        for (JSONObject requisition : server.requisitions()) {
            if (requisition.optString("requisites_data_user_created").equals("1003")
                    && requisition.optString("request_status").equals(status)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads the count text from the custom view of the tab at that index. A tab without a custom
     * view would throw a `NullPointerException` here.
     */
    private static String badge(MainActivity main, int tab) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.tvHeaderCount)).getText().toString();
    }

    /**
     * Returns the root view of the first attached fragment of the given class. If no such fragment
     * is attached, for instance because the pager has not created that page, it fails the test
     * with the class name.
     */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    private static ListView list(MainActivity main, Class<? extends Fragment> type) {
        return page(main, type).findViewById(R.id.lvRequisitions);
    }

    /**
     * Signs in first so that the activity built afterwards starts with 1002's session stored.
     */
    private static MainActivity openAs1002() throws Exception {
        signIn("1002", "manager2");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachTabListsTheServersRequisitionsOfItsStatusWithItsCount() throws Exception {
        // Each status gets at least one requisition from employee 1003: one is left pending, one
        // accepted and one rejected by 1002.
        String staffToken = token("1003", "staff3");
        createRequisition(staffToken, "pending one");
        String approved = createRequisition(staffToken, "approved one");
        String rejected = createRequisition(staffToken, "rejected one");
        String managerToken = signIn("1002", "manager2");
        decide(managerToken, approved, "accept");
        decide(managerToken, rejected, "reject");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Status codes in tab order, paired index by index with the page classes below: 0 with
        // `FragmentPending`, 1 with `FragmentApproved` and 2 with `FragmentRejected`.
        String[] statuses = {"151", "251", "651"};
        Class<? extends Fragment>[] pages = new Class[]{FragmentPending.class, FragmentApproved.class, FragmentRejected.class};
        for (int tab = 0; tab < 3; tab++) {
            int expected = staffCount(statuses[tab]);
            // This is an effectively final copy, because the lambda cannot capture the changing
            // loop variable.
            int index = tab;
            // Lists load asynchronously, so the badge is awaited first. Once it shows the server's
            // count, the adapter must agree with it.
            waitFor(() -> badge(main, index).equals(String.valueOf(expected)));
            ListView list = list(main, pages[tab]);
            assertEquals(expected, list.getAdapter().getCount());
            // Row 0 exists because each status was given a requisition above. Its user name is the
            // one expected for employee 1003.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Saeed Al Neyadi", ((TextView) row.findViewById(R.id.tvUserName)).getText().toString());
        }
        // The rejected requisition created above is the newest with that status, so finding it at
        // position 0 checks newest-first ordering.
        View newest = list(main, FragmentRejected.class).getAdapter().getView(0, null, list(main, FragmentRejected.class));
        assertEquals("Requisition ID: " + rejected, ((TextView) newest.findViewById(R.id.tvRequisitionId)).getText().toString());
    }

    @Test
    public void swipingReloadsAndAnEmptyListShowsTheNoDataText() throws Exception {
        MainActivity main = openAs1002();
        // The baseline is taken from the server, so the test holds whatever requisitions are
        // already stored.
        int before = staffCount("151");
        waitFor(() -> badge(main, 0).equals(String.valueOf(before)));
        // This is created after the screen has loaded, so only a reload can lift the badge by one,
        // e.g. from 2 to 3.
        createRequisition(token("1003", "staff3"), "after the swipe");
        SwipeRefreshLayout swipe = page(main, FragmentPending.class).findViewById(R.id.swipeRefreshLayout);
        swipe(swipe);
        waitFor(() -> badge(main, 0).equals(String.valueOf(before + 1)));

        // A second activity for manager 1004 covers the empty case: the Rejected page must show
        // its no-data text and badge 2 must read 0.
        signIn("1004", "manager4");
        MainActivity noStaff = Robolectric.buildActivity(MainActivity.class).setup().get();
        View rejectedPage = page(noStaff, FragmentRejected.class);
        waitFor(() -> rejectedPage.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals("0", badge(noStaff, 2));
    }

    @Test
    public void tabsAndPagesStayInStepAndListOfRequestGoesBackToPending() throws Exception {
        MainActivity main = openAs1002();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.pager);
        // Both directions are checked: selecting a tab must move the pager, and moving the pager
        // must select the tab.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        // From page 1, the list-of-request button must bring both the pager and the tabs back to
        // index 0.
        click(main, R.id.llListOfRequest);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void deletingAPendingRequisitionRemovesItOnTheServerAndReloads() throws Exception {
        // It is created before the screen opens, so it is already in the Pending list the activity
        // loads.
        String doomed = createRequisition(token("1003", "staff3"), "to delete");
        MainActivity main = openAs1002();
        confirmDelete(main, doomed);
        // The reload follows the deletion, so the test waits both for `statusOf` to return null
        // for the reference and for the badge to match the server's new pending count.
        waitFor(() -> statusOf(doomed) == null && badge(main, 0).equals(String.valueOf(staffCount("151"))));
        assertEquals(staffCount("151"), list(main, FragmentPending.class).getAdapter().getCount());
    }

    /** Taps Delete on the requisition's row of the Pending tab and answers Yes. */
    private static void confirmDelete(MainActivity main, String reference) {
        ListView pending = list(main, FragmentPending.class);
        // The row's position is looked up in the pending list held by `AppData` rather than
        // assumed, since other pending requisitions may sort before it.
        int position = positionOf(AppData.getInstance(main).getAlPendingMyRequest(), reference);
        // `performClick` returns true only when a click listener ran, so this also checks that
        // Delete is wired on the row.
        assertTrue(pending.getAdapter().getView(position, null, pending).findViewById(R.id.tvDelete).performClick());
        // Accepts the confirmation dialog that the Delete click opened.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aServerErrorOrARefusalStopsTheSpinnerOfEveryList() throws Exception {
        signIn("1002", "manager2");
        // With the server unavailable, every list load fails; each spinner must still stop.
        server.setAvailable(false);
        assertSpinnersStop(Robolectric.buildActivity(MainActivity.class).setup().get());
        server.setAvailable(true);
        // Back online but with a token the server does not know, the loads are refused; the
        // spinners must stop and the refusal must appear as a toast.
        libFile().setUserToken("unknown");
        assertSpinnersStop(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Invalid token", ShadowToast.getTextOfLatestToast());
    }

    private static void assertSpinnersStop(MainActivity main) {
        // Each page is checked in turn, so a single spinner left running fails the test.
        for (Class<? extends Fragment> type : new Class[]{FragmentPending.class, FragmentApproved.class, FragmentRejected.class}) {
            SwipeRefreshLayout swipe = page(main, type).findViewById(R.id.swipeRefreshLayout);
            waitFor(() -> !swipe.isRefreshing());
        }
    }

    @Test
    public void aDeleteThatFailsOrIsRefusedClosesItsSpinner() throws Exception {
        String reference = createRequisition(token("1003", "staff3"), "deleted elsewhere");
        MainActivity main = openAs1002();
        // The first attempt fails in transit, so the requisition must keep status 151 on the
        // server.
        server.setAvailable(false);
        confirmDelete(main, reference);
        waitForSpinnerToClose();
        assertEquals("151", statusOf(reference));

        server.setAvailable(true);
        // The requisition is deleted behind the screen's back, so its row is still listed and the
        // second delete is refused.
        decide(token("1002", "manager2"), reference, "delete");
        confirmDelete(main, reference);
        waitForSpinnerToClose();
        // The message dialog can appear after the spinner closes, so its message view is awaited
        // before it is read.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("Sorry server instance is unavailable.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void loggingOutClearsTheTokensAndShowsTheSignInScreen() throws Exception {
        MainActivity main = openAs1002();
        click(main, R.id.llLogout);
        press(DialogInterface.BUTTON_POSITIVE);
        // Both stored tokens must be emptied, not only the access token.
        assertEquals("", libFile().getUserToken());
        assertEquals("", libFile().getUserRefreshToken());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // `getNextStartedActivity` consumes each intent, so null here shows `LoginActivity` was
        // the only activity started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
