// Stand-in for the app's own server (not the real one): a small working replacement on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server (every base of ApiUrls: `POST <base>?ct=mobile&ac=<action>`
 * with form fields, JSON replies), for the user api url that `index` hands out
 * (`?method=atbItemsGet`), for the APK download that `new_ver` offers, for the goods and banner
 * pictures, and for Taobao's search suggestions (https://suggest.taobao.com/sug).
 *
 * The app reaches it with no change to its code through the JVM's proxy settings
 * ({@link #setProxyProperties()}): plain HTTP requests arrive here with their absolute URI;
 * HTTPS goes to a small CONNECT tunnel that leads to a local HttpsServer holding a self-signed
 * certificate for suggest.taobao.com.
 *
 * Files, in the directory given by -Dstubserver.dir, else `stubs/server` under the working
 * directory (the repository root, where mvn and the start command run):
 *   data.json             all data (goods, categories, brands, questions, hongbao, messages, FAQ...)
 *   suggest-keystore.p12  key and certificate of suggest.taobao.com (PKCS12, password "stubpass")
 *   truststore.p12        that certificate alone, the trust store of the run (password "stubpass")
 * State (users, tokens, balances, chances, phone codes, answers...) lives in memory ({@link Api}).
 *
 * Start: `java -cp <classpath> stubserver.StubServer [port]` prints the port.
 */
public class StubServer {

    public static final String STORE_PASSWORD = "stubpass";

    private final File dir;
    private Api api;
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;
    private ExecutorService executor;

    public StubServer() {
        this(new File(System.getProperty("stubserver.dir", "stubs/server")));
    }

    public StubServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(port);
        System.out.println("-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.getHttpsProxyPort()
                + " -Djavax.net.ssl.trustStore=" + server.getTrustStore().getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12");
    }

    /** Starts on the given port (0 = a free one) and returns the HTTP port. */
    public int start(int port) throws IOException {
        api = new Api(new File(dir, "data.json"));
        executor = Executors.newCachedThreadPool();
        InetAddress local = InetAddress.getByName("127.0.0.1");

        http = HttpServer.create(new InetSocketAddress(local, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();

        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "suggest-keystore.p12"))) {
                ks.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();

        tunnel = new ServerSocket(0, 50, local);
        Thread t = new Thread(this::acceptTunnels, "stubserver-connect");
        t.setDaemon(true);
        t.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        try {
            if (tunnel != null) tunnel.close();
        } catch (IOException ignored) {
        }
        if (executor != null) executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The port that https.proxyPort names: it answers CONNECT and tunnels to the HttpsServer. */
    public int getHttpsProxyPort() {
        return tunnel.getLocalPort();
    }

    public File getTrustStore() {
        return new File(dir, "truststore.p12");
    }

    /** The server's state, for tests. */
    public Api api() {
        return api;
    }

    /** Points this JVM's HTTP and HTTPS traffic at this server and trusts its certificate. */
    public void setProxyProperties() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + getHttpsProxyPort());
        System.setProperty("javax.net.ssl.trustStore", getTrustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> query = parseForm(uri.getRawQuery());
            Map<String, String> fields = new LinkedHashMap<>(query);
            if ("POST".equals(ex.getRequestMethod())) {
                fields.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = uri.getHost();
            String path = uri.getPath() == null ? "/" : uri.getPath();

            if ("atbItemsGet".equals(query.get("method"))) {
                reply(ex, 200, "application/json; charset=utf-8", api.atbItemsGet(fields));
            } else if (query.containsKey("ac")) {
                Api.Reply r = api.action(query.get("ac"), fields, host);
                reply(ex, 200, r.contentType, r.body);
            } else if (path.endsWith("/sug")) {
                reply(ex, 200, "application/json; charset=utf-8", api.suggest(query.get("q")));
            } else if (path.endsWith(".apk")) {
                reply(ex, 200, "application/vnd.android.package-archive", api.apkBytes());
            } else if (path.matches(".*\\.(jpg|jpeg|png|gif|webp).*")) {
                reply(ex, 200, "image/png", png(path.hashCode()));
            } else {
                reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 16x16 PNG of one colour taken from the seed: the placeholder for every picture URL. */
    static byte[] png(int seed) {
        int w = 16, h = 16;
        byte r = (byte) (0x60 + (seed & 0x7f)), g = (byte) (0x60 + ((seed >> 8) & 0x7f)), b = (byte) (0x60 + ((seed >> 16) & 0x7f));
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = r;
                raw[p++] = g;
                raw[p++] = b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length + 64];
        int zl = d.deflate(z);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0}, 13);
        chunk(out, "IDAT", z, zl);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(len >>> 24);
        out.write(len >>> 16);
        out.write(len >>> 8);
        out.write(len);
        out.write(t, 0, 4);
        out.write(data, 0, len);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, 0, len);
        long c = crc.getValue();
        out.write((int) (c >>> 24));
        out.write((int) (c >>> 16));
        out.write((int) (c >>> 8));
        out.write((int) c);
    }

    /** Answers `CONNECT host:443` and pipes the connection to the local HttpsServer. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> openTunnel(client));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void openTunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0) {
                head.append((char) c);
                if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) break;
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            Socket target = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            executor.execute(() -> pipe(target, client));
            pipe(client, target);
        } catch (Exception e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }
}
