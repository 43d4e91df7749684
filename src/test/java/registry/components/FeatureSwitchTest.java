/*
 * Switches feature kinds through ComponentFactory.onCompleted while a real HTTP server runs on
 * loopback, then checks the static state each feature leaves behind. Each test gets a fresh port
 * and a new application id, so its settings paths never collide with another test's. The server
 * logs every request as method, path and body; it answers 200 with the body registered in served
 * for that path, or 500 with no body for any other path. switchKinds returns only after an empty
 * task submitted to the SDK executor completes.
 */
package registry.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import autolog.AutoLogger;
import capture.EventCapture;
import cloudbridge.SettingsCallback;

import com.sun.net.httpserver.HttpServer;

import filters.BlocklistFilter;
import filters.ConfigFilter;
import filters.EventFilter;
import filters.KeywordFilter;
import filters.ParameterFilter;

import indexing.Indexer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privacy.DataGuard;
import safety.CrashGuard;
import sdk.SdkContext;
import tracking.SessionTracker;

/** Feature switches as the SDK calls them, against a settings server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FeatureSwitchTest {
    /**
     * Kept static so the suffix keeps rising across tests in the run, giving app1, app2 and so on.
     */
    private static int apps;

    private final Map<String, String> served = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = served.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer the response has no body, which is what any
            // unregistered path gets, along with a 500.
            exchange.sendResponseHeaders(served.containsKey(path) ? 200 : 500, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SdkContext.serverAddress = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        SdkContext.applicationId = "app" + ++apps;
        // CrashGuard's collections are static and would otherwise carry over from earlier tests.
        CrashGuard.blocked.clear();
        CrashGuard.errors.clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serveSettings(String json) {
        served.put("/" + SdkContext.applicationId + "/app_settings", json);
    }

    private static void switchKinds(boolean enabled, int... kinds) throws Exception {
        for (int kind : kinds) {
            new ComponentFactory(kind).onCompleted(enabled);
        }
        // get() blocks until that task completes and rethrows any failure wrapped in an
        // ExecutionException.
        SdkContext.getExecutor().submit(() -> { }).get();
    }

    @Test
    public void settingsDrivenKindsEnableWithWhatWasServed() throws Exception {
        serveSettings("{'rule_config':{'max':3},'rule_list':['card'],'parameter_rules':{'items':[],'mappings':"
                + "{'mail':'email'}},'indexing_rules':['title'],'protected_keys':['phone'],"
                + "'filtered_events':['purchase'],'keywords':['secret']}");
        int[] kinds = {18, 21, 22, 24, 25, 26, 27};
        // Disabling the kinds sends no request and leaves the filters off.
        switchKinds(false, kinds);
        assertTrue(requests.isEmpty());
        assertFalse(ConfigFilter.enabled || BlocklistFilter.enabled || KeywordFilter.enabled);

        // Enabling all seven kinds makes one settings request between them, and each kind applies
        // its own part of the same JSON. org.json accepts the single-quoted keys.
        switchKinds(true, kinds);
        assertEquals(1, requests.size());
        assertTrue(ParameterFilter.enabled);
        assertEquals(Map.of("mail", "email"), ParameterFilter.mappings);
        assertEquals("[\"title\"]", Indexer.rules.toString());
        assertTrue(DataGuard.enabled);
        assertEquals(Set.of("phone"), DataGuard.protectedKeys);
        assertTrue(EventFilter.enabled);
        assertEquals(Set.of("purchase"), EventFilter.events);
        assertTrue(ConfigFilter.enabled);
        assertEquals(3, ConfigFilter.config.getInt("max"));
        assertTrue(BlocklistFilter.enabled);
        assertEquals(Set.of("card"), BlocklistFilter.blockedItems);
        assertTrue(KeywordFilter.enabled);
        assertEquals(Set.of("secret"), KeywordFilter.keywords);
    }

    @Test
    public void autoLoggingFollowsEveryCallAndOtherKindsStart() throws Exception {
        switchKinds(true, 16, 20, 23);
        assertTrue(AutoLogger.enabled.get());
        assertTrue(SessionTracker.enabled);
        assertNotNull(SessionTracker.sessionId);
        assertTrue(EventCapture.enabled.get());
        assertTrue(EventCapture.startedAt > 0);
        switchKinds(false, 16);
        assertFalse(AutoLogger.enabled.get());
    }

    @Test
    public void cloudbridgeSettingsAreRequestedAndKept() throws Exception {
        String path = "/" + SdkContext.applicationId + "/cloudbridge_settings";
        served.put(path, "{'data':[{'endpoint':'first'}]}");
        switchKinds(true, 19);
        // The cloudbridge path is fetched with GET and an empty body, and the first entry of data
        // is kept.
        assertEquals(List.of("GET " + path + " "), requests);
        assertEquals("first", SettingsCallback.settings.getString("endpoint"));

        // An empty data array and then a 500 each still send a request, but the kept endpoint
        // stays "first".
        served.put(path, "{'data':[]}");
        switchKinds(true, 19);
        served.remove(path);
        switchKinds(true, 19);
        assertEquals(3, requests.size());
        assertEquals("first", SettingsCallback.settings.getString("endpoint"));
    }

    @Test
    public void reporterSendsKeptErrorsAndKeepsUnsentOnes() throws Exception {
        // While the reports path answers 500, the error stays queued; once it answers 200, the
        // second request is a POST whose JSON starts with {"errors" and includes the message, and
        // the queue is then empty.
        CrashGuard.report(new IllegalStateException("disk full"), this);
        switchKinds(true, 17);
        assertEquals(1, CrashGuard.errors.size());

        served.put("/" + SdkContext.applicationId + "/error_reports", "{}");
        switchKinds(true, 17);
        assertTrue(requests.get(1).startsWith("POST /" + SdkContext.applicationId + "/error_reports {\"errors\""));
        assertTrue(requests.get(1).contains("disk full"));
        assertTrue(CrashGuard.errors.isEmpty());
    }

    @Test
    public void featureThatThrowsIsReportedThenSkipped() throws Exception {
        // Items with no mappings make ParameterFilter fail with a JSONException, which is
        // reported, and the class is blocked.
        serveSettings("{'parameter_rules':{'items':['token']}}");
        switchKinds(true, 18);
        assertTrue(CrashGuard.isBlocked(ParameterFilter.class));
        assertTrue(CrashGuard.errors.peek() instanceof JSONException);

        // Under a new application id with complete settings, enabling kind 18 again sends no
        // request, so the total stays at one.
        SdkContext.applicationId += "-next";
        serveSettings("{'parameter_rules':{'items':['token'],'mappings':{}}}");
        switchKinds(true, 18);
        assertEquals(1, requests.size());
    }
}
