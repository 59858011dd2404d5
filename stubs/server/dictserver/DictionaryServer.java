// Stand-in for the dictionary servers the app talks to, which can't be had here: the info server
// (dictshortinfo.xml, read by DictionaryUpdater) and the download mirrors (dict.db.zip, fetched by
// DbDownloadActivity). The app reaches it through the system property
// dictserver=http://127.0.0.1:PORT/ (see baseUrl()). Its data is stubs/sample-dictionary.sql; it
// needs android.database.sqlite, so run it inside Robolectric.
package dictserver;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DictionaryServer {

    /** The info's string items by name; a test may change them before a request. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** When set, served as dictshortinfo.xml instead of the items above. */
    public volatile String infoText;
    /** The Range header of the last dict.db.zip request (null if it had none). */
    public volatile String lastRange;
    /** When above 0, the zip is sent in 256-byte pieces with this pause after each. */
    public volatile int pauseMs;
    private volatile byte[] zip;
    private final String prefix;
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    /** Builds dict.db, zips it and serves on 127.0.0.1:port (0 picks a free port). */
    public DictionaryServer(int port, String appFolder, String appId) throws IOException {
        prefix = "/" + appFolder + "/" + appId + "/";
        File dir = Files.createTempDirectory("dictserver").toFile();
        File db = new File(dir, "dict.db");
        buildDictionary(db);
        byte[] dbBytes = Files.readAllBytes(db.toPath());
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
        settings.put("dbversion", "1");
        settings.put("dictdbsize", String.valueOf(dbBytes.length));
        settings.put("imagessize", "0");
        settings.put("admobidandroid", "stub-admob-id");
        settings.put("mopubid320android", "stub-mopub-320");
        settings.put("mopubid728android", "stub-mopub-728");
        settings.put("mobfoxidandroid", "stub-mobfox-id");
        settings.put("admobweight", "50");
        settings.put("mopubweight", "30");
        settings.put("mobfoxweight", "20");
        settings.put("admobpriority", "1");
        settings.put("mopubpriority", "2");
        serveZip(zip("dict.db", dbBytes));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    /** Runs stubs/sample-dictionary.sql (from the working directory) into a fresh SQLite file. */
    public static void buildDictionary(File dbFile) throws IOException {
        dbFile.delete();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile, new SQLiteDatabase.OpenParams.Builder()
                .addOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS)
                .setJournalMode("DELETE").build());
        try {
            StringBuilder sql = new StringBuilder();
            for (String line : Files.readAllLines(new File("stubs/sample-dictionary.sql").toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("--")) continue;
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(sql.toString());
                    sql.setLength(0);
                }
            }
        } finally {
            db.close();
        }
    }

    /** A zip archive holding one entry. */
    public static byte[] zip(String entryName, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        zos.putNextEntry(new ZipEntry(entryName));
        zos.write(data);
        zos.closeEntry();
        zos.close();
        return bytes.toByteArray();
    }

    /** Serves these bytes as dict.db.zip from now on and announces their size in the info. */
    public void serveZip(byte[] zipBytes) {
        zip = zipBytes;
        settings.put("dictdbzipsize", String.valueOf(zipBytes.length));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        int code = 200;
        byte[] body = new byte[0];
        if (path.equals(prefix + "dictshortinfo.xml") && method.equals("GET")) {
            String info = infoText;
            if (info == null) {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><resources>");
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    sb.append("<string name=\"").append(e.getKey()).append("\">").append(e.getValue()).append("</string>");
                }
                info = sb.append("</resources>").toString();
            }
            body = info.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals(prefix + settings.get("dbversion") + "/dict.db.zip")
                && (method.equals("GET") || method.equals("POST"))) {
            String range = ex.getRequestHeaders().getFirst("Range");
            lastRange = range;
            byte[] z = zip;
            int from = 0;
            if (range != null && range.matches("bytes=\\d+-")) {
                from = Integer.parseInt(range.substring(6, range.length() - 1));
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (z.length - 1) + "/" + z.length);
            }
            if (from > z.length) code = 416;
            else body = Arrays.copyOfRange(z, from, z.length);
        } else {
            code = 404;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        try {
            for (int i = 0; i < body.length; i += 256) {
                os.write(body, i, Math.min(256, body.length - i));
                if (pauseMs > 0) {
                    os.flush();
                    Thread.sleep(pauseMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            os.close();
            ex.close();
        }
    }
}
