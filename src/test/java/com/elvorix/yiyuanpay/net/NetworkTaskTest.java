/*
 * Sends one signed request through IsNet.submit from a real activity and waits for the INetwork
 * callback. The tests check that the backend answers over both HTTP and HTTPS, and that a stopped
 * backend or an unknown path yields the string no. HotPage supplies the URL and form entries and
 * keeps whatever result() receives, which is what fetch returns.
 */
package com.elvorix.yiyuanpay.net;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elvorix.yiyuanpay.AppTestCase;
import com.elvorix.yiyuanpay.activity.TextaActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's request path: IsNet → NetworkTask → the backend (through the proxy setting) → result(). */
public class NetworkTaskTest extends AppTestCase {

    /** Asks /activity/index for the first page of the hottest list, signed as the app signs. */
    static class HotPage implements INetwork {
        final String url;
        String result;

        HotPage(String url) {
            this.url = url;
        }

        @Override
        public Map<String, Object> getSubmitData() {
            ArrayList<NetEntiites> entries = new ArrayList<>();
            HashMap<String, Object> params = new HashMap<>();
            // Each field goes both into the entries sent and into the map that is signed, so the
            // signature covers exactly order, page and limit.
            String[][] fields = {{"order", "hot"}, {"page", "1"}, {"limit", "3"}};
            for (String[] f : fields) {
                entries.add(new NetEntiites(f[0], f[1]));
                params.put(f[0], f[1]);
            }
            // The signature entry is added after signing, so it is not part of what it signs.
            entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
            Map<String, Object> data = new HashMap<>();
            data.put("url", url);
            data.put("entries", entries);
            return data;
        }

        @Override
        public String result(String result) {
            this.result = result;
            return result;
        }
    }

    private String fetch(String url) throws Exception {
        Activity activity = Robolectric.buildActivity(TextaActivity.class).setup().get();
        final HotPage page = new HotPage(url);
        IsNet.submit(activity, page);
        // result is set from the callback, so the test polls until it is non-null rather than
        // reading it right after submit.
        waitUntil(() -> page.result != null);
        return page.result;
    }

    @Test
    public void requestsReachTheBackendOverHttpAndHttps() throws Exception {
        for (String url : new String[] {"http://api.shop.example/activity/index", "https://api.mall.example/activity/index"}) {
            JSONObject reply = new JSONObject(fetch(url));
            // The limit of 3 in HotPage is why each list holds three items.
            assertEquals(3, reply.getJSONObject("data").getJSONArray("list").length());
        }
    }

    @Test
    public void aFailedRequestAnswersNo() throws Exception {
        // With the backend stopped the connection fails, and the callback receives no instead of a
        // reply.
        backend.stop();
        assertEquals("no", fetch("http://api.shop.example/activity/index"));
        // a reply that is not 2xx fails the same way
        backend = stub.backend.Backend.start(2000);
        assertEquals("no", fetch("http://api.shop.example/no/such/path"));
    }
}
