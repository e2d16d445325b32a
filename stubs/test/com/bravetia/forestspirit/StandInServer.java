// Stand-in for the game's score server (https://scores.example/php/Score/submit.php) and the Graph
// picture address (https://graph.facebook.com/<id>/picture), which can't be reached here: a small
// HTTP server on this machine that computes its answers from what it is sent. Https requests for
// those two hosts are sent to it.
package com.bravetia.forestspirit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    // Where the running stand-in listens; requests for the two hosts go to this port
    public static final String PORT = "standin.port";

    private static class Score {
        String map, id, name;
        int score, wave;
        long time;
    }

    private static final List<Score> scores = new ArrayList<>();

    // Starts the server and sends the two hosts to it, once per JVM
    public static synchronized void start() throws IOException {
        if (System.getProperty(PORT) != null) return;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
        // URL.setURLStreamHandlerFactory throws an Error on a second call in one JVM, so the PORT
        // check must come first; returning null for other protocols keeps their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (!u.getHost().equals("scores.example") && !u.getHost().equals("graph.facebook.com"))
                    throw new IOException("no network here: " + u);
                return new URL("http", "127.0.0.1", Integer.getInteger(PORT), u.getFile()).openConnection();
            }
        });
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            byte[] body;
            if (path.equals("/php/Score/submit.php")) {
                body = submit(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"))).getBytes("UTF-8");
            } else if (path.endsWith("/picture")) {
                // Unlike Graph, which redirects to the image unless redirect=false is sent and
                // then also gives width, height and is_silhouette, this answers only data.url,
                // whatever the query.
                String id = path.split("/")[1];
                body = new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/" + id
                        + "/image?" + query)).toString().getBytes("UTF-8");
            } else if (path.endsWith("/image")) {
                // A solid colour made from the id
                BufferedImage image = new BufferedImage(size(query, "width"), size(query, "height"), BufferedImage.TYPE_INT_RGB);
                int rgb = new Color(path.split("/")[1].hashCode() | 0x404040).getRGB();
                for (int x = 0; x < image.getWidth(); x++)
                    for (int y = 0; y < image.getHeight(); y++)
                        image.setRGB(x, y, rgb);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                body = png.toByteArray();
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static int size(String query, String name) {
        return Integer.parseInt(query.replaceAll(".*\\b" + name + "=(\\d+).*", "$1"));
    }

    // Stores the submitted scores and answers every map's all-time and weekly records
    private static synchronized String submit(JSONObject request) throws Exception {
        JSONArray submit = request.optJSONArray("submit");
        for (int i = 0; submit != null && i < submit.length(); i++) {
            JSONObject item = submit.getJSONObject(i);
            Score s = new Score();
            s.map = item.getString("mapname");
            s.score = item.getInt("score");
            s.wave = item.getInt("wave");
            s.id = request.getString("facebookid");
            s.name = request.getString("username");
            s.time = System.currentTimeMillis();
            scores.add(s);
        }
        Map<String, JSONObject> maps = new LinkedHashMap<>();
        for (Score s : scores) {
            if (!maps.containsKey(s.map)) {
                long week = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
                maps.put(s.map, new JSONObject().put("mapname", s.map)
                        .put("alltimerecords", records(s.map, 0)).put("weekrecords", records(s.map, week)));
            }
        }
        return new JSONObject().put("data", new JSONArray(maps.values())).toString();
    }

    // Each player's best score on the map since the given time, highest first, ranked from 1
    private static JSONArray records(String map, long since) throws Exception {
        Map<String, Score> best = new LinkedHashMap<>();
        for (Score s : scores) {
            if (s.map.equals(map) && s.time >= since && (!best.containsKey(s.id) || best.get(s.id).score < s.score))
                best.put(s.id, s);
        }
        List<Score> ranked = new ArrayList<>(best.values());
        ranked.sort((a, b) -> b.score - a.score);
        JSONArray records = new JSONArray();
        for (Score s : ranked) {
            records.put(new JSONObject().put("rank", records.length() + 1).put("wave", s.wave)
                    .put("score", s.score).put("username", s.name).put("facebookid", s.id));
        }
        return records;
    }
}
