// Stand-in for the two place searches that MosqueFragment sends, Wikimapia's place.search and
// Google Places' search, which can't be had here. It answers both from a data file of places,
// one "latitude,longitude,type,name" per line (stubs/places.csv): Wikimapia's with the places whose
// name holds "q" within "distance" metres of "lat"/"lon" (at most "count"), Google's with the
// places of type "types" within "radius" metres of "location".
// Start: java -cp target/classes stubserver.PlacesServer [port, 8089] [data file, stubs/places.csv]
// and set "placesServer" in "userInfo" to http://127.0.0.1:<port> (see AppController).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesServer {
    private final List<String[]> places = new ArrayList<String[]>();
    private final HttpServer server;

    public PlacesServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
            if (!line.trim().isEmpty())
                places.add(line.split(",", 4));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
        }
        boolean google = query.containsKey("location");
        String[] at = google ? query.get("location").split(",") : new String[]{query.get("lat"), query.get("lon")};
        double latitude = Double.parseDouble(at[0]), longitude = Double.parseDouble(at[1]);
        double within = Double.parseDouble(query.get(google ? "radius" : "distance"));
        int count = google ? Integer.MAX_VALUE : Integer.parseInt(query.get("count"));

        StringBuilder json = new StringBuilder(google ? "{\"status\":\"OK\",\"results\":[" : "{\"places\":[");
        int found = 0;
        for (String[] place : places) {
            double lat = Double.parseDouble(place[0]), lon = Double.parseDouble(place[1]);
            boolean wanted = google ? place[2].equals(query.get("types")) : place[3].contains(query.get("q"));
            if (!wanted || metres(latitude, longitude, lat, lon) > within || found == count)
                continue;
            String name = place[3].replace("\\", "\\\\").replace("\"", "\\\"");
            json.append(found++ > 0 ? "," : "").append(google
                    ? "{\"name\":\"" + name + "\",\"geometry\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lon + "}}}"
                    : "{\"title\":\"" + name + "\",\"location\":{\"lat\":" + lat + ",\"lon\":" + lon + "}}");
        }
        byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Great-circle distance on a sphere of the Earth's mean radius. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    public static void main(String[] args) throws IOException {
        PlacesServer server = new PlacesServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "stubs/places.csv");
        System.out.println("Place searches answered at http://127.0.0.1:" + server.getPort());
    }
}
