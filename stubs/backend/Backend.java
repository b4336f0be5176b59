/*
 * STAND-IN for the fleet backend server. The real server talks to the vehicle units (positions,
 * immobilizer, alarms) and cannot be had here, so this small HTTP server on the JDK's
 * com.sun.net.httpserver answers the app's requests from an in-memory store seeded from
 * /backend/seed.json. Requests change the store, so later reads show the change.
 *
 * Endpoints: POST /gweb/mobile-data/get/ (form fields actionName and data, urlencoded or the
 * multipart form of createMessage; also the attachment download "actionName=getAttachment&id=n")
 * and GET /images/docs/<file>.pdf (a tiny PDF made here).
 *
 * Times in the seed below 1e9 (in absolute value) are offsets in seconds from the load time.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Backend {
    private static final String API = "/gweb/mobile-data/get/";
    private static final String[] TIME_KEYS = {"date", "from", "to", "lastrun", "time", "dateFrom", "dateTo",
            "sta", "ata", "std", "atd", "resolvedTime", "dateRead"};
    private static Backend instance;

    private final HttpServer server;
    private JSONObject store;
    /** The account of the session of the request being handled (handling is synchronized). */
    private JSONObject user;

    /** Starts the server once per class loader and returns the same instance afterwards. */
    public static synchronized Backend start() {
        if (instance == null) instance = new Backend();
        return instance;
    }

    private Backend() {
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", this::handle);
        // The dispatcher thread inherits the daemon flag of the thread that starts it, so a
        // daemon starter keeps the server from holding the JVM open.
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    /** Reloads the seed (sessions and paired devices included). */
    public synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            store = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            shiftTimes(store, System.currentTimeMillis() / 1000);
            store.put("sessions", new JSONObject());
            store.put("feedback", new JSONArray());
        } catch (Exception e) {
            throw new RuntimeException("cannot load /backend/seed.json", e);
        }
    }

    public JSONObject store() { return store; }

    public void stop() {
        server.stop(0);
        synchronized (Backend.class) { if (instance == this) instance = null; }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/docs/") && path.endsWith(".pdf")) {
                send(ex, "application/pdf", pdf(path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.equals(API) || path.equals(API.substring(0, API.length() - 1))) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> form = new HashMap<>();
                String[] file = ct.startsWith("multipart/") ? multipart(body, form) : urlForm(body, form);
                byte[] out;
                synchronized (this) { out = api(form, file, cookie(ex)); }
                send(ex, "getAttachment".equals(form.get("actionName")) ? "application/octet-stream" : "application/json; charset=utf-8", out);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static String cookie(HttpExchange ex) {
        List<String> all = ex.getRequestHeaders().get("Cookie");
        if (all != null) for (String h : all) for (String c : h.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("PHPSESSID")) return kv[1];
        }
        return null;
    }

    private static String[] urlForm(byte[] body, Map<String, String> form) throws Exception {
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return null;
    }

    /** Lenient parser for the app's multipart form (boundary "*****"); returns {fileName, base64}. */
    private static String[] multipart(byte[] body, Map<String, String> form) {
        String s = new String(body, StandardCharsets.ISO_8859_1), sep = "--*****";
        String[] file = null;
        for (String part : s.split("\r\n" + java.util.regex.Pattern.quote(sep) + "|^" + java.util.regex.Pattern.quote(sep))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (name == null) continue;
            if (fileName != null) {
                file = new String[]{new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.ISO_8859_1))};
            } else {
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- actions

    private byte[] api(Map<String, String> form, String[] file, String token) throws Exception {
        String action = String.valueOf(form.get("actionName"));
        if (action.equals("getAttachment")) return attachment(form.get("id"));
        JSONObject d = parse(form.get("data")), r;
        if (action.equals("login")) {
            r = login(d);
        } else if (token == null || !store.getJSONObject("sessions").has(token)) {
            r = new JSONObject().put("error", "login_error");
        } else {
            user = find("accounts", "id", store.getJSONObject("sessions").get(token));
            r = action(action, d, file, token);
        }
        if (!r.has("error")) r.put("error", "");
        return ascii(new JSONObject().put("result", r).toString()).getBytes(StandardCharsets.US_ASCII);
    }

    private JSONObject action(String a, JSONObject d, String[] file, String token) throws Exception {
        JSONObject r = new JSONObject();
        switch (a) {
            case "logout":
                store.getJSONObject("sessions").remove(token);
                return ok(r);
            case "getVehicleList": return vehicleList(d);
            case "getAccessibleVehicles": {
                JSONArray out = new JSONArray();
                for (JSONObject v : vehicles())
                    out.put(new JSONObject().put("id", v.get("id")).put("rn", v.get("rn")).put("description", nul(v.opt("description"))));
                return r.put("vehicles", out);
            }
            case "loginToVehicle":
            case "logoutFromVehicle": {
                JSONObject v = find("vehicles", "id", str(d, "vehicleId"));
                if (v == null) return r.put("result", "unknown_vehicle");
                boolean in = a.equals("loginToVehicle");
                String driverId = str(d, "driverId").isEmpty() ? String.valueOf(driverId()) : str(d, "driverId");
                if (in) for (JSONObject o : list("vehicles"))   // a driver sits in one vehicle at a time
                    if (driverId.equals(str(o, "driverId"))) leave(o);
                if (in) v.put("driverId", driverId).put("canLogin", false).put("canLogout", true);
                else leave(v);
                return ok(r);
            }
            case "getGroups": return r.put("groups", store.getJSONArray("groups"));
            case "addGroup":
            case "editGroup": {
                JSONObject g = a.equals("addGroup") ? null : find("groups", "id", d.opt("id"));
                if (g == null) store.getJSONArray("groups").put(g = new JSONObject().put("id", nextId("groups")));
                return ok(r.put("id", g.put("name", str(d, "name")).put("vehicles", new JSONArray(ids(d.optJSONArray("vehicles")))).get("id")));
            }
            case "getNews": {
                JSONArray out = new JSONArray();
                String lang = str(d, "lang");
                for (JSONObject n : list("news")) if (n.optString("lang").equals(lang)) out.put(n);
                if (out.length() == 0) for (JSONObject n : list("news")) if (n.optString("lang").equals("sk")) out.put(n);
                return r.put("messages", out);
            }
            case "createBugtracker":
                store.getJSONArray("feedback").put(new JSONObject().put("userId", user.get("id")).put("user", user.get("name"))
                        .put("content", str(d, "content").replace("%26", "&")).put("date", now()));
                return r.put("result", 1);
            case "getLogbook": {
                List<JSONObject> drives = new ArrayList<>();
                for (JSONObject o : sorted("drives", "from")) if (str(o, "vehicleId").equals(str(d, "vehicleId"))) drives.add(o);
                JSONArray out = new JSONArray();
                for (JSONObject o : page(drives, d)) out.put(strip(o, "vehicleId", "route", "speeds"));
                return r.put("drives", out);
            }
            case "getDrive": {
                JSONObject dr = find("drives", "id", str(d, "id"));
                return dr == null ? r.put("result", "not_found") : ok(r.put("drive", polyline(dr.getJSONArray("route"))));
            }
            case "getDrives": {
                JSONArray out = new JSONArray();
                for (String id : ids(d.optJSONArray("drives"))) {
                    JSONObject dr = find("drives", "id", id);
                    if (dr != null) out.put(new JSONObject().put("id", id).put("drive", polyline(dr.getJSONArray("route"))));
                }
                return ok(r.put("drives", out));
            }
            case "setDriveNote": {
                JSONObject dr = find("drives", "id", str(d, "id"));
                if (dr == null || dr.optBoolean("approved")) return r.put("result", dr == null ? "not_found" : "approved");
                dr.put("note", str(d, "note"));
                return ok(r);
            }
            case "getDriveGraphs": return r.put("graph", graph(d));
            case "getFlagPrivateDrive":
            case "setFlagPrivateDrive": {
                JSONObject v = find("vehicles", "id", str(d, "vehicleId"));
                if (v == null) return r.put("error", "unknown_vehicle");
                if (a.startsWith("set")) v.put("privateDrive", d.optBoolean("value"));
                return ok(r.put("state", v.optBoolean("privateDrive")).put("visible", v.optBoolean("privateDriveVisible")));
            }
            case "getExpensesTypes": {
                JSONObject t = store.getJSONObject("lookups").getJSONObject("expenses_types");
                return r.put("expenses_types", t.optJSONArray(str(d, "lang")) != null ? t.getJSONArray(str(d, "lang")) : t.getJSONArray("en"));
            }
            case "getExpensesVatRates": return r.put("expenses_vat_rates", lookup("expenses_vat_rates"));
            case "getCurrencies": return r.put("currencies", lookup("currencies"));
            case "getFuelCompanies": return r.put("companies", lookup("companies"));
            case "getFuelCountries": return r.put("countries", lookup("countries"));
            case "getExpenses": {
                List<JSONObject> es = new ArrayList<>();
                for (JSONObject e : sorted("expenses", "date"))
                    if (str(e, "vehicleId").equals(str(d, "vehicleId")) && (str(d, "type").isEmpty() || str(e, "expense_type").equals(str(d, "type"))))
                        es.add(e);
                JSONArray out = new JSONArray();
                for (JSONObject e : page(es, d)) out.put(expense(e));
                return r.put("expenses", out);
            }
            case "saveExpense": return saveExpense(d, r);
            case "setDeletedDateToExpense": {
                JSONArray es = store.getJSONArray("expenses");
                for (int i = 0; i < es.length(); i++)
                    if (str(es.getJSONObject(i), "id").equals(str(d, "id"))) {
                        if (es.getJSONObject(i).optBoolean("approved")) return r.put("error", "logbook_was_approved");
                        es.remove(i);
                        return r;
                    }
                return r.put("error", "not_found");
            }
            case "getDataBeforeCreateRefueling": {
                JSONObject last = null;
                long time = d.optLong("time", Long.MAX_VALUE);
                for (JSONObject e : sorted("expenses", "date"))
                    if (last == null && str(e, "vehicleId").equals(str(d, "vehicle_id")) && str(e, "expense_type").equals("1") && e.optLong("date") <= time)
                        last = e;
                r.put("place", new JSONObject());
                if (last != null) {
                    r.getJSONObject("place").put("fullAddress", last.get("fuel_station"));
                    r.put("amount_of_fuel", last.get("amount"));
                }
                return r;
            }
            case "getRecipients": {
                JSONArray vs = new JSONArray(), drs = new JSONArray(), ds = new JSONArray();
                for (JSONObject v : vehicles())
                    vs.put(new JSONObject().put("id", v.get("id")).put("ecv", v.get("rn")).put("desc", nul(v.opt("description"))));
                for (JSONObject o : list("drivers")) drs.put(new JSONObject().put("id", o.get("id")).put("name", o.get("name")));
                for (JSONObject o : list("dispatchers")) ds.put(new JSONObject().put("id", o.get("id")).put("name", o.get("name")));
                return r.put("recipients", new JSONObject().put("vehicles", vs).put("drivers", drs).put("dispatchers", ds));
            }
            case "getMessages": return messages(d, -1, null);
            case "getMessagesByEntity": return messages(d, d.optInt("type"), str(d, "id"));
            case "getMessagesVehicle": return messages(d, 0, str(d, "vehicleId"));
            case "createMessage": {
                int id = nextId("messages");
                JSONObject m = new JSONObject().put("id", id).put("date", now())
                        .put("fromType", isDriver() ? 1 : 2).put("fromId", isDriver() ? String.valueOf(driverId()) : user.getString("dispatcherId"))
                        .put("toType", d.optInt("type")).put("toId", str(d, "id")).put("content", str(d, "message").replace("%26", "&"));
                if (file != null) m.put("attachment", new JSONObject().put("name", file[0]).put("base64", file[1]));
                store.getJSONArray("messages").put(m);
                return r.put("messageId", String.valueOf(id));
            }
            case "setMessageAsRead":
            case "setMessageAsUnread": {
                JSONObject m = find("messages", "id", str(d, "id"));
                if (m == null) return r.put("error", "not_found");
                m.put("dateRead", a.equals("setMessageAsRead") ? (Object) now() : JSONObject.NULL);
                return r;
            }
            case "getEventsName": {
                JSONArray out = new JSONArray();
                for (JSONObject t : list("eventTypes")) out.put(strip(t, "type"));
                return r.put("events", out);
            }
            case "getEvents": {
                List<String> vs = ids(d.optJSONArray("vehiclesId"));
                List<JSONObject> es = new ArrayList<>();
                for (JSONObject e : sorted("events", "date"))
                    if (visible(str(e, "vehicleId")) && (vs.isEmpty() || vs.contains(str(e, "vehicleId")))
                            && !(str(d, "filter").equals("unresolved") && e.optBoolean("isResolved"))
                            && (str(d, "filterId").isEmpty() || str(e, "eventId").equals(str(d, "filterId"))))
                        es.add(e);
                JSONArray out = new JSONArray();
                for (JSONObject e : page(es, d)) out.put(event(e));
                return r.put("events", out);
            }
            case "getEvent": {
                JSONObject e = find("events", "id", str(d, "id"));
                return e == null ? r.put("error", "not_found") : r.put("event", event(e));
            }
            case "getAlarmResolutions": return r.put("resolutions", resolutions(str(d, "alarmId")));
            case "setEventResolved": {
                JSONObject e = find("events", "id", str(d, "eventId"));
                if (e == null) return r.put("result", "not_found");
                resolve(e, str(d, "resolutionId"), str(d, "note"));
                return ok(r);
            }
            case "solveAllEvents": {
                List<String> vs = ids(d.optJSONArray("vehiclesId"));
                String type = str(d, "eventId");
                for (JSONObject e : list("events"))
                    if (!e.optBoolean("isResolved") && visible(str(e, "vehicleId")) && (vs.isEmpty() || vs.contains(str(e, "vehicleId")))
                            && (type.isEmpty() || type.equals("0") || type.equals(str(e, "eventId"))))
                        resolve(e, "20", "");
                return ok(r);
            }
            case "getUserAlarmSettings": {
                JSONObject acc = find("accounts", "id", d.has("userId") ? d.get("userId") : user.get("id"));
                JSONObject s = acc == null ? null : acc.optJSONObject("alarmSettings");
                if (s == null) return r.put("error", "no_user_settings");
                JSONObject days = new JSONObject();
                for (int i = 1; i <= 7; i++) {
                    JSONObject day = s.getJSONObject("settings").optJSONObject("day" + i);
                    days.put("day" + i, day == null ? new JSONObject() : day);
                }
                return r.put("status", s.getInt("status")).put("settingsType", s.opt("settingsType")).put("settings", days);
            }
            case "setUserAlarmSettings": {
                JSONObject acc = find("accounts", "id", d.has("userId") ? d.get("userId") : user.get("id"));
                if (acc == null) return r.put("result", "unknown_user");
                acc.put("alarmSettings", new JSONObject().put("status", d.optInt("status")).put("settingsType", d.opt("settingsType"))
                        .put("settings", d.optJSONObject("settings") == null ? new JSONObject() : d.getJSONObject("settings")));
                return ok(r);
            }
            case "getImmobilizerState":
            case "setImmobilizerOn":
            case "setImmobilizerOff": {
                JSONObject v = find("vehicles", "id", str(d, "vehicleId"));
                if (v == null || !v.optBoolean("immobilizer")) return r.put("error", "no_immobilizer");
                // Only the stored flag changes, so the next get reads it back. No vehicle unit is
                // reached, unlike the real server, which talks to the units for the immobilizer.
                if (!a.startsWith("get")) v.put("immobilizerState", a.equals("setImmobilizerOn"));
                return r.put("state", v.optBoolean("immobilizerState"));
            }
            case "getTransportBoard": {
                long from = d.optLong("from", Long.MIN_VALUE), to = d.optLong("to", Long.MAX_VALUE);
                JSONObject ts = new JSONObject(), vs = new JSONObject();
                for (JSONObject v : vehicles()) {
                    JSONArray arr = new JSONArray();
                    for (JSONObject t : sorted("transports", "dateFrom"))
                        if (str(t, "vehicleId").equals(v.getString("id")) && t.getLong("dateFrom") <= to && t.getLong("dateTo") >= from)
                            arr.put(transport(t, false));
                    ts.put(v.getString("id"), arr);
                    // Moving or stopped comes only from the seeded status, which no request here
                    // changes. The real server gets this from the vehicle units.
                    vs.put(v.getString("id"), new JSONObject().put("state", v.getJSONObject("status").optBoolean("on_move")
                            ? "images/transport/driving.png" : "images/transport/stop.png"));
                }
                return r.put("data", new JSONObject().put("transports", ts).put("vehicles", vs));
            }
            case "getTransport": {
                JSONObject t = find("transports", "id", str(d, "id"));
                return t == null ? r.put("error", "not_found") : r.put("data", new JSONObject().put("transport", transport(t, true)));
            }
            case "getVehiclesTransports": {
                JSONArray arr = new JSONArray();
                for (JSONObject t : sorted("transports", "dateFrom"))
                    if (str(t, "vehicleId").equals(str(d, "vehicleId"))) arr.put(transport(t, true));
                return r.put("data", new JSONObject().put("transports", arr));
            }
            case "setDestinationChecked":
            case "setDestinationCmr":
            case "saveDestinationLoading":
            case "saveDestinationUnloading": {
                JSONObject t = null, dest = null;
                for (JSONObject o : list("transports"))
                    for (int i = 0; i < o.getJSONArray("destinations").length(); i++)
                        if (str(o.getJSONArray("destinations").getJSONObject(i), "id").equals(str(d, "destinationId"))) {
                            t = o;
                            dest = o.getJSONArray("destinations").getJSONObject(i);
                        }
                if (dest == null) return r.put("result", "not_found");
                if (a.equals("setDestinationChecked")) {
                    dest.put("checked", true).put("remainingDistance", 0);
                    if (dest.isNull("ata")) dest.put("ata", now());
                    boolean all = true;
                    for (int i = 0; i < t.getJSONArray("destinations").length(); i++)
                        all &= t.getJSONArray("destinations").getJSONObject(i).optBoolean("checked");
                    t.put("finished", all);
                } else if (a.equals("setDestinationCmr")) {
                    dest.put("cmr", str(d, "cmr"));
                } else {
                    String k = a.equals("saveDestinationLoading") ? "Loading" : "Unloading";
                    dest.put("real" + k + "Quantity", d.optDouble("real" + k + "Quantity", 0));
                    dest.put(k.toLowerCase() + "Note", str(d, k.toLowerCase() + "Note").replace("%26", "&"));
                }
                return ok(r);
            }
            default:
                return r.put("error", "unknown_action");
        }
    }

    private JSONObject login(JSONObject d) throws Exception {
        JSONObject acc = null;
        for (JSONObject o : list("accounts")) {
            if (d.optInt("userType", -1) != o.getInt("type")) continue;
            if (o.getInt("type") == 0) {
                if (o.getString("username").equals(str(d, "username")) && sha1(o.getString("password")).equals(str(d, "password"))) acc = o;
            } else if (!str(d, "pin").isEmpty()) {           // pairing: the last "pin" of the request counts
                if (o.getString("pin").equals(str(d, "pin")) && !str(d, "imei").isEmpty()) {
                    acc = o;
                    o.getJSONArray("paired").put(str(d, "imei"));
                }
            } else if (!str(d, "imei").isEmpty() && ids(o.getJSONArray("paired")).contains(str(d, "imei"))) {
                acc = o;
            }
            if (acc != null) break;
        }
        if (acc == null) return new JSONObject().put("error", "login_error");
        // These values are only stored; nothing here ever sends a push.
        for (String k : new String[]{"regid", "notify", "notifyAlarms", "notifyNotifications"})   // kept, as the server pushes by them
            if (d.has(k)) acc.put(k, d.get(k));
        String token = UUID.randomUUID().toString().replace("-", "");
        store.getJSONObject("sessions").put(token, acc.get("id"));
        JSONObject r = new JSONObject().put("token", token).put("user", acc.get("name")).put("userId", acc.get("id"))
                .put("driverId", acc.opt("driverId")).put("rights", store.get("rights"));
        for (String k : new String[]{"blocking", "invoiceCount", "invoiceSum", "blockingTime"}) r.put(k, acc.opt(k));
        return r;
    }

    private JSONObject vehicleList(JSONObject d) throws Exception {
        List<String> wanted = d.optBoolean("all_vehicles", true) ? null : ids(d.optJSONArray("vehicles"));
        JSONArray out = new JSONArray();
        int msgs = 0, alarms = 0, notes = 0;
        for (JSONObject v : vehicles()) {
            if (wanted != null && !wanted.contains(v.getString("id"))) continue;
            JSONObject o = strip(v, "driverId", "driver2Id", "privateDrive", "privateDriveVisible");
            JSONObject dr = find("drivers", "id", v.opt("driverId")), dr2 = find("drivers", "id", v.opt("driver2Id"));
            o.put("driver", dr == null ? JSONObject.NULL : dr.get("name")).put("driver2", dr2 == null ? JSONObject.NULL : dr2.get("name"));
            if (dr != null) o.put("driverTelephoneStaff", dr.optString("phone")).put("driverTelephoneHome", dr.optString("phoneHome"));
            o.put("loggedIn", driverId() != 0 && String.valueOf(driverId()).equals(str(v, "driverId")));
            o.put("autoalarmState", v.optBoolean("autoalarm") && autoAlarmOn());
            int m = 0, al = 0, no = 0;
            for (JSONObject msg : list("messages"))
                if (msg.isNull("dateRead") && received(msg) && (involves(msg, 0, v.getString("id")))) m++;
            for (JSONObject e : list("events"))
                if (!e.optBoolean("isResolved") && str(e, "vehicleId").equals(v.getString("id"))) {
                    if (eventType(e).optInt("type") == 1) no++; else al++;
                }
            o.put("count_of_messages", m).put("count_of_alarms", al).put("count_of_notifications", no);
            alarms += al;
            notes += no;
            out.put(o);
        }
        for (JSONObject msg : list("messages")) if (msg.isNull("dateRead") && received(msg) && visibleMessage(msg)) msgs++;
        return new JSONObject().put("vehicles", out)
                .put("events", new JSONObject().put("messagesCount", msgs).put("alarmsCount", alarms).put("notificationsCount", notes));
    }

    /** Is the user's auto-alarm on now: status 1, or status 2 (plan) inside a planned window of today. */
    private boolean autoAlarmOn() throws JSONException {
        JSONObject s = user.optJSONObject("alarmSettings");
        if (s == null || s.optInt("status") == 0) return false;
        if (s.optInt("status") == 1) return true;
        Calendar c = Calendar.getInstance();
        int dow = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1, sec = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60;
        JSONObject day = s.getJSONObject("settings").optJSONObject("day" + dow);
        if (day == null) return false;
        for (int i = 1; i <= 2; i++)
            if (!day.isNull("alarmStart" + i) && !day.isNull("alarmEnd" + i)
                    && day.optInt("alarmStart" + i) <= sec && sec <= day.optInt("alarmEnd" + i)) return true;
        return false;
    }

    private static void leave(JSONObject v) throws JSONException {
        v.put("driverId", JSONObject.NULL).put("canLogin", true).put("canLogout", false);
    }

    private JSONObject saveExpense(JSONObject d, JSONObject r) throws Exception {
        JSONObject e;
        if (str(d, "expense_type_id").isEmpty() || str(d, "currency").isEmpty()) return r.put("error", "missing_values");
        if (d.has("id") && !d.isNull("id")) {
            e = find("expenses", "id", str(d, "id"));
            if (e == null) return r.put("error", "not_found");
            if (e.optBoolean("approved")) return r.put("error", "logbook_was_approved");
        } else {
            if (find("vehicles", "id", str(d, "auto_id")) == null) return r.put("error", "unknown_vehicle");
            store.getJSONArray("expenses").put(e = new JSONObject().put("id", String.valueOf(nextId("expenses"))).put("approved", false));
        }
        if (!str(d, "auto_id").isEmpty()) e.put("vehicleId", str(d, "auto_id"));
        e.put("expense_type", str(d, "expense_type_id")).put("krajina_id", str(d, "krajina_id")).put("company", str(d, "company"))
                .put("fuel_station", str(d, "fuel_station").replace("%26", "&")).put("date", d.optLong("date", now()))
                .put("amount", d.optDouble("amount", 0)).put("unit_price", d.optDouble("unit_price", 0))
                .put("unit_price_with_vat", d.optDouble("unit_price_with_vat", 0)).put("vat_rate", d.optDouble("vat_rate", 0))
                .put("currency", str(d, "currency")).put("note", str(d, "note").replace("%26", "&"))
                .put("private", d.optBoolean("private") ? "t" : "f");
        return r.put("id", e.get("id"));
    }

    private JSONObject expense(JSONObject e) throws Exception {
        JSONObject o = strip(e, "vehicleId");
        JSONObject cur = null;
        for (int i = 0; i < lookup("currencies").length(); i++)
            if (lookup("currencies").getJSONObject(i).getString("id").equals(e.getString("currency"))) cur = lookup("currencies").getJSONObject(i);
        double amount = e.optDouble("amount", 0);
        return o.put("total_price", Math.round(amount * e.optDouble("unit_price", 0) * 100) / 100.0)
                .put("total_price_with_vat", Math.round(amount * e.optDouble("unit_price_with_vat", 0) * 100) / 100.0)
                .put("exchange_rate", cur == null ? 1 : cur.optDouble("rate", 1));
    }

    // ---------------------------------------------------------------- messages

    /** Lists messages of the user's view, newest first; type -1 = all, else those involving (type, id). */
    private JSONObject messages(JSONObject d, int type, String id) throws Exception {
        List<JSONObject> ms = new ArrayList<>();
        for (JSONObject m : sorted("messages", "date"))
            if (visibleMessage(m) && (type < 0 || involves(m, type, id))) ms.add(m);
        JSONArray out = new JSONArray();
        for (JSONObject m : page(ms, d)) {
            JSONObject o = new JSONObject().put("id", m.getInt("id")).put("type", received(m) ? 2 : 1).put("date", m.getLong("date"))
                    .put("name", name(m.getInt("fromType"), m.getString("fromId"))).put("nameId", m.getString("fromId"))
                    .put("nameType", m.getInt("fromType")).put("receiver", name(m.getInt("toType"), m.getString("toId")))
                    .put("receiverId", m.getString("toId")).put("receiverType", m.getInt("toType"))
                    .put("dateRead", nul(m.opt("dateRead")))
                    .put("content", m.getString("content")).put("attachments", new JSONArray());
            JSONObject at = m.optJSONObject("attachment");
            if (at != null) o.getJSONArray("attachments").put(new JSONObject().put("link", "actionName=getAttachment&id=" + m.getInt("id"))
                    .put("label", at.getString("name")).put("fileName", m.getInt("id") + "_" + at.getString("name")).put("targetName", ""));
            out.put(o);
        }
        return new JSONObject().put("messages", out);
    }

    private byte[] attachment(String id) throws Exception {
        JSONObject m = find("messages", "id", id);
        JSONObject at = m == null ? null : m.optJSONObject("attachment");
        return at == null ? new byte[0] : Base64.getDecoder().decode(at.getString("base64"));
    }

    private boolean involves(JSONObject m, int type, String id) throws JSONException {
        return m.getInt("fromType") == type && m.getString("fromId").equals(id) || m.getInt("toType") == type && m.getString("toId").equals(id);
    }

    /** A dispatcher sees every message; a driver those to or from him or his current vehicle. */
    private boolean visibleMessage(JSONObject m) throws JSONException {
        if (!isDriver()) return true;
        if (involves(m, 1, String.valueOf(driverId()))) return true;
        for (JSONObject v : list("vehicles"))
            if (String.valueOf(driverId()).equals(str(v, "driverId")) && involves(m, 0, v.getString("id"))) return true;
        return false;
    }

    /** Received by the user's side: a driver all but his own and his vehicle's, a dispatcher all but what dispatching sent to others. */
    private boolean received(JSONObject m) throws JSONException {
        if (isDriver()) {
            JSONObject v = find("vehicles", "id", m.getInt("fromType") == 0 ? m.getString("fromId") : null);
            return !(m.getInt("fromType") == 1 && m.getString("fromId").equals(String.valueOf(driverId()))
                    || v != null && String.valueOf(driverId()).equals(str(v, "driverId")));
        }
        return m.getInt("fromType") != 2 || m.getInt("toType") == 2 && m.getString("toId").equals(user.optString("dispatcherId"));
    }

    private String name(int type, String id) throws JSONException {
        if (type == 2 && id.equals("0")) return "dispecing";
        JSONObject o = find(type == 0 ? "vehicles" : type == 1 ? "drivers" : "dispatchers", "id", id);
        return o == null ? "?" : o.getString(type == 0 ? "rn" : "name");
    }

    // ---------------------------------------------------------------- events, drives, transports

    private JSONObject eventType(JSONObject e) throws JSONException {
        JSONObject t = find("eventTypes", "id", str(e, "eventId"));
        return t == null ? new JSONObject() : t;
    }

    private JSONObject event(JSONObject e) throws JSONException {
        JSONObject o = new JSONObject(e.toString()), v = find("vehicles", "id", str(e, "vehicleId"));
        o.put("rn", v == null ? "" : v.getString("rn")).put("title", eventType(e).optString("name")).put("type", eventType(e).optInt("type"));
        for (String k : new String[]{"transportId", "transportNumber", "description", "place", "solved", "resolutionText"})
            if (o.isNull(k)) o.put(k, "");
        JSONObject t = find("transports", "id", str(e, "transportId"));
        if (t != null) o.put("transportNumber", t.getString("number"));
        return o;
    }

    private JSONArray resolutions(String type) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject all = store.getJSONObject("resolutions");
        for (String k : new String[]{"*", type}) {
            JSONArray a = all.optJSONArray(k);
            for (int i = 0; a != null && i < a.length(); i++) out.put(a.get(i));
        }
        return out;
    }

    private void resolve(JSONObject e, String resolutionId, String note) throws JSONException {
        String text = "";
        JSONArray rs = resolutions(str(e, "eventId"));
        for (int i = 0; i < rs.length(); i++)
            if (rs.getJSONObject(i).getString("id").equals(resolutionId)) text = rs.getJSONObject(i).getString("text");
        e.put("isResolved", true).put("resolvedTime", now()).put("solved", user.getString("name"))
                .put("resolutionId", resolutionId).put("resolutionText", text).put("note", note);
    }

    /** Graphs of the vehicle's drive starting at dateFrom: speed from the seed samples, fuel derived. */
    private JSONObject graph(JSONObject d) throws JSONException {
        long from = d.optLong("dateFrom"), to = d.optLong("dateTo");
        JSONObject g = new JSONObject().put("dateFrom", from).put("dateTo", to).put("graphs", new JSONArray());
        for (JSONObject dr : list("drives")) {
            if (!str(dr, "vehicleId").equals(str(d, "vehicleId")) || dr.getLong("from") < from || dr.getLong("to") > to) continue;
            JSONArray sp = dr.getJSONArray("speeds"), speed = new JSONArray(), fuel = new JSONArray();
            long a = dr.getLong("from"), len = dr.getLong("to") - a;
            double used = dr.optDouble("consumption", 0), end = dr.optDouble("phmState", 0);
            for (int i = 0; i < sp.length(); i++) {
                long x = a + len * i / Math.max(1, sp.length() - 1);
                speed.put(new JSONObject().put("x", x).put("y", sp.getDouble(i)));
                fuel.put(new JSONObject().put("x", x).put("y", Math.round((end + used * (1 - (double) i / Math.max(1, sp.length() - 1))) * 10) / 10.0));
            }
            g.getJSONArray("graphs")
                    .put(new JSONObject().put("name", "Rýchlosť").put("type", "line").put("unit", "km/h").put("data", new JSONArray()
                            .put(new JSONObject().put("color", "#1E88E5").put("label", "Rýchlosť").put("points", speed))))
                    .put(new JSONObject().put("name", "Palivo").put("type", "area").put("unit", "l").put("data", new JSONArray()
                            .put(new JSONObject().put("color", "#43A047").put("label", "Stav PHM").put("points", fuel))));
            break;
        }
        return g;
    }

    /** One shape serves the board, the dispatcher's detail and the driver's transport (extra keys are ignored). */
    private JSONObject transport(JSONObject t, boolean detail) throws JSONException {
        JSONObject o = strip(t, "dispatcherId", "destinations", "orders");
        int alarms = 0;
        for (JSONObject e : list("events")) if (!e.optBoolean("isResolved") && str(e, "transportId").equals(t.getString("id"))) alarms++;
        o.put("alarms", alarms).put("routedDistance", t.get("routeDistance"));
        if (!detail) return o;
        JSONObject disp = find("dispatchers", "id", t.opt("dispatcherId")), v = find("vehicles", "id", t.opt("vehicleId"));
        JSONObject dr = v == null ? null : find("drivers", "id", v.opt("driverId")), dr2 = v == null ? null : find("drivers", "id", v.opt("driver2Id"));
        o.put("dispatcher", disp == null ? null : disp.get("name"));
        if (dr != null) o.put("driver", dr.get("name")).put("driverNumber", dr.opt("phone"));
        if (dr2 != null) o.put("driver2", dr2.get("name")).put("driverNumber2", dr2.opt("phone"));
        // The app reads a destination's lat/lng as degrees scaled by 100000 (DestinationMV).
        JSONArray ds = new JSONArray(t.getJSONArray("destinations").toString());
        for (int i = 0; i < ds.length(); i++)
            ds.getJSONObject(i).put("lat", Math.round(ds.getJSONObject(i).getDouble("lat") * 1e5)).put("lng", Math.round(ds.getJSONObject(i).getDouble("lng") * 1e5));
        return o.put("destinations", ds).put("orders", t.getJSONArray("orders"));
    }

    /** Google encoded polyline of [[lat, lng], ...]. */
    static String polyline(JSONArray pts) throws JSONException {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (int i = 0; i < pts.length(); i++) {
            long lat = Math.round(pts.getJSONArray(i).getDouble(0) * 1e5), lng = Math.round(pts.getJSONArray(i).getDouble(1) * 1e5);
            encode(sb, lat - pLat);
            encode(sb, lng - pLng);
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    private static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
        sb.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- helpers

    private boolean isDriver() { return user.optInt("type") == 1; }

    private int driverId() { return user.optInt("driverId", 0); }

    /** The vehicles the user may see: a driver his accessible ones, a dispatcher all. */
    private List<JSONObject> vehicles() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : list("vehicles")) if (visible(v.getString("id"))) out.add(v);
        return out;
    }

    private boolean visible(String vehicleId) throws JSONException {
        return !isDriver() || ids(user.getJSONArray("vehicles")).contains(vehicleId);
    }

    private JSONArray lookup(String k) throws JSONException { return store.getJSONObject("lookups").getJSONArray(k); }

    private List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = store.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    /** The list under key by the time field: newest first, transports oldest first. */
    private List<JSONObject> sorted(String key, String field) throws JSONException {
        List<JSONObject> l = list(key);
        Comparator<JSONObject> c = Comparator.<JSONObject>comparingLong(o -> o.optLong(field)).thenComparingLong(o -> o.optLong("id"));
        l.sort(key.equals("transports") ? c : c.reversed());
        return l;
    }

    private static List<JSONObject> page(List<JSONObject> l, JSONObject d) {
        int start = Math.max(0, Math.min(d.optInt("start", 0), l.size()));
        return l.subList(start, Math.min(l.size(), start + Math.max(0, d.optInt("count", l.size()))));
    }

    private JSONObject find(String key, String field, Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) return null;
        for (JSONObject o : list(key)) if (str(o, field).equals(value.toString())) return o;
        return null;
    }

    private int nextId(String key) throws JSONException {
        int max = 0;
        for (JSONObject o : list(key)) max = Math.max(max, o.optInt("id"));
        return max + 1;
    }

    private static JSONObject ok(JSONObject r) throws JSONException { return r.put("result", "OK"); }

    /** Copy without the internal keys. */
    private static JSONObject strip(JSONObject o, String... keys) throws JSONException {
        JSONObject c = new JSONObject(o.toString());
        for (String k : keys) c.remove(k);
        return c;
    }

    /** A value as text, "" for missing or null; numbers like 12.0 lose the ".0". */
    private static String str(JSONObject o, String k) { return text(o.opt(k)); }

    private static String text(Object v) {
        if (v == null || v == JSONObject.NULL) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    private static List<String> ids(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (!a.isNull(i)) out.add(text(a.opt(i)));
        return out;
    }

    private static Object nul(Object v) { return v == null ? JSONObject.NULL : v; }

    private static long now() { return System.currentTimeMillis() / 1000; }

    /** Parses the app's hand-built JSON: duplicate keys keep the last, empty raw values become null. */
    static JSONObject parse(String s) {
        if (s == null) return new JSONObject();
        try { return new JSONObject(s); } catch (JSONException e) { /* repaired below */ }
        String f = s.replaceAll(":\\s*(?=[,}])", ":null").replaceAll("\\[\\s*,", "[").replaceAll(",\\s*(?=[,\\]])", "");
        try { return new JSONObject(f); } catch (JSONException e) { return new JSONObject(); }
    }

    /** Escapes non-ASCII so the reply reads the same in any default charset. */
    private static String ascii(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 128) sb.append(c); else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static String sha1(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Seed times below 1e9 in absolute value are offsets from now. */
    private static void shiftTimes(Object node, long now) throws JSONException {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) shiftTimes(((JSONArray) node).get(i), now);
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = o.get(k);
                if (v instanceof Number && java.util.Arrays.asList(TIME_KEYS).contains(k) && Math.abs(((Number) v).longValue()) < 1_000_000_000L)
                    o.put(k, now + ((Number) v).longValue());
                else shiftTimes(v, now);
            }
        }
    }

    /** A one-page PDF naming the requested guide. */
    static byte[] pdf(String name) {
        String text = "BT /F1 16 Tf 60 780 Td (Navod / User guide) Tj 0 -24 Td /F1 10 Tf (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
