/*
 * Checks that ApiClient's array requests deliver both answers and failures to the callback on the
 * main thread. Whichever callback runs records its value and its thread in one shared two-slot
 * array, which the tests poll.
 */
package com.britetro.skytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.a.d.a_2;
import com.britetro.skytv.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ApiClientTest extends TestSupport {

    /**
     * Slot 0 holds the JSONArray or the error and slot 1 the thread that delivered it; each test
     * waits until slot 0 is non-null.
     */
    private final Object[] answer = new Object[2];

    private void request(String mode) throws JSONException {
        ApiClient.getInstance().requestArray(new JSONObject().put("mode", mode), new ApiClient.ArrayCallback() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                answer[0] = jsonArray;
                answer[1] = Thread.currentThread();
            }

            @Override
            public void onError(a_2 error) {
                answer[0] = error;
                answer[1] = Thread.currentThread();
            }
        });
    }

    @Test
    public void answerReachesCallbackOnMainThread() throws Exception {
        request("series");
        waitFor(() -> answer[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), answer[1]);
        assertEquals("Crime Series", ((JSONArray) answer[0]).getJSONObject(0).getString("cat_name"));
    }

    @Test
    public void unreachableServerReachesOnError() throws Exception {
        // Nothing listens on port 1 of localhost, so the connection is refused and the request
        // must end in onError, still on the main thread.
        ApiClient.getInstance().setServerUrl("http://localhost:1/api");
        request("series");
        waitFor(() -> answer[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), answer[1]);
        assertTrue(((a_2) answer[0]).b().contains("Connect"));
    }
}
