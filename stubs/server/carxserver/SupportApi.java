// Part of the CarX server stand-in (see CarxServer): support chat, rewards and redeem, and the driving school's daily sessions.
// Seed "support": the drivers' messages to their organisation, credits earned and redemptions made; the school's
// cars (as drivers), its customers with their course classes ("details": status true once the class is used up),
// the sessions held in its cars (the day's bill: completed sessions at "rate" each) and unfreeze requests.
package carxserver;

import org.json.JSONArray;
import org.json.JSONObject;

class SupportApi {
    private final CarxServer server;
    private final JSONObject support;

    SupportApi(CarxServer server) throws Exception {
        this.server = server;
        support = server.seed.getJSONObject("support");
        JSONArray cars = support.getJSONArray("users");
        for (int i = 0; i < cars.length(); i++) {
            server.users.put(cars.getJSONObject(i).getString("mobile"), cars.getJSONObject(i));
        }
        server.route("/mobile/replytoserver", this::reply);
        server.route("/mobile/reward", this::reward);
        server.route("/mobile/redeem", this::redeem);
        server.route("/mobile/getvehiclebilldaily", this::bill);
        server.route("/mobile/customerdatamobilenew", this::customer);
        server.route("/mobile/marutitripnew", this::book);
        server.route("/mobile/marutiunfreeze", this::unfreeze);
    }

    private String reply(CarxServer.Request request) throws Exception {
        support.getJSONArray("messages").put(new JSONObject().put("mobile", request.get("mobile")).put("name", request.get("name"))
                .put("subuser", request.get("subuser")).put("message", request.get("message")).put("time", request.get("time")));
        return "OK";
    }

    // the sum of "credit" over the entries of that mobile
    private int sum(String list, String mobile) throws Exception {
        JSONArray entries = support.getJSONArray(list);
        int sum = 0;
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("mobile").equals(mobile)) {
                sum += entries.getJSONObject(i).getInt("credit");
            }
        }
        return sum;
    }

    private String reward(CarxServer.Request request) throws Exception {
        int total = sum("credits", request.get("mobile"));
        return new JSONObject().put("total_credit", total).put("redeem_credit", total - sum("redemptions", request.get("mobile"))).toString();
    }

    private String redeem(CarxServer.Request request) throws Exception {
        support.getJSONArray("redemptions").put(new JSONObject().put("mobile", request.get("mobile"))
                .put("credit", Integer.parseInt(request.get("credit"))).put("provider", request.get("provider")).put("status", "pending"));
        return "OK";
    }

    private String bill(CarxServer.Request request) throws Exception {
        JSONObject org = server.orgNamed(request.get("org"));
        JSONArray sessions = support.getJSONArray("sessions");
        JSONArray trips = new JSONArray();
        int completed = 0;
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (org != null && session.getString("org").equals(org.getString("key")) && session.getString("vehicle").equals(request.get("vehicle"))
                    && session.getString("date").equals(request.get("date"))) {
                trips.put(new JSONObject().put("id", session.getInt("id")).put("time", session.getString("time"))
                        .put("session", session.getString("session")).put("date", session.getString("date")).put("customer", session.getString("customer")));
                completed += session.getString("status").equals("completed") ? 1 : 0;
            }
        }
        return new JSONObject().put("status", "success").put("completed", completed + "")
                .put("amount", completed * support.getInt("rate") + "").put("trips", trips).toString();
    }

    // the customer of that mobile in the organisation of that email, or null
    private JSONObject customerOf(CarxServer.Request request) throws Exception {
        JSONArray customers = support.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            JSONObject org = server.org(customer.getString("org"));
            if (customer.getString("mobile").equals(request.get("mobile")) && org.getString("email").equals(request.get("org"))) {
                return customer;
            }
        }
        return null;
    }

    // the customer's class of that name and type, or null
    private JSONObject classOf(JSONObject customer, CarxServer.Request request) throws Exception {
        JSONArray details = customer.getJSONArray("details");
        for (int i = 0; i < details.length(); i++) {
            JSONObject detail = details.getJSONObject(i);
            if (detail.getString("class").equals(request.get("session")) && detail.getString("type").equals(request.get("type"))) {
                return detail;
            }
        }
        return null;
    }

    private String customer(CarxServer.Request request) throws Exception {
        JSONObject customer = customerOf(request);
        if (customer == null) {
            return new JSONObject().put("status", "success").put("exist", false).toString();
        }
        return new JSONObject().put("status", "success").put("exist", true).put("name", customer.getString("name"))
                .put("Id", customer.getString("id")).put("details", customer.getJSONArray("details")).toString();
    }

    // books the customer's class in the trainer's car and starts it where the car is
    private String book(CarxServer.Request request) throws Exception {
        JSONObject customer = customerOf(request);
        JSONObject detail = customer == null ? null : classOf(customer, request);
        if (detail == null || detail.getBoolean("status")) {
            return new JSONObject().put("status", "failure").toString();
        }
        detail.put("status", true);
        JSONArray sessions = support.getJSONArray("sessions");
        sessions.put(new JSONObject().put("id", sessions.length() + 1).put("org", customer.getString("org"))
                .put("vehicle", request.get("vehicle")).put("customer", customer.getString("name")).put("session", request.get("session"))
                .put("date", request.get("date")).put("time", request.get("time")).put("status", "started")
                .put("lat", request.get("lat")).put("lng", request.get("lng")));
        return new JSONObject().put("status", "success").toString();
    }

    // records a request to unfreeze a used class, for the super admin to approve
    private String unfreeze(CarxServer.Request request) throws Exception {
        JSONObject customer = customerOf(request);
        JSONObject detail = customer == null ? null : classOf(customer, request);
        if (detail == null || !detail.getBoolean("status")) {
            return new JSONObject().put("status", "failure").toString();
        }
        support.getJSONArray("unfreeze").put(new JSONObject().put("customerId", request.get("customerId"))
                .put("session", request.get("session")).put("type", request.get("type")).put("vehicle", request.get("vehicle"))
                .put("remark", request.get("remark")).put("status", "pending"));
        return new JSONObject().put("status", "success").toString();
    }
}
