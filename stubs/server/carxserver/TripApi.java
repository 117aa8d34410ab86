// Part of the CarX server stand-in (see CarxServer): the trip endpoints of the SDK and of the app's trip screens.
// Its state is the "trips" section of seed.json, changed in place as the app reports: each organisation's
// route and driver names, employees, guests, and the trips. A trip's stops are timed from the server's start
// ("startIn" seconds) and spread evenly over its duration; it is at one stop at a time ("stop"). Each person
// on it gets in at stop "stop" and out at stop "drop"; pickup "status" and "dropStatus" go from Planned to
// Confirmed or Skipped. A trip with otpverify sends each person an OTP SMS when it goes live.
package carxserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class TripApi {
    private final CarxServer server;
    private final JSONObject data;
    private final JSONArray trips;
    private final long started = System.currentTimeMillis() / 1000;
    private final Random random = new Random();

    TripApi(CarxServer server) throws Exception {
        this.server = server;
        data = server.seed.getJSONObject("trips");
        trips = data.getJSONArray("trips");
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            server.users.put(drivers.getJSONObject(i).getString("mobile"), drivers.getJSONObject(i));
        }
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            trip.put("start", started + trip.getLong("startIn")).put("stop", 0);
            JSONArray pickups = trip.getJSONArray("pickups");
            for (int j = 0; j < pickups.length(); j++) {
                JSONObject pickup = pickups.getJSONObject(j);
                pickup.put("name", person("employees", "empId", pickup.getString("empId")).getString("name"))
                        .put("status", "Planned").put("dropStatus", "Planned");
            }
        }
        data.put("marutiSync", new JSONObject());

        // the SDK's trip calls
        server.route("/mobile/tripinit", r -> status(goLive(driversTrip(r), r.get("journeyid"))));
        server.route("/mobile/initiatetrip", r -> status(goLive(driversTrip(r), r.get("journey_id"))));
        server.route("/mobile/connecttrip", r -> status(goLive(trip(r), r.get("journeyid"))));
        server.route("/mobile/stoptripsync", r -> {
            JSONObject trip = trip(r);
            boolean live = trip != null && trip.getString("status").equals("Live");
            if (live) {
                trip.put("status", "Completed").put("journey_id", Integer.parseInt(r.get("journeyid")));
            }
            return status(live);
        });
        server.route("/mobile/canceltrip", r -> {
            JSONObject trip = trip(r.get("tripId"));
            boolean scheduled = trip != null && trip.getString("status").equals("Scheduled");
            if (scheduled) {
                trip.put("status", "Cancelled");
            }
            return status(scheduled);
        });
        server.route("/mobile/istripavailable", r -> {
            JSONObject trip = trip(r);
            if (trip == null || !trip.getString("status").equals("Scheduled")) {
                return status(false);
            }
            return answer(true).put("message", trip.getJSONArray("stops").getString(0)).toString();
        });
        server.route("/mobile/initiateselftrip", r -> {
            JSONObject org = server.orgNamed(r.get("empOrg"));
            JSONObject employee = org == null ? null : person("employees", "mobile", r.get("empMobile"));
            if (employee == null || !employee.getString("org").equals(org.getString("key"))) {
                return status(false);
            }
            JSONObject trip = newTrip(r);
            int last = trip.getJSONArray("stops").length() - 1;
            trip.getJSONArray("pickups").put(pickup(employee.getString("empId"), employee.getString("name"), 0, last, "Planned"));
            return answer(true).put("tripId", trip.getInt("_id")).toString();
        });
        server.route("/mobile/initiatedrivertrip", r -> {
            if (!server.users.containsKey(r.get("mobile")) || !server.orgs.containsKey(r.get("org"))) {
                return status(false);
            }
            return answer(true).put("tripId", newTrip(r).put("engineer", r.get("engineer")).getInt("_id")).toString();
        });
        // the oldest trip of the driver not yet on the phone; the phone acknowledges it at /mobile/updatereceive
        server.route("/mobile/synctrips", r -> {
            for (int i = 0; i < trips.length(); i++) {
                JSONObject trip = trips.getJSONObject(i);
                if (trip.getString("driver").equals(r.get("mobile")) && !trip.optBoolean("received")) {
                    return tripJson(trip).toString();
                }
            }
            return "{}";
        });
        server.route("/mobile/updatereceive", r -> {
            JSONObject trip = trip(r);
            if (trip == null) {
                return "{}";
            }
            JSONObject json = tripJson(trip.put("received", true));
            return new JSONObject().put("_id", json.get("_id")).put("vehicle", json.get("vehicle")).toString();
        });

        // the live trip screens
        server.route("/mobile/livedata", r -> {
            JSONObject trip = trip(r);
            if (trip == null) {
                return status(false);
            }
            JSONArray stops = trip.getJSONArray("stops");
            int stop = trip.getInt("stop");
            JSONArray pickups = new JSONArray();
            JSONArray drops = new JSONArray();
            JSONArray people = trip.getJSONArray("pickups");
            for (int i = 0; i < people.length(); i++) {
                JSONObject p = people.getJSONObject(i);
                if (p.getInt("stop") == stop) {
                    pickups.put(new JSONObject().put("empId", p.getString("empId")).put("empName", p.getString("name")).put("status", p.getString("status")));
                }
                if (p.getInt("drop") == stop) {
                    drops.put(new JSONObject().put("empId", p.getString("empId")).put("empName", p.getString("name")).put("status", p.getString("dropStatus")));
                }
            }
            boolean otp = trip.optBoolean("otpverify");
            return new JSONObject().put("startLocation", stops.getString(stop))
                    .put("stopLocation", stop + 1 < stops.length() ? stops.getString(stop + 1) : JSONObject.NULL)
                    .put("otpverify", otp).put("verificationMethod", otp ? "OTP" : "NoVerification")
                    .put("pickups", pickups).put("drops", drops).toString();
        });
        server.route("/mobile/tripinitnextsync", r -> {
            JSONObject trip = trip(r);
            boolean next = trip != null && trip.getString("status").equals("Live")
                    && trip.getInt("stop") + 1 < trip.getJSONArray("stops").length();
            if (next) {
                trip.put("stop", trip.getInt("stop") + 1);
            }
            return status(next);
        });
        server.route("/mobile/confirmpickupsync", r -> {
            JSONObject pickup = onTrip(r);
            String otp = pickup == null ? null : pickup.optString("otp", "0000");
            if (otp == null || !otp.equals(r.get("otp"))) {
                return answer(false).put("message", "Invalid OTP").toString();
            }
            pickup.put("status", "Confirmed");
            return status(true);
        });
        server.route("/mobile/skippickupsync", r -> {
            JSONObject pickup = onTrip(r);
            if (pickup != null) {
                pickup.put("status", "Skipped").put("dropStatus", "Skipped");
            }
            return status(pickup != null);
        });
        server.route("/mobile/confirmdropsync", r -> {
            JSONObject pickup = onTrip(r);
            if (pickup != null) {
                pickup.put("dropStatus", "Confirmed");
            }
            return status(pickup != null);
        });
        server.route("/mobile/confirmalldrops", r -> {
            JSONObject trip = trip(r);
            if (trip == null) {
                return status(false);
            }
            JSONArray people = trip.getJSONArray("pickups");
            for (int i = 0; i < people.length(); i++) {
                JSONObject p = people.getJSONObject(i);
                if (p.getInt("drop") == trip.getInt("stop") && !p.getString("dropStatus").equals("Skipped")) {
                    p.put("dropStatus", "Confirmed");
                }
            }
            return status(true);
        });
        server.route("/mobile/customerdetails", r -> {
            JSONObject trip = trip(r);
            JSONObject customer = person("employees", "empId", r.get("empId"));
            if (trip == null || customer == null || !customer.has("classes")) {
                return status(false);
            }
            JSONArray locations = locations(trip);
            SimpleDateFormat time = new SimpleDateFormat("HH:mm");
            int done = customer.getInt("sessionsDone");
            return answer(true).put("startTime", time.format(new Date(locations.getJSONObject(0).getLong("timeEpoch") * 1000)))
                    .put("stopTime", time.format(new Date(locations.getJSONObject(locations.length() - 1).getLong("timeEpoch") * 1000)))
                    .put("classes", customer.getString("classes")).put("currentSession", customer.getString("classes").split(",")[done])
                    .put("pendingSessions", done).toString();
        });
        // the session a driving-school trip is for; its customers have then done one more
        server.route("/mobile/savecustomerdetails", r -> {
            JSONObject trip = trip(r);
            if (trip == null) {
                return status(false);
            }
            trip.put("session", r.get("session"));
            JSONArray people = trip.getJSONArray("pickups");
            for (int i = 0; i < people.length(); i++) {
                JSONObject customer = person("employees", "empId", people.getJSONObject(i).getString("empId"));
                if (customer != null && customer.has("classes")) {
                    customer.put("sessionsDone", customer.getInt("sessionsDone") + 1);
                }
            }
            return status(true);
        });
        server.route("/mobile/getpickuplivedata", r -> {
            JSONObject trip = trip(r);
            JSONArray ahead = new JSONArray();
            if (trip != null) {
                JSONArray stops = trip.getJSONArray("stops");
                for (int i = trip.getInt("stop") + 1; i < stops.length(); i++) {
                    ahead.put(stops.getString(i));
                }
            }
            return ahead.toString();
        });
        server.route("/mobile/employeename", r -> {
            JSONObject trip = trip(r);
            if (trip == null) {
                return status(false);
            }
            JSONObject employee = employee(trip, r.get("uid"));
            JSONObject answer = answer(true).put("exist", employee != null);
            return employee == null ? answer.toString() : answer.put("name", employee.getString("name")).toString();
        });
        server.route("/mobile/guestexists", r -> {
            JSONObject guest = person("guests", "mobile", r.get("mobile"));
            if (trip(r) == null) {
                return status(false);
            }
            JSONObject answer = answer(true).put("exist", guest != null);
            return guest == null ? answer.toString() : answer.put("name", guest.getString("name")).put("uid", guest.getString("uid")).toString();
        });
        server.route("/mobile/confirmpickuplivesync", r -> {
            JSONObject trip = trip(r);
            if (trip == null) {
                return status(false);
            }
            JSONObject employee = employee(trip, r.get("empId"));
            if (employee == null) {
                return answer(true).put("added", false).put("message", "No employee with ID/UID " + r.get("empId")).toString();
            }
            return addOnTrip(trip, employee.getString("empId"), employee.getString("name"), r.get("dropAddress"));
        });
        server.route("/mobile/addguestsync", r -> {
            JSONObject trip = trip(r);
            if (trip == null) {
                return status(false);
            }
            JSONObject guest = person("guests", "mobile", r.get("guestmobile"));
            if (guest == null) {
                JSONArray guests = data.getJSONArray("guests");
                guest = new JSONObject().put("uid", "" + (9001 + guests.length())).put("name", r.get("guestname")).put("mobile", r.get("guestmobile"));
                guests.put(guest);
            }
            return addOnTrip(trip, guest.getString("uid"), guest.getString("name"), r.get("dropAddress"));
        });
        // a customer the driver takes on along the way, out at the last stop
        server.route("/mobile/addonfly", r -> {
            JSONObject trip = trip(r);
            if (trip == null || !trip.getString("status").equals("Live")) {
                return status(false);
            }
            JSONArray people = trip.getJSONArray("pickups");
            String name = r.get("customerName") + (r.get("customerRoom").isEmpty() ? "" : " (" + r.get("customerRoom") + ")");
            people.put(pickup("C" + (people.length() + 1), name, trip.getInt("stop"), trip.getJSONArray("stops").length() - 1, "Confirmed"));
            return status(true);
        });
        server.route("/mobile/driversdata", r -> {
            JSONObject org = server.orgNamed(r.get("org"));
            return org == null ? "[]" : data.getJSONObject("orgs").getJSONObject(org.getString("key")).getJSONArray("drivers").toString();
        });
        server.route("/mobile/marutisync", r -> {
            data.getJSONObject("marutiSync").put(r.get("mobile"), r.get("ids"));
            return status(true);
        });
    }

    private JSONObject trip(CarxServer.Request r) throws Exception {
        return trip(r.get("tripid"));
    }

    private JSONObject trip(String id) throws Exception {
        for (int i = 0; i < trips.length(); i++) {
            if (String.valueOf(trips.getJSONObject(i).getInt("_id")).equals(id)) {
                return trips.getJSONObject(i);
            }
        }
        return null;
    }

    // the trip, if it is the asking driver's and still to be done
    private JSONObject driversTrip(CarxServer.Request r) throws Exception {
        JSONObject trip = trip(r);
        if (trip == null || !trip.getString("driver").equals(r.get("mobile")) || !trip.getString("status").equals("Scheduled")) {
            return null;
        }
        return trip;
    }

    private boolean goLive(JSONObject trip, String journeyId) throws Exception {
        if (trip == null || trip.getString("status").equals("Completed") || trip.getString("status").equals("Cancelled")) {
            return false;
        }
        trip.put("status", "Live");
        if (!journeyId.isEmpty()) {
            trip.put("journey_id", Integer.parseInt(journeyId));
        }
        JSONArray people = trip.getJSONArray("pickups");
        for (int i = 0; trip.optBoolean("otpverify") && i < people.length(); i++) {
            JSONObject pickup = people.getJSONObject(i);
            JSONObject employee = person("employees", "empId", pickup.getString("empId"));
            if (!pickup.has("otp") && employee != null) {
                pickup.put("otp", "" + (1000 + random.nextInt(9000)));
                server.sendSms(employee.getString("mobile"), "Your OTP is " + pickup.getString("otp"));
            }
        }
        return true;
    }

    // a live trip the driver starts now, along the organisation's route
    private JSONObject newTrip(CarxServer.Request r) throws Exception {
        int id = 0;
        for (int i = 0; i < trips.length(); i++) {
            id = Math.max(id, trips.getJSONObject(i).getInt("_id"));
        }
        JSONObject trip = new JSONObject().put("_id", id + 1).put("driver", r.get("mobile")).put("status", "Live")
                .put("journey_id", Integer.parseInt(r.get("journey_id"))).put("start", System.currentTimeMillis() / 1000)
                .put("lat", r.get("lat")).put("lng", r.get("lng")).put("received", true).put("stop", 0)
                .put("stops", data.getJSONObject("orgs").getJSONObject(r.get("org")).getJSONArray("route"))
                .put("distance", 0).put("duration", 0).put("pickups", new JSONArray());
        trips.put(trip);
        return trip;
    }

    private JSONObject pickup(String empId, String name, int stop, int drop, String status) throws Exception {
        return new JSONObject().put("empId", empId).put("name", name).put("stop", stop).put("drop", drop)
                .put("status", status).put("dropStatus", "Planned");
    }

    // someone got in at the trip's current stop, to get out at dropAddress (or the last stop)
    private String addOnTrip(JSONObject trip, String empId, String name, String dropAddress) throws Exception {
        JSONArray people = trip.getJSONArray("pickups");
        for (int i = 0; i < people.length(); i++) {
            if (people.getJSONObject(i).getString("empId").equals(empId)) {
                return answer(true).put("added", false).put("message", name + " is already on this trip").toString();
            }
        }
        JSONArray stops = trip.getJSONArray("stops");
        int drop = stops.length() - 1;
        for (int i = trip.getInt("stop") + 1; i < stops.length(); i++) {
            if (stops.getString(i).equals(dropAddress)) {
                drop = i;
            }
        }
        people.put(pickup(empId, name, trip.getInt("stop"), drop, "Confirmed"));
        return answer(true).put("added", true).put("name", name).toString();
    }

    // the pickup of empId on the trip
    private JSONObject onTrip(CarxServer.Request r) throws Exception {
        JSONObject trip = trip(r);
        JSONArray people = trip == null ? new JSONArray() : trip.getJSONArray("pickups");
        for (int i = 0; i < people.length(); i++) {
            if (people.getJSONObject(i).getString("empId").equals(r.get("empId"))) {
                return people.getJSONObject(i);
            }
        }
        return null;
    }

    // an employee of the trip's organisation, by employee id or UID
    private JSONObject employee(JSONObject trip, String id) throws Exception {
        String org = server.users.get(trip.getString("driver")).getString("org_key");
        JSONArray employees = data.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            JSONObject employee = employees.getJSONObject(i);
            if (employee.getString("org").equals(org) && (employee.getString("empId").equals(id) || employee.getString("uid").equals(id))) {
                return employee;
            }
        }
        return null;
    }

    private JSONObject person(String list, String field, String value) throws Exception {
        JSONArray people = data.getJSONArray(list);
        for (int i = 0; i < people.length(); i++) {
            if (people.getJSONObject(i).getString(field).equals(value)) {
                return people.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray locations(JSONObject trip) throws Exception {
        JSONArray stops = trip.getJSONArray("stops");
        JSONArray locations = new JSONArray();
        for (int i = 0; i < stops.length(); i++) {
            long at = trip.getLong("start") + (stops.length() > 1 ? trip.getLong("duration") * i / (stops.length() - 1) : 0);
            locations.put(new JSONObject().put("location", stops.getString(i)).put("timeEpoch", at));
        }
        return locations;
    }

    private JSONObject tripJson(JSONObject trip) throws Exception {
        JSONObject driver = server.users.get(trip.getString("driver"));
        return new JSONObject().put("_id", trip.getInt("_id")).put("journey_id", trip.optInt("journey_id"))
                .put("vehicle", driver == null ? "" : driver.getJSONObject("car").getString("car"))
                .put("locations", locations(trip).toString()).put("distance", trip.getInt("distance"))
                .put("duration", trip.getInt("duration")).put("status", trip.getString("status"));
    }

    private JSONObject answer(boolean success) throws Exception {
        return new JSONObject().put("status", success ? "success" : "failure");
    }

    private String status(boolean success) throws Exception {
        return answer(success).toString();
    }
}
