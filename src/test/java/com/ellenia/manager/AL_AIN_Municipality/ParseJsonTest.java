/*
 * Runs `ParseJson` on hand-written JSON under Robolectric. It checks list order, how missing,
 * numeric and null values come out, and that answers without data or requisitions give empty
 * results rather than failing.
 */
package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellenia.manager.AL_AIN_Municipality.model.MyRequest;
import com.ellenia.manager.AL_AIN_Municipality.model.UserProfile;
import com.ellenia.manager.AL_AIN_Municipality.utill.ParseJson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

    @Test
    public void requisitionsComeOutInReverseServerOrderWithMissingKeysUnset() throws Exception {
        // Server order A, B, {} comes out reversed, so the empty object is first and A is last.
        List<MyRequest> list = ParseJson.parseMyRequestList("{\"data\":{\"requisitions\":["
                + "{\"requisites_ref_idkey\":\"A\",\"pickup_time\":\"09:05:00\",\"request_status\":151},"
                + "{\"requisites_ref_idkey\":\"B\"},{}],\"total\":\"3\"}}").getAlMyRequests();
        assertEquals(3, list.size());
        assertNull(list.get(0).getRequisites_ref_idkey());
        assertEquals("B", list.get(1).getRequisites_ref_idkey());
        assertNull(list.get(1).getPickup_time());
        assertEquals("A", list.get(2).getRequisites_ref_idkey());
        assertEquals("09:05:00", list.get(2).getPickup_time());
        // The numeric status 151 is read back as the string 151.
        assertEquals("151", list.get(2).getRequest_status());
    }

    @Test
    public void answersWithoutDataOrRequisitionsGiveEmptyResults() throws Exception {
        assertTrue(ParseJson.parseMyRequestList("{\"status\":\"success\"}").getAlMyRequests().isEmpty());
        // `data` without a `requisitions` array also gives an empty list.
        assertTrue(ParseJson.parseMyRequestList("{\"data\":{\"total\":\"0\"}}").getAlMyRequests().isEmpty());
        UserProfile empty = ParseJson.parseUserProfile("{\"status\":\"success\"}");
        assertNull(empty.getUsers_username());
        // A numeric username comes out as the text 1002, a JSON null as the four-letter string
        // null, and an absent sector as null.
        UserProfile partial = ParseJson.parseUserProfile("{\"data\":{\"users_username\":1002,\"users_email\":null}}");
        assertEquals("1002", partial.getUsers_username());
        assertEquals("null", partial.getUsers_email());
        assertNull(partial.getUsers_sector());
    }
}
