// Part of the CarX server stand-in (see CarxServer): sub-profiles and the trainer's vehicle profiles.
// A driver's sub-profiles live on the driver (server.users) under "subusers" (key -> profile; key 0 is the driver);
// the organisations' drivers a trainer looks up are its registered users and the profiles trainers added.
package carxserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class ProfileApi {
    private final CarxServer server;
    // driver profiles added by trainers, by mobile
    private final Map<String, JSONObject> added = new HashMap<>();

    ProfileApi(CarxServer server) {
        this.server = server;
        server.route("/pages/getnextkey", this::nextKey);
        server.route("/pages/editsub", this::editSub);
        server.route("/pages/deletesubuser", this::deleteSub);
        server.route("/users/getmobile", this::getMobile);
        server.route("/users/addmobile", this::addMobile);
    }

    private JSONObject subusers(String userId) throws Exception {
        for (JSONObject user : server.users.values()) {
            if (String.valueOf(user.getInt("user_id")).equals(userId)) {
                if (!user.has("subusers")) {
                    user.put("subusers", new JSONObject());
                }
                return user.getJSONObject("subusers");
            }
        }
        throw new Exception("no user " + userId);
    }

    private JSONObject profile(CarxServer.Request request) throws Exception {
        return new JSONObject().put("name", request.get("name")).put("mobile", request.get("mobile"))
                .put("email", request.get("email")).put("info", request.get("info"));
    }

    // the new sub-profile's key, as plain text
    private String nextKey(CarxServer.Request request) throws Exception {
        JSONObject subusers = subusers(request.get("user_id"));
        int key = 1;
        for (Iterator<String> keys = subusers.keys(); keys.hasNext(); ) {
            key = Math.max(key, Integer.parseInt(keys.next()) + 1);
        }
        subusers.put(String.valueOf(key), profile(request));
        return String.valueOf(key);
    }

    private String editSub(CarxServer.Request request) throws Exception {
        subusers(request.get("user_id")).put(request.get("subuserkey"), profile(request));
        return "OK";
    }

    private String deleteSub(CarxServer.Request request) throws Exception {
        subusers(request.get("user_id")).remove(request.get("subuserkey"));
        return "OK";
    }

    // {"api":"getmobile","name","vehicle"} for a driver of the organisation whose email is given (empty for others)
    private String getMobile(CarxServer.Request request) throws Exception {
        String mobile = request.get("mobile");
        String orgKey = "";
        for (JSONObject org : server.orgs.values()) {
            if (org.optString("email").equals(request.get("email"))) {
                orgKey = org.getString("key");
            }
        }
        JSONObject user = server.users.get(mobile);
        if (added.containsKey(mobile) && added.get(mobile).getString("org_key").equals(orgKey)) {
            return new JSONObject().put("api", "getmobile").put("name", added.get(mobile).getString("name"))
                    .put("vehicle", added.get(mobile).getString("vehicle")).toString();
        }
        if (user != null && user.getString("org_key").equals(orgKey)) {
            return new JSONObject().put("api", "getmobile").put("name", user.getString("name"))
                    .put("vehicle", user.getJSONObject("car").getString("car")).toString();
        }
        // a mobile it doesn't know: the trainer types the name and vehicle
        return new JSONObject().put("api", "getmobile").put("name", "").put("vehicle", "").toString();
    }

    private String addMobile(CarxServer.Request request) throws Exception {
        JSONObject driver = new JSONObject().put("mobile", request.get("mobile")).put("name", request.get("name"))
                .put("vehicle", request.get("info")).put("org_key", request.get("orgKey"))
                .put("trainer", request.get("empMobile"));
        added.put(request.get("mobile"), driver);
        return new JSONObject(driver.toString()).put("api", "addmobile").toString();
    }
}
