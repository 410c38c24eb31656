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
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Web stand-in: serves the documents under stubs/web/&lt;host&gt;/&lt;path&gt; on 127.0.0.1 ports 80 (http)
 * and 443 (https, keystore stubs/web/standin.p12), for the host names that stubs/hosts maps to
 * 127.0.0.1. Only the JDK's com.sun.net.httpserver is used.
 *
 * <ul>
 * <li>The Host header picks the folder; the request path picks the file (the query string is
 * ignored, but a file "&lt;path&gt;@name=value" for one of the query's parameters, such as "list.json@page=2",
 * is served before "&lt;path&gt;"); when "&lt;path&gt;" is no file, "&lt;path&gt;/index.html" is tried; then the path with
 * each segment of 10 or more digits read as "#" (for times and ids computed by the client). Anything else is a 404.</li>
 * <li>GET, HEAD and POST are served alike (a POST body is read and dropped).</li>
 * <li>JSONP: when the query holds callback=, cb=, jsoncallback= or jsonpCallback=, the document goes
 * out as name(document). A document that holds the text %CALLBACK% instead has that text replaced
 * by the name (for other wrapper shapes, e.g. "%CALLBACK%(\n...);"); one that already starts with
 * "name(" goes out as it is.</li>
 * <li>Content-Type follows the extension; html (and xml, txt, js, json) carry the charset named in
 * the host's ".charset" file when there is one, html is utf-8 otherwise. Content-Length is always
 * set.</li>
 * </ul>
 * The folder is the system property standin.web.root, else stubs/web under the working directory.
 */
public class WebStandIn {

    public static final String KEYSTORE_PASSWORD = "standin";
    private static final String[] CALLBACK_PARAMS = {"callback", "cb", "jsoncallback", "jsonpCallback"};
    private static final String CALLBACK_MARK = "%CALLBACK%";

    private static boolean started;

    private final File root;

    private WebStandIn(File root) {
        this.root = root;
    }

    /** Starts the servers once per JVM; later calls do nothing. Threads are daemons. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        final File root = webRoot();
        final Exception[] failure = new Exception[1];
        // Threads take their daemon flag from the thread that makes them, so the servers are
        // made on a daemon thread: their dispatcher threads then keep no JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new WebStandIn(root).listen();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        }, "WebStandIn-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("web stand-in failed to start", failure[0]);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("web stand-in serving " + webRoot().getAbsolutePath() + " on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    private static File webRoot() {
        String configured = System.getProperty("standin.web.root");
        return new File(configured != null ? configured : "stubs/web").getAbsoluteFile();
    }

    private void listen() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "WebStandIn");
            thread.setDaemon(true);
            return thread;
        });
        HttpHandler handler = this::handle;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            http.createContext("/", handler);
            http.setExecutor(executor);
            http.start();
        } catch (BindException e) {
            System.err.println("WebStandIn: port 80 in use, taking it for another stand-in: " + e.getMessage());
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", handler);
            https.setExecutor(executor);
            https.start();
        } catch (BindException e) {
            System.err.println("WebStandIn: port 443 in use, taking it for another stand-in: " + e.getMessage());
        }
    }

    private SSLContext sslContext() throws Exception {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(root, "standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        host = host.toLowerCase(Locale.ROOT);
        if (host.startsWith("[")) {
            host = host.substring(0, host.indexOf(']') + 1);
        } else if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
        File file = null;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (file == null && !pair.isEmpty() && !pair.contains("/")) {
                file = find(host, path + "@" + URLDecoder.decode(pair.replace("+", "%2B"), "UTF-8"));
            }
        }
        if (file == null) {
            file = find(host, path);
        }
        if (file == null) {
            // A path segment of 10 or more digits (a time or an id the client computes) matches a folder or file named "#".
            file = find(host, path.replaceAll("/\\d{10,}(?=/|$)", "/#"));
        }
        if (file == null) {
            send(exchange, 404, "text/plain; charset=utf-8", ("no document " + host + path + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] document = Files.readAllBytes(file.toPath());
        String callback = callbackName(exchange.getRequestURI().getRawQuery());
        if (callback != null) {
            document = wrap(document, callback);
        }
        send(exchange, 200, contentType(host, file.getName()), document);
    }

    /** The file for the path under the host's folder, or null (also for paths leaving it). */
    private File find(String host, String path) throws IOException {
        if (host.isEmpty() || host.contains("/") || host.startsWith(".")) {
            return null;
        }
        File hostDir = new File(root, host).getCanonicalFile();
        File file = new File(hostDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(hostDir.getPath() + File.separator) && !file.equals(hostDir)) {
            return null;
        }
        if (file.isFile()) {
            return file;
        }
        File index = new File(file, "index.html");
        return index.isFile() ? index : null;
    }

    /** The callback parameter's value; when it comes twice, the last one counts. */
    private static String callbackName(String rawQuery) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        String callback = null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            for (String param : CALLBACK_PARAMS) {
                if (param.equals(name)) {
                    String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    callback = value.isEmpty() ? null : value;
                }
            }
        }
        return callback;
    }

    private static byte[] wrap(byte[] document, String callback) {
        byte[] name = callback.getBytes(StandardCharsets.UTF_8);
        byte[] mark = CALLBACK_MARK.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream(document.length + name.length + 2);
        if (indexOf(document, mark, 0) >= 0) {
            int from = 0;
            for (int at = indexOf(document, mark, 0); at >= 0; at = indexOf(document, mark, from)) {
                out.write(document, from, at - from);
                out.write(name, 0, name.length);
                from = at + mark.length;
            }
            out.write(document, from, document.length - from);
            return out.toByteArray();
        }
        byte[] opening = (callback + "(").getBytes(StandardCharsets.UTF_8);
        if (indexOf(document, opening, 0) == 0) {
            return document;
        }
        int end = document.length;
        while (end > 0 && (document[end - 1] == '\n' || document[end - 1] == '\r' || document[end - 1] == ' ')) {
            end--;
        }
        out.write(opening, 0, opening.length);
        out.write(document, 0, end);
        out.write(')');
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String contentType(String host, String fileName) throws IOException {
        String extension = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        File charsetFile = new File(new File(root, host), ".charset");
        String charset = charsetFile.isFile()
                ? new String(Files.readAllBytes(charsetFile.toPath()), StandardCharsets.US_ASCII).trim() : null;
        switch (extension.toLowerCase(Locale.ROOT)) {
            case "html":
            case "htm":
                return "text/html; charset=" + (charset != null ? charset : "utf-8");
            case "json":
                return withCharset("application/json", charset);
            case "xml":
                return withCharset("text/xml", charset);
            case "txt":
                return withCharset("text/plain", charset);
            case "js":
                return withCharset("application/javascript", charset);
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return "application/octet-stream";
        }
    }

    private static String withCharset(String type, String charset) {
        return charset != null ? type + "; charset=" + charset : type;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
