/*
 * Small working replacement of the app's upgrade server, for this machine.
 * Run: java stubs/server/UpgradeServer.java <folder> [port]   (port 8090 by default, as in assets/splash/splash_upgrade.json)
 *
 * GET /upgrade?webAppVerCode=..&versionCode=..  (UpgradeManger.checkUpgrade) answers {"status":1,"info":{...}} with
 *   upgrade       {"versionCode":v,"file":{"url":..,"md5":..}}  for the newest web-<v>.zip with v > webAppVerCode
 *                 (the zip holds index.html and webapp_version.txt containing v at its root);
 *   upgradeNative {"versionCode":v,"file":url,"note":..}        for the newest app-<v>.apk with v > versionCode
 *                 (note: the text of app-<v>.txt if there, else a default);
 *   splashs       the JSON array of splashs.json, each {"image","url","time","start","end"} (see SplashItem),
 *                 with "{base}" replaced by this server's address (e.g. "image":"{base}/splash1.png").
 * GET /<name> serves the file <name> of the folder.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class UpgradeServer {
    static File dir;

    public static void main(String[] args) throws Exception {
        dir = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", UpgradeServer::handle);
        server.start();
        System.out.println("Upgrade server on port " + port + " serving " + dir.getAbsolutePath());
    }

    static void handle(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring(1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (name.equals("upgrade")) {
                String info = "\"splashs\":" + read("splashs.json", "[]").replace("{base}", base);
                File web = newest("web-", ".zip", param(ex, "webAppVerCode"));
                if (web != null) {
                    info += ",\"upgrade\":{\"versionCode\":" + ver(web) + ",\"file\":{\"url\":\"" + base + "/" + web.getName()
                            + "\",\"md5\":\"" + md5(web) + "\"}}";
                }
                File apk = newest("app-", ".apk", param(ex, "versionCode"));
                if (apk != null) {
                    String note = read("app-" + ver(apk) + ".txt", "发现新版本 " + ver(apk)).trim();
                    info += ",\"upgradeNative\":{\"versionCode\":" + ver(apk) + ",\"file\":\"" + base + "/" + apk.getName()
                            + "\",\"note\":\"" + note.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}";
                }
                send(ex, 200, "application/json; charset=utf-8", ("{\"status\":1,\"info\":{" + info + "}}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dir, name);
            if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes());
            } else {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static int param(HttpExchange ex, String key) {
        String query = ex.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                try {
                    return Integer.parseInt(pair.substring(key.length() + 1));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    static int ver(File f) {
        String n = f.getName();
        try {
            return Integer.parseInt(n.substring(n.indexOf('-') + 1, n.lastIndexOf('.')));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** newest <prefix><v><suffix> of the folder with v > than, or null */
    static File newest(String prefix, String suffix, int than) {
        File best = null;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix) && ver(f) > than && (best == null || ver(f) > ver(best))) {
                best = f;
            }
        }
        return best;
    }

    static String read(String name, String otherwise) throws Exception {
        File f = new File(dir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : otherwise;
    }

    static String md5(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
