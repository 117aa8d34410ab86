// Part of the CarX server stand-in (see CarxServer): registration, login, OTPs, password reset, cars, organisations and customers.
// Drivers live in server.users (the seed's plus the accounts section's "drivers" plus the registered ones); trainers and
// customers (with their course and sessions) come from the accounts section. Each OTP is random, kept by mobile until used,
// and sent as the SMS "Your OTP is 123456".
package carxserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {
    private final CarxServer server;
    private final JSONObject accounts;
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();

    AccountApi(CarxServer server) throws Exception {
        this.server = server;
        accounts = server.seed.getJSONObject("accounts");
        JSONArray drivers = accounts.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            server.users.put(drivers.getJSONObject(i).getString("mobile"), drivers.getJSONObject(i));
        }
        server.route("/users/login", this::login);
        server.route("/users/adduser", this::addUser);
        server.route("/users/confirm", r -> confirm(r, "is_verified", "2"));
        server.route("/users/resend", r -> server.users.containsKey(r.get("mobile")) ? sendOtp(r.get("mobile")) : "Mobile number is not registered");
        server.route("/users/resubmit", this::resubmit);
        server.route("/users/reset", r -> server.users.containsKey(r.get("mobile")) ? sendOtp(r.get("mobile")) : "Mobile number is not registered");
        server.route("/users/resetconfirm", r -> confirm(r, "password", r.get("password")));
        server.route("/cars/addcar", this::addCar);
        server.route("/cars/connectorg", this::connectOrg);
        server.route("/users/trainerlogin", r -> personLogin(r, "trainers"));
        server.route("/users/trainerconfirm", r -> otpMatches(r) ? "OK" : "Wrong OTP");
        server.route("/users/customerlogin", r -> personLogin(r, "customers"));
        server.route("/users/engineerconfirm", r -> otpMatches(r) ? "OK" : "Wrong OTP");
        server.route("/users/getcustomerinfo", this::customerInfo);
        server.route("/users/getcustomertrips", this::customerTrips);
    }

    private String sendOtp(String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        server.sendSms(mobile, "Your OTP is " + otp);
        return "OK";
    }

    private boolean otpMatches(CarxServer.Request r) {
        if (r.get("otp").isEmpty() || !r.get("otp").equals(otps.get(r.get("mobile")))) {
            return false;
        }
        otps.remove(r.get("mobile"));
        return true;
    }

    // checks the OTP, then sets field to value on the driver
    private String confirm(CarxServer.Request r, String field, String value) throws Exception {
        JSONObject user = server.users.get(r.get("mobile"));
        if (user == null || !otpMatches(r)) {
            return "Wrong OTP";
        }
        user.put(field, value);
        return "OK";
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "error").put("message", message);
    }

    private String login(CarxServer.Request r) throws Exception {
        JSONObject user = server.users.get(r.get("mobile"));
        if (user == null) {
            return error("Mobile number is not registered").toString();
        }
        if (!user.getString("password").equals(r.get("password"))) {
            return error("Wrong password").toString();
        }
        JSONObject org = server.org(user.optString("org_key"));
        JSONObject car = user.has("car") ? user.getJSONObject("car") : new JSONObject();
        JSONObject answer = new JSONObject().put("status", "ok").put("user_id", String.valueOf(user.getInt("user_id")))
                .put("name", user.getString("name")).put("email", user.getString("email"))
                .put("creation_time", user.getString("creation_time")).put("journey", user.getString("journey"))
                .put("is_verified", user.getString("is_verified")).put("org_key", user.optString("org_key"))
                .put("org_name", org == null ? "" : org.getString("name"));
        for (String field : new String[]{"car_id", "car", "manufacturer", "model", "fuel"}) {
            answer.put(field, car.optString(field));
        }
        // key,name,slot,mobile,additional& per profile: the driver's own (key 0, slot = email; as edited, if he did) then his sub-users
        JSONObject subs = user.has("subusers") ? user.getJSONObject("subusers") : new JSONObject();
        JSONObject self = subs.has("0") ? subs.getJSONObject("0") : user;
        StringBuilder subusers = new StringBuilder("0," + self.getString("name") + "," + self.optString("email") + "," + self.optString("mobile") + "," + self.optString("info") + "&");
        for (Iterator<String> keys = subs.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("0")) {
                continue;
            }
            JSONObject sub = subs.getJSONObject(key);
            subusers.append(key).append(',').append(sub.getString("name")).append(',').append(sub.optString("email"))
                    .append(',').append(sub.optString("mobile")).append(',').append(sub.optString("info")).append('&');
        }
        answer.put("subusers", subusers.toString());
        if (!user.getString("is_verified").equals("2")) {
            sendOtp(user.getString("mobile"));
        }
        return answer.toString();
    }

    private String addUser(CarxServer.Request r) throws Exception {
        JSONObject known = server.users.get(r.get("mobile"));
        if (known != null && known.getString("is_verified").equals("2")) {
            return error("Mobile number is already registered").toString();
        }
        int userId = 0;
        for (JSONObject user : server.users.values()) {
            userId = Math.max(userId, user.getInt("user_id"));
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject user = new JSONObject().put("mobile", r.get("mobile")).put("password", r.get("password"))
                .put("user_id", userId + 1).put("name", r.get("name")).put("email", r.get("email"))
                .put("creation_time", now).put("org_key", "").put("is_verified", "0").put("journey", "0");
        server.users.put(r.get("mobile"), user);
        sendOtp(r.get("mobile"));
        return new JSONObject().put("status", "ok").put("user_id", String.valueOf(userId + 1)).put("creation_time", now).toString();
    }

    // the driver wants to register again: his unconfirmed registration is dropped
    private String resubmit(CarxServer.Request r) throws Exception {
        JSONObject user = server.users.get(r.get("mobile"));
        if (user == null || user.getString("is_verified").equals("2")) {
            return "No registration to resubmit";
        }
        server.users.remove(r.get("mobile"));
        otps.remove(r.get("mobile"));
        return "OK";
    }

    private String addCar(CarxServer.Request r) throws Exception {
        JSONObject user = server.users.get(r.get("mobile"));
        if (user == null) {
            return error("Mobile number is not registered").toString();
        }
        int carId = 0;
        for (JSONObject other : server.users.values()) {
            if (other.has("car")) {
                carId = Math.max(carId, Integer.parseInt(other.getJSONObject("car").getString("car_id")));
            }
        }
        user.put("car", new JSONObject().put("car_id", String.valueOf(carId + 1)).put("car", r.get("car"))
                .put("manufacturer", r.get("manufacturer")).put("model", r.get("model")).put("fuel", r.get("fuel")));
        return new JSONObject().put("status", "ok").put("car_id", String.valueOf(carId + 1)).toString();
    }

    private String connectOrg(CarxServer.Request r) throws Exception {
        JSONObject user = server.users.get(r.get("mobile"));
        JSONObject org = server.org(r.get("key"));
        if (user == null || org == null) {
            return error("Invalid organisation key").toString();
        }
        user.put("org_key", org.getString("key"));
        return new JSONObject().put("status", "success").put("org", org.getString("name")).put("api_key", org.getString("key")).toString();
    }

    // the trainer or customer of that mobile in the organisation of that email, or null
    private JSONObject person(String kind, CarxServer.Request r) throws Exception {
        JSONArray people = accounts.getJSONArray(kind);
        for (int i = 0; i < people.length(); i++) {
            JSONObject person = people.getJSONObject(i);
            JSONObject org = server.org(person.getString("org_key"));
            if (person.getString("mobile").equals(r.get("mobile")) && org.getString("email").equalsIgnoreCase(r.get("org"))) {
                return person;
            }
        }
        return null;
    }

    private String personLogin(CarxServer.Request r, String kind) throws Exception {
        JSONObject person = person(kind, r);
        if (person == null) {
            return error("No such " + kind.substring(0, kind.length() - 1) + " in this organisation").toString();
        }
        JSONObject org = server.org(person.getString("org_key"));
        JSONObject answer = kind.equals("customers") ? course(person) : new JSONObject().put("status", "ok")
                .put("name", person.getString("name")).put("mobile", person.getString("mobile"));
        sendOtp(person.getString("mobile"));
        return answer.put("org_name", org.getString("name")).put("org_key", org.getString("key")).toString();
    }

    // the customer's course: dates, sessions completed and remaining, the next scheduled one
    private JSONObject course(JSONObject customer) throws Exception {
        JSONArray sessions = customer.getJSONArray("sessions");
        int completed = 0;
        String upcoming = "No session booked";
        for (int i = sessions.length() - 1; i >= 0; i--) {
            JSONObject session = sessions.getJSONObject(i);
            if (session.getString("status").equals("Completed")) {
                completed++;
            } else if (session.getString("status").equals("Scheduled")) {
                upcoming = session.getString("date") + " " + session.getString("slot");
            }
        }
        int remaining = customer.getInt("course_sessions") - completed;
        return new JSONObject().put("status", "ok").put("name", customer.getString("name")).put("mobile", customer.getString("mobile"))
                .put("startDate", customer.getString("startDate")).put("endDate", customer.getString("endDate"))
                .put("completed", String.valueOf(completed)).put("remaining", String.valueOf(remaining))
                .put("coursestatus", remaining > 0 ? "Ongoing" : "Completed").put("upcoming", upcoming);
    }

    private String customerInfo(CarxServer.Request r) throws Exception {
        JSONObject customer = person("customers", r);
        return customer == null ? error("No such customer in this organisation").toString() : course(customer).toString();
    }

    private String customerTrips(CarxServer.Request r) throws Exception {
        JSONObject customer = person("customers", r);
        if (customer == null) {
            return error("No such customer in this organisation").toString();
        }
        JSONArray trips = new JSONArray();
        JSONArray sessions = customer.getJSONArray("sessions");
        JSONArray trainers = accounts.getJSONArray("trainers");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject trip = new JSONObject(sessions.getJSONObject(i).toString());
            for (int t = 0; t < trainers.length(); t++) {
                if (trainers.getJSONObject(t).getString("mobile").equals(trip.getString("instructorMobile"))) {
                    trip.put("instructorName", trainers.getJSONObject(t).getString("name"));
                }
            }
            trips.put(trip);
        }
        return new JSONObject().put("status", "ok").put("trips", trips).toString();
    }
}
