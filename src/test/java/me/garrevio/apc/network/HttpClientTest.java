/*
 * Checks how HttpClient.post treats the apc.server system property. Without it, the URL is used as
 * written. With it, even a URL on another host goes to the configured address, so a closed port
 * makes post return null.
 */
package me.garrevio.apc.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;

import me.garrevio.apc.AppTest;

/** The apc.server setting: it moves every URL to this machine, and without it URLs go as written. */
public class HttpClientTest extends AppTest {

    private static HttpClient client() {
        // An anonymous subclass with empty progress and length callbacks, which HttpClient
        // requires.
        return new HttpClient() {
            @Override
            public void onProgress(int progress) {}

            @Override
            public void onLength(int length) {}
        };
    }

    @Test
    public void urlsGoAsWrittenWithoutTheSettingAndNullComesBackWithoutAServer() throws Exception {
        System.clearProperty("apc.server");
        HttpClient.Response response = client().post(server.baseUrl() + "/api/auth/forgot_password",
                new ArrayList<>(Collections.singletonList(new Param("email", MEMBER))));
        assertEquals(200, response.getCode());
        assertEquals(1, new JSONObject(response.getResponse()).getInt("status"));

        int closedPort;
        // Binding port 0 takes a free port; closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("apc.server", "http://127.0.0.1:" + closedPort);
        // The example host is replaced by the closed local port, so the post must come back as
        // null rather than throw.
        assertNull(client().post("https://portal.example/api/auth/forgot_password", new ArrayList<>()));
    }
}
