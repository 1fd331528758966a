/*
 * Runs the whole application in this JVM against a separate OIDC server process and checks its
 * endpoints from outside. start must finish before any test: it picks two free ports, launches
 * stubs/OidcServer.java, passes both addresses to Quarkus as system properties, runs GeneratedMain
 * and polls until liveness answers. The tests share the static CLIENT and url through get and
 * send; stop ends only the OIDC process.
 */
package io.quarkus.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.quarkus.arc.Arc;
import io.quarkus.qute.Engine;
import io.quarkus.security.runtime.SecurityCheckRecorder;
import io.quarkus.security.spi.runtime.MethodDescription;
import io.vertx.core.json.JsonObject;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the stand-in OIDC server and then the program as GeneratedMain does, and uses it over HTTP. */
class ServiceTest {

    static final HttpClient CLIENT = HttpClient.newHttpClient();
    static Process oidc;
    static String url;
    static String oidcUrl;

    @BeforeAll
    static void start() throws Exception {
        int port = freePort();
        int oidcPort = freePort();
        // The source file path is relative to the working directory, so the test must run from the
        // project root, and target/ must exist for the log file.
        oidc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/OidcServer.java",
                String.valueOf(oidcPort)).redirectOutput(new File("target/oidc.log")).start();
        url = "http://localhost:" + port;
        oidcUrl = "http://localhost:" + oidcPort;
        // Both properties are set before GeneratedMain runs so that its configuration reads them:
        // the HTTP port and the server that bearer tokens are checked against.
        System.setProperty("quarkus.http.port", String.valueOf(port));
        System.setProperty("quarkus.oidc.auth-server-url", oidcUrl);
        // The OIDC server is waited for first, so it is answering before the application starts.
        awaitStatus(oidcUrl + "/jwks");
        // main runs on its own thread so start can go on polling; as a daemon it does not keep the
        // test JVM alive.
        Thread main = new Thread(() -> GeneratedMain.main(new String[0]));
        main.setDaemon(true);
        main.start();
        awaitStatus(url + "/q/health/live");
    }

    @AfterAll
    static void stop() {
        oidc.destroy();
    }

    @Test
    void listensAndAnswersUnknownPathsWith404() throws Exception {
        assertEquals(404, get("/nope").statusCode());
        assertEquals(200, get("/q/health").statusCode());
    }

    @Test
    void healthRoutesAnswerUp() throws Exception {
        for (String path : List.of("", "/live", "/ready", "/started", "/well", "/group")) {
            HttpResponse<String> response = get("/q/health" + path);
            assertEquals(200, response.statusCode(), path);
            assertEquals("UP", new JsonObject(response.body()).getString("status"), path);
        }
    }

    @Test
    void metricsAnswerTextJsonScopesAndUnknownScope() throws Exception {
        assertTrue(get("/q/metrics").body().contains("base_classloader_loadedClasses_count"));
        // The Accept header switches the answer from text to JSON, whose top level holds a vendor
        // key.
        assertTrue(new JsonObject(get("/q/metrics", "Accept", "application/json").body()).containsKey("vendor"));
        String base = get("/q/metrics/base").body();
        assertTrue(base.contains("base_") && !base.contains("vendor_"));
        assertEquals(404, get("/q/metrics/nope").statusCode());
    }

    @Test
    void corsAndBearerTokensPassTheFilters() throws Exception {
        // Origin plus Access-Control-Request-Method makes this OPTIONS request a CORS preflight,
        // and the allowed origin must come back unchanged.
        HttpResponse<String> preflight = send(HttpRequest.newBuilder(URI.create(url + "/graphql"))
                .method("OPTIONS", HttpRequest.BodyPublishers.noBody()).header("Origin", "http://example.org")
                .header("Access-Control-Request-Method", "POST"));
        assertEquals("http://example.org", preflight.headers().firstValue("access-control-allow-origin").orElse(null));

        // The token endpoint takes a form body with subject and groups and returns JSON holding
        // access_token.
        String token = new JsonObject(send(HttpRequest.newBuilder(URI.create(oidcUrl + "/token"))
                .POST(HttpRequest.BodyPublishers.ofString("subject=alice&groups=admin"))).body()).getString("access_token");
        // Liveness answers without a token too, so this shows a valid token is accepted while the
        // next lines show bad ones give 401.
        assertEquals(200, get("/q/health/live", "Authorization", "Bearer " + token).statusCode());
        // Swaps the last four characters, which lie in the signature, choosing BBBB when they
        // already are AAAA so the token always changes; one ending xyzw ends AAAA instead.
        String tampered = token.substring(0, token.length() - 4) + (token.endsWith("AAAA") ? "BBBB" : "AAAA");
        assertEquals(401, get("/q/health/live", "Authorization", "Bearer " + tampered).statusCode());
        assertEquals(401, get("/q/health/live", "Authorization", "Bearer garbage").statusCode());
    }

    @Test
    void securityChecksAreStoredForEachInterceptor() {
        for (String name : List.of("RolesAllowed", "DenyAll", "Authenticated", "PermitAll")) {
            String interceptor = "io.quarkus.security.runtime.interceptor." + name + "Interceptor";
            // Both the constructor and intercept of each interceptor must map to the check of the
            // same name, e.g. RolesAllowedInterceptor.intercept to RolesAllowedCheck.
            for (MethodDescription method : List.of(new MethodDescription(interceptor, "<init>", new String[0]),
                    new MethodDescription(interceptor, "intercept", new String[] { "javax.interceptor.InvocationContext" }))) {
                assertEquals(name + "Check",
                        SecurityCheckRecorder.getStorage().getSecurityCheck(method).getClass().getSimpleName());
            }
        }
    }

    @Test
    void graphqlOverHttp() throws Exception {
        HttpResponse<String> post = send(HttpRequest.newBuilder(URI.create(url + "/graphql"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"query\":\"{ __typename }\"}")));
        assertEquals("{\"data\":{\"__typename\":\"Query\"}}", post.body());
        // The GET query string decodes to { __typename }, so it must give the same body as the
        // POST; the next line drops the closing brace and expects errors.
        assertEquals(post.body(), get("/graphql?query=%7B%20__typename%20%7D").body());
        assertTrue(get("/graphql?query=%7B%20__typename").body().contains("\"errors\""));
    }

    @Test
    void graphqlOverWebSocket() throws Exception {
        BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<>();
        WebSocket socket = CLIENT.newWebSocketBuilder().subprotocols("graphql-ws")
                .buildAsync(URI.create(url.replace("http", "ws") + "/graphql"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        JsonObject message = new JsonObject(data.toString());
                        // Keep-alive messages of type ka are dropped so each poll below sees only
                        // replies to what was sent.
                        if (!"ka".equals(message.getString("type"))) {
                            messages.add(message);
                        }
                        // The JDK WebSocket delivers one message and then waits for request;
                        // without this only the first message would arrive.
                        webSocket.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        socket.sendText("{\"type\":\"connection_init\"}", true).get();
        // poll returns null after ten seconds without a message, which makes getString throw and
        // fails the test.
        assertEquals("connection_ack", messages.poll(10, TimeUnit.SECONDS).getString("type"));
        socket.sendText("{\"id\":\"1\",\"type\":\"start\",\"payload\":{\"query\":\"{ __typename }\"}}", true).get();
        JsonObject data = messages.poll(10, TimeUnit.SECONDS);
        assertEquals("data", data.getString("type"));
        assertEquals("Query", data.getJsonObject("payload").getJsonObject("data").getString("__typename"));
        assertEquals("complete", messages.poll(10, TimeUnit.SECONDS).getString("type"));
    }

    @Test
    void quteEngineRendersTheTemplateAndExtensionMethods() {
        Engine engine = Arc.container().instance(Engine.class).get();
        assertEquals("<cache name=\"orders\"/>", engine.getTemplate("kogito-cache-default.xml").data("name", "orders").render().trim());
        // take(2) of [a, b, c] gives [a, b], 5 mod 2 gives 1 and get('k') gives b, hence [a,
        // b]:1:b.
        assertEquals("[a, b]:1:b", engine.parse("{list.take(2)}:{n.mod(2)}:{map.get('k')}")
                .data("list", List.of("a", "b", "c")).data("n", 5).data("map", Map.of("k", "b")).render());
    }

    @Test
    void restClientReadsJsonThroughTheRegisteredReaders() {
        WebTarget health = ClientBuilder.newClient().target(url + "/q/health");
        // The same response is read once as JsonObject and once as Map, so both JSON readers must
        // be registered with the client.
        assertEquals("UP", health.request(MediaType.APPLICATION_JSON).get(JsonObject.class).getString("status"));
        assertEquals("UP", health.request(MediaType.APPLICATION_JSON).get(Map.class).get("status"));
    }

    @Test
    void restClientWritesJsonThroughTheRegisteredWriters() {
        WebTarget graphql = ClientBuilder.newClient().target(url + "/graphql");
        for (Object query : List.of(new JsonObject().put("query", "{ __typename }"), Map.of("query", "{ __typename }"))) {
            JsonObject answer = graphql.request(MediaType.APPLICATION_JSON).post(Entity.json(query), JsonObject.class);
            assertEquals("Query", answer.getJsonObject("data").getString("__typename"));
        }
    }

    static HttpResponse<String> get(String path, String... header) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path)).setHeader("Accept", "*/*");
        return send(header.length == 0 ? request : request.setHeader(header[0], header[1]));
    }

    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static void awaitStatus(String target) throws Exception {
        // At most 600 attempts; only a failed connection sleeps 100 ms, so a non-200 answer is
        // retried at once.
        for (int i = 0; i < 600; i++) {
            try {
                if (CLIENT.send(HttpRequest.newBuilder(URI.create(target)).build(), HttpResponse.BodyHandlers.discarding())
                        .statusCode() == 200) {
                    return;
                }
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(target + " did not answer");
    }

    static int freePort() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed on return so the number
        // can be bound again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
