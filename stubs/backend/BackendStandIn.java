// Stand-in for the app's backends, which can't be had here: the upgrade server, the article API
// (api./test. service.example, api./tests. editor.example), the knowledge server's share reports
// and plain file downloads. The JVM reaches it through the standard proxy properties: for an http
// host it gets the request with its absolute URI, for an https host it answers CONNECT and serves
// TLS under the certificate the build makes in target/backend-tls. Routes and settings: README.
package backend;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.ByteString;

public class BackendStandIn {
    /** Where the JVM's proxy properties point (18080 when unset). */
    public static final int PORT = Integer.getInteger("http.proxyPort", 18080);
    static final String KEYSTORE = "target/backend-tls/standin.p12";
    private static final Pattern WORD = Pattern.compile("[\\u4e00-\\u9fff]|[A-Za-z0-9]+");

    private final File folder;
    private final MockWebServer plain = new MockWebServer();
    private final MockWebServer tls = new MockWebServer();
    private ServerSocket front;
    private final List<String> shareReports = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<Integer, JSONObject> drafts = new HashMap<>();
    private final Map<Integer, JSONObject> articles = new HashMap<>();
    private final Map<String, String> photoUrls = new HashMap<>();
    private int nextId = 1;
    private String versionName;
    private int versionCode;
    private String updateLog;
    private boolean force;
    private File apk;

    public BackendStandIn(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    public void latestVersion(String versionName, int versionCode, String updateLog, boolean force, File apk) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.updateLog = updateLog;
        this.force = force;
        this.apk = apk;
    }

    public List<String> shareReports() {
        return shareReports;
    }

    public List<String> requests() {
        return requests;
    }

