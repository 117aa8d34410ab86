// Part of the CarX server stand-in (see CarxServer): the SDK's endpoints: connecting, history, duty, live updates and journey data.
// A journey is analysed from the GPS rows the app sent (or the seed's rows): distance (haversine), duration, average
// speed, start location and route. The driving scores are a plain rule on those rows, not CarX's real analysis:
// from the speed between consecutive fixes, seconds above 80 km/h lower the speed score, rises of more than
// 10 km/h are rapid accelerations (5 points off the control score each), seconds below 5 km/h are time in
// traffic (lowering the focus score); the CarX score is the mean of the three.
package carxserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class SdkApi {
    private final CarxServer server;
    // per mobile: the FCM key it connected with, the app version it last reported, whether on duty,
    // the last live position, and the journeys analysed (by journey id)
    final Map<String, String> keys = new HashMap<>();
    final Map<String, String> versions = new HashMap<>();
    final Map<String, Boolean> onDuty = new HashMap<>();
    final Map<String, JSONObject> live = new HashMap<>();
    final Map<String, TreeMap<Integer, JSONObject>> journeys = new HashMap<>();

    SdkApi(CarxServer server) throws Exception {
        this.server = server;
        JSONObject seed = server.seed.getJSONObject("sdk");
        JSONObject seedJourneys = seed.getJSONObject("journeys");
        for (Iterator<String> mobiles = seedJourneys.keys(); mobiles.hasNext(); ) {
            String mobile = mobiles.next();
            JSONArray list = seedJourneys.getJSONArray(mobile);
            for (int i = 0; i < list.length(); i++) {
                JSONObject journey = list.getJSONObject(i);
                List<double[]> rows = new ArrayList<>();
                JSONArray gps = journey.getJSONArray("gps");
                for (int j = 0; j < gps.length(); j++) {
                    JSONArray row = gps.getJSONArray(j);
                    rows.add(new double[]{row.getDouble(0), row.getDouble(1), row.getDouble(2)});
                }
                analyse(mobile, journey.getInt("journey_id"), rows);
            }
        }
        server.route("/mobile/connectserver", this::connect);
        server.route("/api/analysis", this::history);
        server.route("/api/syncdata", this::syncData);
        server.route("/api/putdata", this::putData);
        server.route("/mobile/gzipdata", this::gzipData);
        server.route("/mobile/liveupdate", this::liveUpdate);
        server.route("/mobile/startduty", request -> duty(request, true));
        server.route("/mobile/stopduty", request -> duty(request, false));
        server.route("/mobile/updateconnect", this::updateConnect);
    }

    boolean known(String mobile) {
        return server.users.containsKey(mobile) || keys.containsKey(mobile);
    }

    private String connect(CarxServer.Request request) {
        String mobile = request.get("mobile");
        if (mobile.isEmpty()) {
            return "Missing mobile";
        }
        keys.put(mobile, request.get("key"));
        return "OK";
    }

    // CarXGetAnalytics: the history of the listed mobiles
    private String history(CarxServer.Request request) throws Exception {
        JSONArray users = request.json().getJSONArray("users");
        JSONArray vehicles = new JSONArray();
        JSONArray messages = new JSONArray();
        JSONArray trips = new JSONArray();
        JSONObject seed = server.seed.getJSONObject("sdk");
        for (int i = 0; i < users.length(); i++) {
            String mobile = users.getString(i);
            if (!known(mobile)) {
                continue;
            }
            JSONArray list = new JSONArray();
            for (JSONObject journey : journeys.getOrDefault(mobile, new TreeMap<>()).values()) {
                list.put(new JSONObject().put("journey_id", journey.getInt("journey_id"))
                        .put("start_time", journey.getLong("start_time")).put("stop_time", journey.getLong("stop_time"))
                        .put("carx_score", journey.getInt("carx_score")).put("control_score", journey.getInt("control_score"))
                        .put("focus_score", journey.getInt("focus_score")).put("speed_score", journey.getInt("speed_score"))
                        .put("avg_speed", journey.getDouble("avg_speed")).put("distance", journey.getDouble("distance"))
                        .put("duration", journey.getLong("duration")).put("start_location", journey.getString("start_location"))
                        .put("journey_route", journey.getJSONArray("route")));
            }
            vehicles.put(new JSONObject().put("journeys", list));
            JSONArray seedMessages = seed.getJSONObject("messages").optJSONArray(mobile);
            JSONArray seedTrips = seed.getJSONObject("trips").optJSONArray(mobile);
            for (int j = 0; seedMessages != null && j < seedMessages.length(); j++) {
                messages.put(seedMessages.get(j));
            }
            // then the messages the driver sent since (SupportApi keeps them), oldest first
            JSONArray sent = server.seed.getJSONObject("support").getJSONArray("messages");
            for (int j = 0; j < sent.length(); j++) {
                if (sent.getJSONObject(j).getString("mobile").equals(mobile)) {
                    messages.put(new JSONObject().put("state", 1).put("message", sent.getJSONObject(j).getString("message"))
                            .put("time", Long.parseLong(sent.getJSONObject(j).getString("time"))));
                }
            }
            for (int j = 0; seedTrips != null && j < seedTrips.length(); j++) {
                trips.put(seedTrips.get(j));
            }
        }
        return new JSONObject().put("no_of_vehicles", vehicles.length()).put("vehicles", vehicles)
                .put("messages", messages).put("trips", trips).toString();
    }

    // CarXUpdatedSyncData: every GPS row on the phone; answers the analysis of the latest journey among them
    private String syncData(CarxServer.Request request) throws Exception {
        JSONObject body = request.json();
        Integer latest = null;
        for (Map.Entry<Integer, List<double[]>> journey : rowsByJourney(body.getJSONArray("data")).entrySet()) {
            analyse(body.getString("mobile"), journey.getKey(), journey.getValue());
            latest = journey.getKey();
        }
        if (latest == null) {
            return new JSONObject().put("sensor", "gps").put("status", "failure").put("type", "plan").toString();
        }
        return new JSONObject().put("sensor", "gps").put("status", "success").put("type", "plan")
                .put("analysis", synced(journeys.get(body.getString("mobile")).get(latest))).toString();
    }

    // CarXSendJsonData: one sensor's rows of one journey; GPS rows are analysed
    private String putData(CarxServer.Request request) throws Exception {
        JSONObject body = request.json();
        String sensor = body.getString("sensor");
        JSONArray data = body.getJSONArray("data");
        JSONObject answer = new JSONObject().put("sensor", sensor).put("status", data.length() > 0 ? "success" : "failure");
        if (sensor.equals("gps") && data.length() > 0) {
            int journeyId = body.getInt("journey_id");
            analyse(body.getString("mobile"), journeyId, rowsByJourney(data).get(journeyId));
            answer.put("analysis", synced(journeys.get(body.getString("mobile")).get(journeyId)));
        }
        return answer.toString();
    }

    // CarXLibrarySendData: "gps&proximity&accelerometer&gyroscope&magnetometer&events&mobile", rows ending in "/";
    // a GPS row is "subuser,journey_id,lat,lon,alt,speed,bearing,accuracy,time,"
    private String gzipData(CarxServer.Request request) throws Exception {
        String[] parts = request.body.split("&", -1);
        String mobile = parts[parts.length - 1].trim();
        Map<Integer, List<double[]>> byJourney = new TreeMap<>();
        for (String row : parts[0].split("/")) {
            String[] fields = row.split(",");
            if (fields.length >= 9) {
                byJourney.computeIfAbsent(Integer.parseInt(fields[1]), id -> new ArrayList<>()).add(new double[]{
                        Double.parseDouble(fields[2]), Double.parseDouble(fields[3]), Double.parseDouble(fields[8])});
            }
        }
        for (Map.Entry<Integer, List<double[]>> journey : byJourney.entrySet()) {
            analyse(mobile, journey.getKey(), journey.getValue());
        }
        return "OK";
    }

    private String liveUpdate(CarxServer.Request request) throws Exception {
        live.put(request.get("mobile"), new JSONObject().put("journey_id", request.get("journey_id"))
                .put("lat", request.get("lat")).put("lng", request.get("lng")).put("speed", request.get("speed"))
                .put("tid", request.get("tid")).put("time", System.currentTimeMillis() / 1000));
        return new JSONObject().put("status", "success").toString();
    }

    private String duty(CarxServer.Request request, boolean start) {
        String mobile = request.get("mobile");
        if (!known(mobile)) {
            return "Unknown mobile";
        }
        onDuty.put(mobile, start);
        return "OK";
    }

    private String updateConnect(CarxServer.Request request) throws Exception {
        String mobile = request.get("mobile");
        if (!known(mobile)) {
            return new JSONObject().put("status", "failure").toString();
        }
        versions.put(mobile, request.get("version"));
        return new JSONObject().put("status", "success").toString();
    }

    // {lat, lon, time} rows of each journey, in the order sent
    private static Map<Integer, List<double[]>> rowsByJourney(JSONArray data) throws Exception {
        Map<Integer, List<double[]>> byJourney = new TreeMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject row = data.getJSONObject(i);
            byJourney.computeIfAbsent(row.getInt("journey_id"), id -> new ArrayList<>())
                    .add(new double[]{row.getDouble("lat"), row.getDouble("lon"), row.getDouble("time")});
        }
        return byJourney;
    }

    // Analyses the {lat, lon, time} rows of a journey and keeps the result for that mobile
    private void analyse(String mobile, int journeyId, List<double[]> rows) throws Exception {
        double distance = 0;
        double overspeed = 0;
        double traffic = 0;
        int rapid = 0;
        double lastSpeed = -1;
        JSONArray route = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            double[] row = rows.get(i);
            route.put(new JSONObject().put("lat", row[0]).put("lon", row[1]));
            if (i == 0) {
                continue;
            }
            double[] previous = rows.get(i - 1);
            double km = haversine(previous[0], previous[1], row[0], row[1]);
            double seconds = row[2] - previous[2];
            distance += km;
            if (seconds > 0) {
                double speed = km / seconds * 3600;
                if (speed > 80) {
                    overspeed += seconds;
                }
                if (speed < 5) {
                    traffic += seconds;
                }
                if (lastSpeed >= 0 && speed - lastSpeed > 10) {
                    rapid++;
                }
                lastSpeed = speed;
            }
        }
        long start = (long) rows.get(0)[2];
        long stop = (long) rows.get(rows.size() - 1)[2];
        long duration = stop - start;
        int speedScore = duration > 0 ? (int) Math.round(100 - 100 * overspeed / duration) : 100;
        int focusScore = duration > 0 ? (int) Math.round(100 - 100 * traffic / duration) : 100;
        int controlScore = Math.max(0, 100 - 5 * rapid);
        JSONObject journey = new JSONObject().put("journey_id", journeyId).put("start_time", start).put("stop_time", stop)
                .put("duration", duration).put("distance", Math.round(distance * 1000) / 1000.0)
                .put("avg_speed", duration > 0 ? Math.round(distance / duration * 36000) / 10.0 : 0)
                .put("start_location", String.format(Locale.ROOT, "%.5f,%.5f", rows.get(0)[0], rows.get(0)[1]))
                .put("speed_score", speedScore).put("control_score", controlScore).put("focus_score", focusScore)
                .put("carx_score", Math.round((speedScore + controlScore + focusScore) / 3.0))
                .put("rapidacc_events", rapid).put("overspeed_duration", overspeed).put("traffic_time", traffic)
                .put("route", route);
        journeys.computeIfAbsent(mobile, m -> new TreeMap<>()).put(journeyId, journey);
        JSONObject user = server.users.get(mobile);
        if (user != null && user.optInt("journey") < journeyId) {
            // the driver's journey counter (answered at login) continues after the journeys analysed
            user.put("journey", String.valueOf(journeyId));
        }
    }

    // An analysis as CarXUpdatedSyncDump and CarxSendData read it
    private static JSONObject synced(JSONObject journey) throws Exception {
        return new JSONObject().put("journey_id", journey.getInt("journey_id"))
                .put("start_time", journey.getLong("start_time")).put("stop_time", journey.getLong("stop_time"))
                .put("carx_score", journey.getInt("carx_score")).put("control_score", journey.getInt("control_score"))
                .put("focus_score", journey.getInt("focus_score")).put("speed_score", journey.getInt("speed_score"))
                .put("rapidacc_events", journey.getInt("rapidacc_events"))
                .put("overspeed_duration", journey.getDouble("overspeed_duration"))
                .put("traffic_time", journey.getDouble("traffic_time")).put("avg_speed", journey.getDouble("avg_speed"))
                .put("distance_travelled", journey.getDouble("distance")).put("journey_time", journey.getLong("duration"))
                .put("start_location", journey.getString("start_location"))
                .put("rgps_json", journey.getJSONArray("route").toString());
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.pow(Math.sin(dLon / 2), 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        return 6372.8 * 2 * Math.asin(Math.sqrt(a));
    }
}
