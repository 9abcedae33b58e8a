/*
 * Stand-in for the outside services of social sharing, which these machines lack: Facebook (graph.facebook.com:
 * the login page and the feed), Twitter (api.twitter.com: OAuth request token, authorisation, access token and
 * statuses/update), bit.ly (api.bit.ly: bitlyj's shorten call; bit.ly: the short links) and the login server (login.sportsnews.example). The app keeps its
 * own addresses: a run maps those host names to this machine in its hosts file (jdk.net.hosts.file), and the
 * stand-in listens on the address they map to, HTTPS on 443 and HTTP on 80 (JDK com.sun.net.httpserver). Its
 * certificate is made at the first start with the JDK's keytool, and the JVM (HttpsURLConnection and Apache
 * HttpClient) is set to trust it. The login server answers that nobody is logged in. Signatures and keys are not
 * checked.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SocialStandIn implements HttpHandler {
    public static final String[] HTTPS_HOSTS = { "graph.facebook.com", "api.twitter.com", "login.sportsnews.example" };
    private static final String KEYSTORE_PROPERTY = "standin.social.keystore";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** One request as the stand-in received it. */
    public static class Request {
        public final String method, host, uri, authorization, body;

        Request(String method, String host, String uri, String authorization, String body) {
            this.method = method;
            this.host = host;
            this.uri = uri;
            this.authorization = authorization;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    /** The Facebook token its login page hands out and its feed accepts. */
    public volatile String facebookToken = "fb-token-1";
    /** bit.ly hash to long address. */
    public final Map<String, String> shortLinks = new ConcurrentHashMap<String, String>();
    /** bit.ly refuses to shorten (a key it no longer takes): its API answers 403. */
    public volatile boolean shorteningRefused;

    private final HttpsServer httpsServer;
    private final HttpServer httpServer;
    private volatile String twitterCallback;
    private volatile String twitterAccessToken;
    private int twitterTokens;

    private SocialStandIn() throws Exception {
        SSLContext ssl = sslContext();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        SSLContext.setDefault(ssl);
        // Apache HttpClient (AndroidHttpClient, Twitter, signpost) keeps the socket factory that the JVM had at
        // its first use, perhaps before this start: it is pointed here as well.
        Field factory = org.apache.http.conn.ssl.SSLSocketFactory.class.getDeclaredField("socketfactory");
        factory.setAccessible(true);
        factory.set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), ssl.getSocketFactory());
        InetAddress address = InetAddress.getByName(HTTPS_HOSTS[0]);
        httpsServer = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        httpsServer.createContext("/", this);
        httpsServer.start();
        httpServer = HttpServer.create(new InetSocketAddress(address, 80), 0);
        httpServer.createContext("/", this);
        httpServer.start();
    }

    public static SocialStandIn start() throws Exception {
        return new SocialStandIn();
    }

    public void stop() {
        httpsServer.stop(0);
        httpServer.stop(0);
    }

    /** Twitter no longer accepts the access token it gave last. */
    public void revokeTwitterAccess() {
        twitterAccessToken = null;
    }

    /** Where a browser opening this address is sent: the Location of the stand-in's redirect. */
    public static String redirectOf(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            connection.getResponseCode();
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    /** The certificate for the HTTPS hosts, made once per run with keytool; the run trusts only it. */
    private static synchronized SSLContext sslContext() throws Exception {
        String path = System.getProperty(KEYSTORE_PROPERTY);
        if (path == null) {
            File file = File.createTempFile("social-standin", ".p12");
            file.delete();
            file.deleteOnExit();
            StringBuilder names = new StringBuilder("SAN=");
            for (String host : HTTPS_HOSTS) {
                names.append(names.length() > 4 ? "," : "").append("dns:").append(host);
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=social-standin", "-ext", names.toString()).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            path = file.getPath();
            System.setProperty(KEYSTORE_PROPERTY, path);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        String text = body.toString("UTF-8");
        requests.add(new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().toString(), authorization,
                text));
        String query = exchange.getRequestURI().getRawQuery();

        if (host.equals("graph.facebook.com") && path.equals("/oauth/authorize")) {
            // The user signs in: the user-agent flow sends the browser back with the token in the fragment.
            redirect(exchange, param(query, "redirect_uri") + "#access_token=" + facebookToken + "&expires_in=0");
        } else if (host.equals("graph.facebook.com") && path.equals("/me/feed")) {
            if (facebookToken.equals(param(text, "access_token"))) {
                reply(exchange, 200, "{\"id\":\"1_2\"}");
            } else {
                reply(exchange, 400, "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid OAuth access token.\"}}");
            }
        } else if (host.equals("api.twitter.com") && path.equals("/oauth/request_token")) {
            twitterCallback = oauth(authorization, "oauth_callback");
            reply(exchange, 200, "oauth_token=request-token&oauth_token_secret=request-secret&oauth_callback_confirmed=true");
        } else if (host.equals("api.twitter.com") && path.equals("/oauth/authorize")) {
            // The user allows the app: the browser goes on to the app's callback with the verifier.
            redirect(exchange, twitterCallback + "?oauth_token=" + param(query, "oauth_token") + "&oauth_verifier=verifier");
        } else if (host.equals("api.twitter.com") && path.equals("/oauth/access_token")) {
            if ("request-token".equals(oauth(authorization, "oauth_token"))
                    && "verifier".equals(oauth(authorization, "oauth_verifier"))) {
                synchronized (this) {
                    twitterAccessToken = "access-token-" + (++twitterTokens);
                }
                reply(exchange, 200, "oauth_token=" + twitterAccessToken + "&oauth_token_secret=access-secret");
            } else {
                reply(exchange, 401, "");
            }
        } else if (host.equals("api.twitter.com") && path.equals("/1/statuses/update.json")) {
            String token = oauth(authorization, "oauth_token");
            if (token != null && token.equals(twitterAccessToken)) {
                reply(exchange, 200, "{\"id\":1}");
            } else {
                reply(exchange, 401, "{\"error\":\"Could not authenticate you.\"}");
            }
        } else if (host.equals("login.sportsnews.example") && path.startsWith("/appservice/")) {
            reply(exchange, 200, "{\"loggedIn\":false,\"hasAccess\":false}");
        } else if (host.equals("api.bit.ly") && path.equals("/v3/shorten")) {
            shorten(exchange, param(query, "longUrl"));
        } else if (host.equals("bit.ly") && shortLinks.containsKey(path.substring(1))) {
            exchange.getResponseHeaders().add("Location", shortLinks.get(path.substring(1)));
            reply(exchange, 301, "");
        } else {
            reply(exchange, 404, "");
        }
    }

    /** bit.ly's v3 shorten in its XML form (bitlyj asks format=xml): a hash kept for the long address. */
    private void shorten(HttpExchange exchange, String longUrl) throws IOException {
        if (shorteningRefused || longUrl == null) {
            reply(exchange, 403, "");
            return;
        }
        String hash = Integer.toString(longUrl.hashCode() & 0x7fffffff, 36);
        shortLinks.put(hash, longUrl);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status_code>200</status_code>"
                + "<status_txt>OK</status_txt><data><url>http://bit.ly/" + hash + "</url><hash>" + hash + "</hash>"
                + "<global_hash>" + hash + "</global_hash><long_url>" + longUrl.replace("&", "&amp;").replace("<", "&lt;")
                + "</long_url><new_hash>1</new_hash></data></response>");
    }

    /** A form or query parameter, decoded; null when missing. */
    public static String param(String form, String name) {
        if (form != null) {
            for (String pair : form.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /** A parameter of an OAuth Authorization header, decoded; null when missing. */
    public static String oauth(String authorization, String name) {
        if (authorization != null) {
            Matcher m = OAUTH_PARAM.matcher(authorization);
            while (m.find()) {
                if (m.group(1).equals(name)) {
                    return URLDecoder.decode(m.group(2), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        reply(exchange, 302, "");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
