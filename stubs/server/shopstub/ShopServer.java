// Stand-in for the shop's server (not the real one): HTTPS on 127.0.0.1:443 for tests and local runs, from the files in stubs/.
package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * POST /widget (form fields action and param JSON), POST /im/imServlet, POST /upload (multipart) and GET of the
 * images, the apk and the uploads. The stubs folder is the system property shopstub.dir, else ./stubs. Its
 * shopstub.p12 holds the self-signed certificate (www.shop.example, www.mall.example, im.shop.example) and key;
 * clients trust it through stubs/truststore.p12 (both with password shopstub).
 */
public class ShopServer {
    /** JVM-wide: Robolectric loads this class once per sandbox class loader, so a static field can't tell. */
    private static final String RUNNING = "shopstub.running";

    private final Shop shop;
    private final File stubsDir;
    private final File uploadsDir = new File(System.getProperty("java.io.tmpdir"), "shopstub-uploads");

    private ShopServer(File stubsDir) throws IOException {
        this.stubsDir = stubsDir;
        this.shop = new Shop(new File(stubsDir, "shop-data.json"));
    }

    /** Starts the server in this JVM unless it (or another copy on the port) already runs. */
    public static synchronized void ensureStarted() {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        try {
            start();
        } catch (BindException e) {
            // the port is taken: the server of another sandbox, or one run alone
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty(RUNNING, "true");
    }

    /** Runs the server alone, from the project root: java -cp ... shopstub.ShopServer */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in shop server on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static void start() throws IOException {
        String dir = System.getProperty("shopstub.dir", System.getProperty("user.dir") + File.separator + "stubs");
        ShopServer handler = new ShopServer(new File(dir));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(new File(dir, "shopstub.p12"))));
        server.createContext("/", handler::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shopstub");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it: daemon, so tests can end.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A TLS context that presents the certificate and key in the keystore file. */
    private static SSLContext tls(File keystore) throws IOException {
        char[] password = "shopstub".toCharArray();
        try (InputStream in = Files.newInputStream(keystore.toPath())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (ex.getRequestMethod().equals("POST") && path.equals("/widget")) {
                Map<String, String> form = parseForm(body);
                String param = form.get("param");
                JSONObject p = param == null || param.isEmpty() ? new JSONObject() : JSON.parseObject(param);
                String action = form.get("action");
                Object reply = shop.widget(action, p);
                if ("appLogin".equals(action) && "1".equals(((JSONObject) reply).getString("result"))) {
                    String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
                }
                sendJson(ex, JSON.toJSONString(reply));
            } else if (ex.getRequestMethod().equals("POST") && path.equals("/im/imServlet")) {
                sendJson(ex, shop.unreadCount(parseForm(body).get("memberId")).toJSONString());
            } else if (ex.getRequestMethod().equals("POST") && path.equals("/upload")) {
                upload(ex, body);
            } else if (ex.getRequestMethod().equals("GET")) {
                serveFile(ex, path.substring(1));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Stores part "file" under upload/subFolder/ and answers Base64 of {"result","imageUri","imagePath"}. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> texts = new HashMap<String, String>();
        String fileName = null;
        byte[] file = null;
        for (Part part : Part.parse(body, contentType)) {
            if (part.fileName != null) {
                fileName = part.fileName;
                file = part.content;
            } else {
                texts.put(part.name, new String(part.content, StandardCharsets.UTF_8));
            }
        }
        if (file == null) {
            send(ex, 400, "text/plain; charset=UTF-8", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String subFolder = texts.containsKey("subFolder") ? texts.get("subFolder") : "";
        subFolder = subFolder.replaceAll("[^A-Za-z0-9_/-]", "").replaceAll("^/+|/+$", "");
        if (subFolder.isEmpty()) {
            subFolder = "files";
        }
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        File target = new File(new File(uploadsDir, subFolder), name);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), file);

        String imagePath = "upload/" + subFolder + "/" + name;
        JSONObject reply = new JSONObject(true);
        reply.put("result", "1");
        reply.put("imageUri", Shop.SITE + "/" + imagePath);
        reply.put("imagePath", imagePath);
        String encoded = Base64.getEncoder().encodeToString(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        send(ex, 200, "text/plain; charset=UTF-8", encoded.getBytes(StandardCharsets.UTF_8));
    }

    /** upload/... from the uploads folder; images/... and the apk from the stubs folder. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        File file = null;
        if (!path.contains("..")) {
            if (path.startsWith("upload/")) {
                file = new File(uploadsDir, path.substring("upload/".length()));
            } else if (path.startsWith("images/") || path.equals(shop.apkPath())) {
                file = new File(stubsDir, path);
            }
        }
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = "application/octet-stream";
        if (path.endsWith(".png")) {
            type = "image/png";
        } else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (path.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        }
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** name=value pairs split on & and on the first =, each value URL-decoded as UTF-8 (raw JSON too). */
    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                // a raw value with a stray %: keep it as it came
            }
            form.put(pair.substring(0, eq), value);
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** One part of a multipart/form-data body. */
    private static class Part {
        String name;
        String fileName;
        byte[] content;

        static List<Part> parse(byte[] body, String contentType) {
            List<Part> parts = new ArrayList<Part>();
            String boundary = null;
            for (String field : contentType == null ? new String[0] : contentType.split(";")) {
                field = field.trim();
                if (field.startsWith("boundary=")) {
                    boundary = field.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return parts;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, start);
                int headersEnd = indexOf(body, headerEnd, start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                Part part = new Part();
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        part.name = attribute(line, "name");
                        part.fileName = attribute(line, "filename");
                    }
                }
                int contentStart = headersEnd + headerEnd.length;
                int contentEnd = next - 2; // the CRLF before the delimiter
                part.content = Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
                parts.add(part);
                pos = next;
            }
            return parts;
        }

        /** The value of key="..." in a Content-Disposition line, or null. */
        private static String attribute(String line, String key) {
            for (String field : line.split(";")) {
                field = field.trim();
                if (field.startsWith(key + "=")) {
                    return field.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = from; i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
