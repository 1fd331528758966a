// Stand-in OIDC server, JDK only: OIDC is a sign-in service and is not rebuilt here. It serves what this service's
// bearer-token check asks of one: a discovery document, a JWKS with one RSA key made at start, and a token endpoint
// that signs a JWT for the subject and groups of the request. Run: java stubs/OidcServer.java [port]  (default 8180)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OidcServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
        String issuer = "http://localhost:" + port;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The key pair is new on every start, unlike a provider's lasting published keys, so
        // tokens from an earlier run fail the signature check.
        KeyPair keys = generator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keys.getPublic();

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/.well-known/openid-configuration", exchange -> send(exchange, "{\"issuer\":\"" + issuer
                + "\",\"jwks_uri\":\"" + issuer + "/jwks\",\"token_endpoint\":\"" + issuer + "/token\","
                + "\"id_token_signing_alg_values_supported\":[\"RS256\"]}"));
        server.createContext("/jwks", exchange -> send(exchange, "{\"keys\":[{\"kty\":\"RSA\",\"use\":\"sig\",\"alg\":\"RS256\","
                + "\"kid\":\"1\",\"n\":\"" + base64(unsigned(publicKey.getModulus().toByteArray())) + "\",\"e\":\""
                + base64(unsigned(publicKey.getPublicExponent().toByteArray())) + "\"}]}"));
        // Unlike a real OIDC provider, this endpoint authenticates neither client nor user: it
        // signs a token for whatever subject and groups the form names, with a fixed subject when
        // none is given.
        server.createContext("/token", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            long now = System.currentTimeMillis() / 1000;
            String groups = Stream.of(form.getOrDefault("groups", "").split(",")).filter(g -> !g.isEmpty())
                    .map(g -> "\"" + g + "\"").collect(Collectors.joining(","));
            String header = "{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"1\"}";
            String claims = "{\"iss\":\"" + issuer + "\",\"sub\":\"" + form.getOrDefault("subject", "alice") + "\",\"groups\":["
                    + groups + "],\"iat\":" + now + ",\"exp\":" + (now + 300) + "}";
            String content = base64(header.getBytes(StandardCharsets.UTF_8)) + "." + base64(claims.getBytes(StandardCharsets.UTF_8));
            try {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(keys.getPrivate());
                signature.update(content.getBytes(StandardCharsets.US_ASCII));
                send(exchange, "{\"access_token\":\"" + content + "." + base64(signature.sign())
                        + "\",\"token_type\":\"Bearer\",\"expires_in\":300}");
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.start();
        System.out.println("Stand-in OIDC server on " + issuer);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] unsigned(byte[] bytes) {
        return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
