// Stands in for LinkedIn's OAuth 2 sign-in and profile API as LinkedInDialog uses them (the
// linkedin_www_host / linkedin_api_host settings point here): the authorization step, which signs
// in the one person configured under "linkedin" in careers-data.json and redirects to the app's
// redirect_uri with a code and the state; the code-for-token exchange; and that person's profile
// at /v1/people/~:(fields) for the token.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three endpoints share the codes and tokens maps under one synchronized handler, so a code
 * from the authorization step must reach the token exchange with the same client_id and
 * redirect_uri, and only the token issued there opens the profile.
 */
public class LinkedInStandIn {
    private static final int EXPIRES_IN = 5184000;
    private final SecureRandom random = new SecureRandom();
    /** Issued codes: code -> "client_id redirect_uri"; each code is used once. */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private JSONObject person;
    private HttpServer server;

    public void start(int port) throws IOException {
        try {
            person = CareersServer.loadData().getJSONObject("linkedin");
        } catch (JSONException e) {
            throw new IOException("careers-data.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                CareersServer.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        CareersServer.readAll(ex.getRequestBody());
        if (path.equals("/uas/oauth2/authorization")) {
            String redirect = q.get("redirect_uri");
            if (!"code".equals(q.get("response_type")) || empty(q.get("client_id")) || empty(redirect) || empty(q.get("state"))) {
                CareersServer.send(ex, 400, "text/html", "<html><body>Invalid authorization request</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // The stub issues a code at once, with no sign-in or consent page, which LinkedIn
            // shows before redirecting back.
            String code = new BigInteger(130, random).toString(32);
            codes.put(code, q.get("client_id") + " " + redirect);
            ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + q.get("state"));
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else if (path.equals("/uas/oauth2/accessToken")) {
            String issued = codes.remove(q.get("code") == null ? "" : q.get("code"));
            // Any non-empty client_secret passes here, whereas LinkedIn rejects a secret that does
            // not match the registered application.
            if (!"authorization_code".equals(q.get("grant_type")) || issued == null || empty(q.get("client_secret"))
                    || !issued.equals(q.get("client_id") + " " + q.get("redirect_uri"))) {
                json(ex, 400, new JSONObject().put("error", "invalid_request").put("error_description", "the authorization code is invalid or was already used"));
                return;
            }
            String token = new BigInteger(260, random).toString(32);
            tokens.put(token, System.currentTimeMillis() + EXPIRES_IN * 1000L);
            json(ex, 200, new JSONObject().put("access_token", token).put("expires_in", EXPIRES_IN));
        } else if (path.startsWith("/v1/people/~")) {
            Long expires = tokens.get(q.get("oauth2_access_token") == null ? "" : q.get("oauth2_access_token"));
            if (expires == null || expires < System.currentTimeMillis()) {
                json(ex, 401, new JSONObject().put("errorCode", 0).put("message", "Invalid access token.").put("status", 401));
                return;
            }
            json(ex, 200, profile(path));
        } else {
            CareersServer.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The fields named in "~:(a,b-c,d::(original))", as camelCase keys (all fields without a selector). */
    private JSONObject profile(String path) throws JSONException {
        int open = path.indexOf(":(");
        String selector = open < 0 ? "id,first-name,last-name,public-profile-url,picture-url,email-address"
                : path.substring(open + 2, path.lastIndexOf(')'));
        JSONObject out = new JSONObject();
        for (String field : selector.replaceAll("::\\([^)]*\\)", "").split(",")) {
            StringBuilder key = new StringBuilder();
            for (String part : field.trim().split("-")) {
                key.append(key.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
            }
            if (key.toString().equals("pictureUrls")) {
                String url = person.optString("pictureUrl");
                out.put("pictureUrls", new JSONObject().put("_total", url.isEmpty() ? 0 : 1)
                        .put("values", url.isEmpty() ? new org.json.JSONArray() : new org.json.JSONArray().put(url)));
            } else if (person.has(key.toString())) {
                out.put(key.toString(), person.get(key.toString()));
            }
        }
        return out;
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        CareersServer.send(ex, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }
}
