/*
 * Checks FreeFlowUtilBase on a Robolectric device where each test sets the active network and the
 * stored order status by hand. The network helper feeds getNetType, and the order helper feeds
 * isOrdered. Together they decide whether getHttpURLConnection connects directly or through a
 * proxy. The last test runs a local socket as that proxy and records what the connection sends to
 * it.
 */
package com.ximalaya.ting.android.library.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FreeFlowUtilBaseTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static helpers reach system services and preferences through this field, so it must
        // be set before any call below.
        FreeFlowUtilBase.mContext = app;
    }

    /**
     * A negative type leaves no active network at all. Otherwise a connected network of that type
     * carries the given extra info, which getNetType reads to tell the two mobile kinds apart.
     */
    private void network(int type, String extraInfo) {
        NetworkInfo info = null;
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            shadowOf(info).setExtraInfo(extraInfo);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private void order(int status) {
        // commit writes synchronously, so the status is in place before the next call reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("order_status", status).commit();
    }

    @Test
    public void netTypeFollowsTheActiveNetwork() {
        network(ConnectivityManager.TYPE_WIFI, null);
        // Wi-Fi and no network both give TYPE_OTHER. A mobile network gives TYPE_NET for cmnet in
        // either case, and TYPE_WAP for cmwap and also when its extra info is null.
        assertEquals(FreeFlowUtilBase.TYPE_OTHER, FreeFlowUtilBase.getNetType());
        network(-1, null);
        assertEquals(FreeFlowUtilBase.TYPE_OTHER, FreeFlowUtilBase.getNetType());
        network(ConnectivityManager.TYPE_MOBILE, "CMNET");
        assertEquals(FreeFlowUtilBase.TYPE_NET, FreeFlowUtilBase.getNetType());
        network(ConnectivityManager.TYPE_MOBILE, "cmwap");
        assertEquals(FreeFlowUtilBase.TYPE_WAP, FreeFlowUtilBase.getNetType());
        network(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(FreeFlowUtilBase.TYPE_WAP, FreeFlowUtilBase.getNetType());
    }

    @Test
    public void onlyOrderedAndReorderCountAsOrdered() {
        // Nothing has been stored yet, so the default must read as not ordered. Each of the four
        // status constants is then stored in turn, and isOrdered must match whether that status is
        // greater than zero.
        assertFalse(FreeFlowUtilBase.isOrdered());
        int[] statuses = {FreeFlowUtilBase.UNKNOWN_STATUS, FreeFlowUtilBase.NO_ORDER_STATUS,
                FreeFlowUtilBase.ORDERED_STATUS, FreeFlowUtilBase.REORDER_STATUS};
        for (int status : statuses) {
            order(status);
            assertEquals(status > 0, FreeFlowUtilBase.isOrdered());
        }
    }

    @Test
    public void connectionGoesDirectOrThroughTheProxyOfItsNetwork() throws Exception {
        URL url = new URL("http://127.0.0.1:9/page");
        network(ConnectivityManager.TYPE_MOBILE, "cmnet");
        // This is a mobile network with no order stored, so the connection goes direct, still with
        // 30-second connect and read timeouts.
        HttpURLConnection direct = FreeFlowUtilBase.getHttpURLConnection(url);
        assertFalse(direct.usingProxy());
        assertEquals(30000, direct.getConnectTimeout());
        assertEquals(30000, direct.getReadTimeout());

        order(FreeFlowUtilBase.ORDERED_STATUS);
        // The order is stored but the network is Wi-Fi, so the connection still skips the proxy;
        // using the proxy needs both an order and a mobile network.
        network(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(FreeFlowUtilBase.getHttpURLConnection(url).usingProxy());

        FreeFlowUtilBase.NET_PROXY_HOST = "127.0.0.1";
        FreeFlowUtilBase.WAP_PROXY_HOST = "127.0.0.2";
        FreeFlowUtilBase.APPKEY = "app";
        FreeFlowUtilBase.KEY = "key";
        // The listener is bound to every local address, so one socket answers both proxy hosts,
        // and the local address of each accepted socket tells which host the connection dialled.
        // The test relies on the proxy port being 8080.
        try (ServerSocket proxy = new ServerSocket(8080, 5, InetAddress.getByName("0.0.0.0"))) {
            network(ConnectivityManager.TYPE_MOBILE, "cmnet");
            assertEquals("127.0.0.1", request(proxy, url).get(0));
            network(ConnectivityManager.TYPE_MOBILE, "cmwap");
            List<String> seen = request(proxy, url);
            assertEquals("127.0.0.2", seen.get(0));
            // Through the WAP proxy, the request line carries the full URL and a Basic
            // Authorization header is added with exactly the value checked here.
            assertTrue(seen.contains("GET http://127.0.0.1:9/page HTTP/1.1"));
            assertTrue(seen.contains("Authorization: Basic YXBwOmtleQ=="));
        }
    }

    /** Sends a request through the connection and returns the proxy address it reached and the lines it sent. */
    private static List<String> request(ServerSocket proxy, URL url) throws Exception {
        // usingProxy and the timeouts are checked before anything is sent; the request only goes
        // out at getResponseCode below.
        HttpURLConnection connection = FreeFlowUtilBase.getHttpURLConnection(url);
        assertTrue(connection.usingProxy());
        assertEquals(30000, connection.getConnectTimeout());
        assertEquals(30000, connection.getReadTimeout());
        final List<String> seen = new ArrayList<>();
        // This thread stands in for the proxy, since getResponseCode blocks until a response
        // arrives. It records the local address, then the request lines up to the blank line that
        // ends the headers. It answers 204 with Connection: close so the exchange ends at once.
        Thread answer = new Thread(() -> {
            try (Socket socket = proxy.accept()) {
                seen.add(socket.getLocalAddress().getHostAddress());
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    seen.add(line);
                }
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        answer.start();
        assertEquals(204, connection.getResponseCode());
        // join makes sure the listener has finished adding to the list before the caller reads it.
        answer.join();
        return seen;
    }
}