    /** Listens on 127.0.0.1:PORT; a CONNECT goes to the TLS server, any other request to the plain one. */
    public void start() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tls.useHttps(ssl.getSocketFactory(), true);
        tls.setProtocolNegotiationEnabled(false);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        for (MockWebServer server : new MockWebServer[]{plain, tls}) {
            server.setDispatcher(routes);
            server.start(local, 0);
        }
        front = new ServerSocket(PORT, 50, local);
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = front.accept();
                    new Thread(() -> relay(client)).start();
                }
            } catch (IOException closed) {
                // shut down
            }
        }, "BackendStandIn");
        accept.setDaemon(true);
        accept.start();
    }

    public void shutdown() throws IOException {
        front.close();
        plain.shutdown();
        tls.shutdown();
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            in.mark(1);
            MockWebServer to = in.read() == 'C' ? tls : plain;
            in.reset();
            try (Socket back = new Socket(to.getHostName(), to.getPort())) {
                new Thread(() -> pipe(in, back)).start();
                pipe(back.getInputStream(), c);
            }
        } catch (IOException gone) {
            // either side closed
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException gone) {
            // either side closed
        }
    }

    private final Dispatcher routes = new Dispatcher() {
        @Override
        public MockResponse peek() {
            // Asked by the TLS server before the first request of a connection: the CONNECT, then TLS.
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            return serve(request);
        }
    };

    private synchronized MockResponse serve(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl url = HttpUrl.get(target.startsWith("/")
                ? (request.getHandshake() != null ? "https://" : "http://") + request.getHeader("Host") + target : target);
        String host = url.host() + ":" + url.port();
        String path = url.encodedPath();
        String method = request.getMethod();
        requests.add(method + " " + host + path + (url.encodedQuery() != null ? "?" + url.encodedQuery() : ""));
        try {
            if (path.equals("/Version/NativeUpgrade")) {
                return json(upgrade(request.getBody().readUtf8(), url.scheme() + "://" + host));
            }
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                return file(apk != null && apk.getName().equals(name) ? apk : new File(folder, name));
            }
            if (path.equals("/api/attachment/share")) {
                shareReports.add(request.getBody().readUtf8());
                return json(new JSONObject().put("success", true));
            }
            if (path.startsWith("/api/social/article/photo/")) {
                return file(new File(folder, "photo_" + path.substring(26)));
            }
            if (!path.startsWith("/api/social/article/")) {
                return new MockResponse().setResponseCode(404);
            }
            if (request.getHeader("Authorization") == null) {
                return new MockResponse().setResponseCode(401);
            }
            if (method.equals("GET") && path.startsWith("/api/social/article/draft/")) {
                JSONObject draft = drafts.get(Integer.parseInt(path.substring(26)));
                return draft == null ? new MockResponse().setResponseCode(404) : answer(draft);
            }
            if (path.equals("/api/social/article/photo")) {
                return answer(photo(request, host));
            }
            JSONObject sent = new JSONObject(request.getBody().readUtf8());
            int id = sent.optInt("article_id");
            if (id == 0) {
                id = nextId++;
            }
            String content = sent.optString("content");
            JSONObject data = new JSONObject().put("id", id).put("title", sent.optString("title")).put("content", content)
                    .put("cover_image", photoUrls.getOrDefault(sent.optString("cover_image"), sent.optString("cover_image")));
            if (path.equals("/api/social/article/draft/")) {
                drafts.put(id, data);
                return answer(data);
            }
            Matcher words = WORD.matcher(content.replaceAll("<[^>]*>|&#?\\w+;", " "));
            int count = 0;
            while (words.find()) {
                count++;
            }
            data.put("author_name", "测试用户").put("author_picture", "").put("department", "测试部门")
                    .put("publish_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("comment_count", 0).put("like_count", 0).put("has_liked", false).put("visit_count", 0)
                    .put("collection_count", 0).put("has_collected", false).put("word_count", count)
                    .put("comments", "[]").put("communities", sent.opt("communities"));
            drafts.remove(id);
            articles.put(id, data);
            return answer(data);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    private JSONObject upgrade(String form, String origin) throws Exception {
        String posted = "";
        for (String pair : form.split("&")) {
            if (pair.startsWith("version=")) {
                posted = URLDecoder.decode(pair.substring(8), "UTF-8");
            }
        }
        JSONObject data = new JSONObject().put("update", versionName != null && newer(versionName, posted));
        if (versionName != null) {
            data.put("downloadUrl", origin + "/files/" + apk.getName()).put("versionCode", versionCode)
                    .put("newVersion", versionName).put("updateLog", updateLog)
                    .put("size", String.valueOf(apk.length())).put("force", force);
        }
        return new JSONObject().put("success", true).put("data", data);
    }

    private static boolean newer(String latest, String posted) {
        String[] a = latest.split("\\.");
        String[] b = posted.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /** Keeps the multipart part named "file" in the folder and answers its id and URL. */
    private JSONObject photo(RecordedRequest request, String host) throws Exception {
        String type = request.getHeader("Content-Type");
        ByteString boundary = ByteString.encodeUtf8("\r\n--" + type.substring(type.indexOf("boundary=") + 9));
        ByteString body = request.getBody().readByteString();
        long part = body.indexOf(ByteString.encodeUtf8("name=\"file\""));
        int start = body.indexOf(ByteString.encodeUtf8("\r\n\r\n"), (int) part) + 4;
        String id = String.valueOf(nextId++);
        Files.write(new File(folder, "photo_" + id).toPath(), body.substring(start, body.indexOf(boundary, start)).toByteArray());
        String url = "https://" + host + "/api/social/article/photo/" + id;
        photoUrls.put(id, url);
        return new JSONObject().put("photo_id", id).put("photo_url", url);
    }

    private static MockResponse file(File file) throws IOException {
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try (InputStream in = new FileInputStream(file)) {
            return new MockResponse().setBody(new Buffer().readFrom(in));
        }
    }

    private static MockResponse answer(JSONObject data) throws Exception {
        return json(new JSONObject().put("success", true).put("data", data));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** Standalone: [folder [versionName versionCode apkFileInFolder [force [updateLog]]]]. */
    public static void main(String[] args) throws Exception {
        BackendStandIn server = new BackendStandIn(new File(args.length > 0 ? args[0] : "target/backend-files"));
        if (args.length > 3) {
            server.latestVersion(args[1], Integer.parseInt(args[2]), args.length > 5 ? args[5] : "",
                    args.length > 4 && Boolean.parseBoolean(args[4]), new File(server.folder, args[3]));
        }
        server.start();
        System.out.println("Backend stand-in on 127.0.0.1:" + PORT + ", files from " + server.folder.getAbsolutePath());
        Thread.currentThread().join();
    }
}
