/*
 * Stand-in for the operator's mobile TV server, which cannot be had here. The MIDlet reaches it
 * through the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort): every request arrives with
 * its full address and is answered from the data in channels.properties. Billing is not rebuilt:
 * a purchase is always refused (unpaid).
 *
 * Usage: java standin.TvServer [port] [data file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Each request is recorded in requests, passed to received and then dispatched on the last path
 * segment: icon.do for a known channel gets a 16x16 PNG filled with that channel's color, and
 * every other action gets an XML document built from the properties. Channel ids come from the
 * comma list under channels, and offers come from semicolon-separated a=b pairs under
 * channel.<id>.offers; an offer's index in that list is the offer parameter of its buy.do link.
 * The subscribed set, seeded from the subscribed key, decides whether a channel with offers gets
 * its stream or its purchase options, and buy.do adds to that set only when charge returns true.
 */
public class TvServer {
    public static final int DEFAULT_PORT = 8765;
    private static final String BASE = "http://media.example/service/";
    private static final String QUERY = "&interfaceCode=MOBILETV_VCML";

    private final Properties data;
    private final Set<String> subscribed = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** Every request received, as "path?query", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public TvServer(Properties data) {
        this.data = data;
        subscribed.addAll(ids("subscribed"));
    }

    public static Properties load(InputStream in) throws IOException {
        Properties data = new Properties();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    public static Properties defaultData() throws IOException {
        return load(TvServer.class.getResourceAsStream("channels.properties"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Properties data = args.length > 1 ? load(new FileInputStream(args[1])) : defaultData();
        new TvServer(data).start(port);
        System.out.println("[server] mobile TV stand-in listening on port " + port);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public boolean isSubscribed(String id) {
        return subscribed.contains(id);
    }

    /** Called as each request arrives, before it is answered. */
    protected void received(String path) {
    }

    /** Billing is not rebuilt: the operator's charge is never made, so every purchase is unpaid. */
    protected boolean charge(String id, String offer) {
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        received(path);
        Map<String, String> params = params(query);
        String action = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        String type = "text/xml; charset=utf-8";
        if (action.equals("icon.do") && known(params.get("objectId"))) {
            body = icon(params.get("objectId"));
            type = "image/png";
        } else {
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + answer(action, params))
                    .getBytes(StandardCharsets.UTF_8);
        }
        String id = params.get("objectId");
        if (action.equals("channel.do") && !params.containsKey("sync") && !params.containsKey("checkSub")) {
            System.out.println("[server] fast switch of the running stream to channel " + id);
        }
        System.out.println("[server] " + exchange.getRequestMethod() + " " + path
                + (query == null ? "" : "?" + query) + " -> " + body.length + " bytes");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String action, Map<String, String> params) {
        String id = params.get("objectId");
        switch (action) {
            case "listContent.do":
                return channelList();
            case "subscriptions.do":
                return subscriptions();
            case "channel.do":
                return !known(id) ? error("unknown.channel") : channelAnswer(id, params);
            case "tvguide.do":
                return !known(id) ? error("unknown.channel") : guide(id);
            case "buy.do":
                return !known(id) ? error("unknown.channel") : purchase(id, params.get("offer"));
            case "unsubscribe.do":
                subscribed.remove(id);
                return "<mobile_tv><sucess>" + text("unsubscribe.done") + "</sucess></mobile_tv>";
            default:
                return error("unknown.channel");
        }
    }

    private String channelList() {
        if (!data.getProperty("list.error", "").trim().isEmpty()) {
            return error("list.error");
        }
        if (Boolean.parseBoolean(data.getProperty("list.nocontent"))) {
            return "<mobile_tv><no_content/></mobile_tv>";
        }
        StringBuilder xml = new StringBuilder("<mobile_tv>\n");
        xml.append("<player_version name=\"").append(text("version.name"))
                .append("\" href=\"").append(text("version.href"))
                .append("\" mandatory=\"").append(text("version.mandatory")).append("\"/>\n");
        xml.append("<subscriptions href=\"").append(escape(BASE + "subscriptions.do?x=1" + QUERY)).append("\"/>\n");
        xml.append("<disclaimer>").append(text("disclaimer")).append("</disclaimer>\n");
        xml.append("<block>").append(text("block")).append("</block>\n");
        xml.append("<channel_list>\n");
        for (String id : ids("channels")) {
            xml.append("<channel name=\"").append(text("channel." + id + ".name"))
                    .append("\" href=\"").append(escape(channelUrl(id)))
                    .append("\" adult=\"").append(text("channel." + id + ".adult"))
                    .append("\" fastswitch=\"").append(text("channel." + id + ".fastswitch")).append("\">")
                    .append("<icon href=\"").append(escape(BASE + "icon.do?objectId=" + id + "&size=16"))
                    .append("\" mime-type=\"image/png\"/>")
                    .append("<tvguide href=\"").append(escape(BASE + "tvguide.do?objectId=" + id + QUERY))
                    .append("\"/></channel>\n");
        }
        return xml.append("</channel_list>\n</mobile_tv>\n").toString();
    }

    private String channelAnswer(String id, Map<String, String> params) {
        boolean paid = !offers(id).isEmpty();
        if ("true".equals(params.get("checkSub"))) {
            if (!isSubscribed(id)) {
                return "<mobile_tv></mobile_tv>";
            }
            return "<mobile_tv><unsubscribe href=\""
                    + escape(BASE + "unsubscribe.do?objectId=" + id + QUERY) + "\">"
                    + text("unsubscribe.text") + "</unsubscribe><unsubscribe_info>"
                    + text("unsubscribe.info") + "</unsubscribe_info></mobile_tv>";
        }
        if (!data.getProperty("channel." + id + ".offair", "").isEmpty()) {
            return "<mobile_tv><name>" + text("channel." + id + ".name") + "</name><broadcast>"
                    + text("channel." + id + ".offair") + "</broadcast></mobile_tv>";
        }
        if (paid && !isSubscribed(id)) {
            return "<mobile_tv><name>" + text("channel." + id + ".name") + "</name><description>"
                    + text("channel." + id + ".description") + "</description>"
                    + options(id, false) + "</mobile_tv>";
        }
        return "<mobile_tv><stream href=\"rtsp://media.example/live/" + id + ".3gp\"/></mobile_tv>";
    }

    private String options(String id, boolean named) {
        StringBuilder xml = new StringBuilder();
        List<String[]> offers = offers(id);
        for (int i = 0; i < offers.size(); i++) {
            xml.append("<option href=\"").append(escape(BASE + "buy.do?objectId=" + id + "&offer=" + i + QUERY))
                    .append("\"><icon name=\"bullet.png\"/><price>")
                    .append(named ? text("channel." + id + ".name") + " - " : "")
                    .append(escape(offers.get(i)[0] + ": " + offers.get(i)[1])).append("</price></option>");
        }
        return xml.toString();
    }

    private String subscriptions() {
        StringBuilder xml = new StringBuilder("<mobile_tv><description>" + text("subscriptions") + "</description>");
        for (String id : ids("channels")) {
            xml.append(options(id, true));
        }
        return xml.append("</mobile_tv>").toString();
    }

    private String guide(String id) {
        StringBuilder xml = new StringBuilder("<mobile_tv>");
        String guide = data.getProperty("channel." + id + ".guide", "");
        for (String line : guide.isEmpty() ? new String[0] : guide.split("\\|")) {
            xml.append("<data>").append(line.replace("&", "&amp;")).append("</data>");
        }
        return xml.append("</mobile_tv>").toString();
    }

    private String purchase(String id, String offer) {
        if (offer == null || !offer.matches("\\d+") || Integer.parseInt(offer) >= offers(id).size()) {
            return error("unknown.channel");
        }
        if (!charge(id, offer)) {
            return error("purchase.refused");
        }
        subscribed.add(id);
        return "<mobile_tv><sucess>" + text("purchase.done") + "</sucess></mobile_tv>";
    }

    private byte[] icon(String id) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(data.getProperty("channel." + id + ".color", "808080"), 16)));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String error(String key) {
        return "<mobile_tv><error>" + text(key) + "</error></mobile_tv>";
    }

    private boolean known(String id) {
        return id != null && ids("channels").contains(id);
    }

    public static String channelUrl(String id) {
        return BASE + "channel.do?objectId=" + id + QUERY;
    }

    private List<String[]> offers(String id) {
        List<String[]> offers = new ArrayList<>();
        for (String offer : data.getProperty("channel." + id + ".offers", "").split(";")) {
            if (offer.contains("=")) {
                offers.add(offer.split("=", 2));
            }
        }
        return offers;
    }

    private List<String> ids(String key) {
        List<String> ids = new ArrayList<>();
        for (String id : data.getProperty(key, "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private String text(String key) {
        return escape(data.getProperty(key, ""));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }
}
