// Stands in for the careers REST server the app talks to (Navigator.apiBaseUrl + the rest_* routes).
// A small working server on the JDK's com.sun.net.httpserver: accounts, the five profile groups and
// their records, job search and lists, saved/applied jobs, events, institutes, profile photo and CV
// file, all computed from the request and the state loaded from careers-data.json (class path).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareersServer {
    private static final String[] GROUPS = {"education", "experience"};
    private static final String[] RECORD_IDS = {"edu_id", "exp_id"};

    private HttpServer server;
    private JSONObject data;
    private final List<JSONObject> users = new ArrayList<JSONObject>();
    private final Map<String, Map<String, String>> names = new HashMap<String, Map<String, String>>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private int nextId = 1;

    /** Saves are answered under this apiName and unsaves under UNSAVE_API (ShowJobDetails reacts to them). */
    static String SAVE_API = "saveJob";
    static String UNSAVE_API = "usSaveJob";

    public void start(int port) throws IOException {
        try {
            data = loadData();
            for (int i = 0; i < data.getJSONArray("users").length(); i++) {
                users.add(data.getJSONArray("users").getJSONObject(i));
            }
            JSONObject lookups = data.getJSONObject("lookups");
            for (Iterator<String> it = lookups.keys(); it.hasNext(); ) {
                String list = it.next();
                Map<String, String> map = new LinkedHashMap<String, String>();
                JSONArray rows = lookups.getJSONArray(list);
                for (int i = 0; i < rows.length(); i++) {
                    map.put(rows.getJSONArray(i).getString(0), rows.getJSONArray(i).getString(1));
                }
                names.put(list, map);
            }
            nextId = 1 + maxId(data.toString());
        } catch (JSONException e) {
            throw new IOException("careers-data.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "application/json", ("{\"code\":99,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Removes an account, as the server side does when a user is deleted; its later calls get code 51. */
    public synchronized boolean deleteUser(String userId) {
        return users.remove(findUser(userId));
    }

    static JSONObject loadData() throws IOException, JSONException {
        InputStream in = CareersServer.class.getResourceAsStream("/careers-data.json");
        if (in == null) {
            throw new IOException("careers-data.json is not on the class path");
        }
        return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
    }

    private static int maxId(String json) {
        int max = 0;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(?:user_id|edu_id|exp_id|skill_auto_id|lang_auto_id)\": *\"(\\d+)\"").matcher(json);
        while (m.find()) {
            max = Math.max(max, Integer.parseInt(m.group(1)));
        }
        return max;
    }

    // ---- request handling ----

    private synchronized void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        List<String> seg = new ArrayList<String>();
        for (String s : ex.getRequestURI().getPath().substring("/api/".length()).split("/")) {
            if (!s.isEmpty()) {
                seg.add(s);
            }
        }
        Map<String, String> p = params(ex);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/api/";
        String route = seg.isEmpty() ? "" : seg.get(0);
        String sub = seg.size() > 1 ? seg.get(1) : "";

        if (route.equals("files") && seg.size() == 3) {
            serveFile(ex, sub, seg.get(2));
            return;
        }
        if (route.equals("jobs") && sub.equals("view") && seg.size() > 2) {
            JSONObject job = findJob(seg.get(2));
            String html = job == null ? "<html><body><p>Job not found</p></body></html>"
                    : "<html><head><title>" + job.getString("title") + "</title></head><body><h1>" + job.getString("title")
                    + "</h1><p>" + job.getString("company") + ", " + cityName(job.getString("cityId")) + " - apply by "
                    + job.getString("applyBy") + "</p>" + job.getString("description") + "</body></html>";
            send(ex, job == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (route.equals("privacy")) { // the about / privacy page (Navigator.openAbout)
            JSONObject page = data.getJSONObject("privacy");
            StringBuilder html = new StringBuilder("<html><head><title>" + page.getString("title") + "</title></head><body><h1>"
                    + page.getString("title") + "</h1>");
            for (int i = 0; i < page.getJSONArray("paragraphs").length(); i++) {
                html.append("<p>").append(page.getJSONArray("paragraphs").getString(i)).append("</p>");
            }
            send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }

        String apiName = apiName(method, route, sub, seg, p);
        JSONObject reply;
        String header = ex.getRequestHeaders().getFirst("user_id");
        boolean open = route.equals("login") || route.equals("register") || route.equals("forgotpassword");
        JSONObject user = header != null && !header.isEmpty() ? findUser(header) : findUser(p.get("user_id"));
        if (!open && header != null && !header.isEmpty() && user == null) {
            reply = reply(51, apiName, "Your account is no longer available. Please log in again.", null);
        } else if (apiName == null) {
            reply = reply(20, "", "Unknown request " + method + " " + ex.getRequestURI().getPath(), null);
        } else {
            reply = route(method, route, sub, seg, p, user, apiName, base);
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String apiName(String method, String route, String sub, List<String> seg, Map<String, String> p) {
        if (route.equals("heartbeat")) return "heartbeat";
        if (route.equals("login")) return "login";
        if (route.equals("register")) return "register";
        if (route.equals("forgotpassword")) return "forgotPassword";
        if (route.equals("institutes")) return "institutes";
        if (route.equals("events")) return seg.size() > 1 ? "eventDetail" : "eventsListing";
        if (route.equals("jobs")) {
            if (sub.isEmpty()) return "compJobs";
            if (sub.equals("search")) return "jobSearch";
            if (sub.equals("matched")) return "matchedJobs";
            if (sub.equals("saved")) return "savedJobs";
            if (sub.equals("applied")) return "appliedJobs";
            if (sub.equals("detail")) return "jobDetail";
            if (sub.equals("save")) return SAVE_API;
            if (sub.equals("unsave")) return UNSAVE_API;
            if (sub.equals("apply")) return "applyJob";
        }
        if (route.equals("profile")) {
            boolean del = method.equals("DELETE");
            boolean edit = seg.size() > 2;
            if (sub.equals("download")) return "download";
            if (sub.equals("photo")) return "addPhoto";
            if (sub.equals("profile")) return method.equals("GET") ? "profile" : "updateProfile";
            if (sub.equals("education")) return del ? "deleteEducation" : edit ? "updateEducation" : "addEducation";
            if (sub.equals("experience")) return del ? "deleteExperience" : edit ? "updateExperience" : "addExperience";
            if (sub.equals("skills")) return del ? "deleteSkill" : has(p, "skill_auto_id") ? "updateSkill" : "addSkill";
            if (sub.equals("languages")) return del ? "deletelanguage" : has(p, "lang_auto_id") ? "updatelanguage" : "addlanguage";
        }
        return null;
    }

    private JSONObject route(String method, String route, String sub, List<String> seg, Map<String, String> p,
                             JSONObject user, String api, String base) throws JSONException {
        if (route.equals("heartbeat")) {
            JSONObject d = user == null ? new JSONObject() : userBlocks(user, base);
            d.put("appSettings", data.getJSONObject("appSettings"));
            d.put("liSettings", data.getJSONObject("liSettings"));
            return reply(11, api, "OK", d);
        }
        if (route.equals("login")) {
            JSONObject u = findByEmail(p.get("email"));
            boolean linkedIn = has(p, "li_token");
            if (u == null && linkedIn) {
                return reply(21, api, "No account found for this email", null);
            }
            if (u == null || !(linkedIn || (has(p, "password") && u.getString("password").equals(p.get("password"))))) {
                return reply(21, api, "Invalid email or password", null);
            }
            return reply(11, api, "Welcome " + u.getJSONObject("profile").optString("firstname"), userBlocks(u, base));
        }
        if (route.equals("register")) {
            return register(p, api, base);
        }
        if (route.equals("forgotpassword")) {
            JSONObject u = findByEmail(p.get("email"));
            if (u == null) {
                return reply(21, api, "No account found for this email", null);
            }
            u.put("resetRequested", System.currentTimeMillis());
            return reply(11, api, "Password reset instructions have been sent to " + u.getString("email"), null);
        }
        if (route.equals("events")) {
            return events(seg, p, api);
        }
        if (route.equals("jobs") && (sub.isEmpty() || sub.equals("search") || sub.equals("detail"))) {
            return jobs(sub, seg, p, user, api, base);
        }
        if (route.equals("institutes")) {
            JSONArray list = new JSONArray();
            JSONArray rows = data.getJSONObject("lookups").getJSONArray("institutes");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONArray(i).getString(2).equals(p.get("country_id"))) {
                    list.put(new JSONObject().put("schoolID", rows.getJSONArray(i).getString(0)).put("schoolName", rows.getJSONArray(i).getString(1)));
                }
            }
            return reply(11, api, list.length() + " institutes", list);
        }
        if (user == null) {
            return reply(21, api, "Please log in first", null);
        }
        if (route.equals("jobs")) {
            return userJobs(sub, seg, p, user, api);
        }
        if (sub.equals("download")) {
            return reply(11, api, "Your CV download has started", base + "files/cv/" + user.getString("user_id") + ".pdf");
        }
        if (sub.equals("photo")) {
            String photo = p.get("photo");
            if (photo == null || photo.trim().isEmpty()) {
                return reply(20, api, "No picture received", null);
            }
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(photo);
            } catch (IllegalArgumentException e) {
                return reply(20, api, "The picture could not be read", null);
            }
            String name = user.getString("user_id") + "-" + (nextId++) + ".jpg";
            photos.put(name, bytes);
            user.put("photo", name);
            JSONObject r = reply(11, api, "Profile picture updated", new JSONObject().put("photo", photoUrl(user, base)));
            return r.put("photo", photoUrl(user, base));
        }
        if (sub.equals("profile")) {
            if (method.equals("GET")) {
                return reply(11, api, "OK", userInfo(user, base));
            }
            JSONArray defs = data.getJSONObject("fields").getJSONArray("profile");
            String missing = missing(defs, p);
            if (missing != null) {
                return reply(20, api, missing + " is required", null);
            }
            copyFields(defs, p, user.getJSONObject("profile"));
            return reply(11, api, "Personal information saved", null);
        }
        if (sub.equals("education") || sub.equals("experience")) {
            return record(sub.equals("education") ? 0 : 1, method, seg, p, user, api);
        }
        if (sub.equals("skills")) {
            return skill(method, p, user, api);
        }
        return language(method, p, user, api);
    }

    private JSONObject register(Map<String, String> p, String api, String base) throws JSONException {
        String email = p.get("email") == null ? "" : p.get("email").trim();
        boolean linkedIn = has(p, "li_token");
        if (!email.contains("@")) {
            return reply(20, api, "A valid email is required", null);
        }
        if (!linkedIn && !has(p, "password")) {
            return reply(20, api, "Password is required", null);
        }
        if (findByEmail(email) != null) {
            return reply(21, api, "An account with this email already exists", null);
        }
        JSONObject profile = new JSONObject();
        JSONArray defs = data.getJSONObject("fields").getJSONArray("profile");
        for (int i = 0; i < defs.length(); i++) {
            String name = defs.getJSONObject(i).getString("name");
            profile.put(name, p.containsKey(name) ? p.get(name) : "");
        }
        String full = p.containsKey("fullName") ? p.get("fullName") : p.containsKey("name") ? p.get("name") : "";
        if (profile.getString("firstname").isEmpty() && !full.trim().isEmpty()) {
            String[] parts = full.trim().split("\\s+", 2);
            profile.put("firstname", parts[0]).put("lastname", parts.length > 1 ? parts[1] : "");
        }
        JSONObject u = new JSONObject().put("user_id", String.valueOf(nextId++)).put("email", email)
                .put("password", p.containsKey("password") ? p.get("password") : "").put("photo", "").put("profile", profile)
                .put("education", new JSONArray()).put("experience", new JSONArray()).put("skills", new JSONArray())
                .put("languages", new JSONArray()).put("saved", new JSONArray()).put("applied", new JSONArray());
        users.add(u);
        return reply(11, api, "Your account has been created", userBlocks(u, base));
    }

    private JSONObject jobs(String sub, List<String> seg, Map<String, String> p, JSONObject user, String api, String base) throws JSONException {
        JSONArray all = data.getJSONArray("jobs");
        if (sub.equals("detail")) {
            JSONObject j = seg.size() > 2 ? findJob(seg.get(2)) : null;
            if (j == null) {
                return reply(21, api, "This job is no longer available", null);
            }
            int years = j.getInt("minExp");
            JSONObject d = new JSONObject().put("jid", j.getString("jid")).put("title", j.getString("title"))
                    .put("applyBy", j.getString("applyBy")).put("company_name", j.getString("company"))
                    .put("city", cityName(j.getString("cityId"))).put("TotalPositions", j.getString("positions"))
                    .put("depName", j.getString("department")).put("gender", j.getString("gender")).put("reqEdu", j.get("reqEdu"))
                    .put("careerLevel", name("careerLevels", j.getString("careerLevel")))
                    .put("req_experience", years == 0 ? "Fresh" : years + (years == 1 ? " Year" : " Years"))
                    .put("description", j.getString("description"))
                    .put("isSaved", user != null && contains(user.getJSONArray("saved"), j.getString("jid")) ? "Y" : "N")
                    .put("url", base + "jobs/view/" + j.getString("jid") + "/");
            return reply(11, api, "OK", d);
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        String[] words = sub.equals("search") && p.get("kw") != null ? p.get("kw").trim().toLowerCase().split("\\s+") : new String[0];
        Integer we = null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d+)").matcher(p.get("we") == null ? "" : p.get("we"));
        if (sub.equals("search") && m.find()) {
            we = Integer.valueOf(m.group(1));
        }
        for (int i = 0; i < all.length(); i++) {
            JSONObject j = all.getJSONObject(i);
            String text = (j.getString("title") + " " + j.getString("company") + " " + j.getString("description")).toLowerCase();
            boolean ok = true;
            for (String w : words) {
                ok &= text.contains(w);
            }
            if (sub.equals("search") && has(p, "cityId")) {
                ok &= j.getString("cityId").equals(p.get("cityId"));
            }
            if (we != null) {
                ok &= j.getInt("minExp") <= we;
            }
            if (ok) {
                found.add(j);
            }
        }
        String msg = found.isEmpty() ? "No jobs found" : found.size() + " jobs found";
        return reply(11, api, msg, page(found, p, false));
    }

    private JSONObject userJobs(String sub, List<String> seg, Map<String, String> p, JSONObject user, String api) throws JSONException {
        JSONArray saved = user.getJSONArray("saved");
        JSONArray applied = user.getJSONArray("applied");
        if (sub.equals("matched")) {
            return reply(11, api, "OK", page(matched(user), p, false));
        }
        if (sub.equals("saved") || sub.equals("applied")) {
            return reply(11, api, "OK", page(jobList(sub.equals("saved") ? saved : applied), p, false));
        }
        String jid = sub.equals("unsave") ? (seg.size() > 2 ? seg.get(2) : p.get("job_id")) : p.get("job_id");
        JSONObject job = findJob(jid);
        if (job == null) {
            return reply(21, api, "This job is no longer available", null);
        }
        if (sub.equals("save")) {
            if (contains(saved, jid)) {
                return reply(21, api, "This job is already saved", null);
            }
            saved.put(jid);
            return reply(11, api, "Job saved", new JSONObject());
        }
        if (sub.equals("unsave")) {
            if (!remove(saved, jid)) {
                return reply(21, api, "This job is not in your saved jobs", null);
            }
            return reply(11, api, "Job removed from saved jobs", new JSONObject());
        }
        if (contains(applied, jid)) {
            return reply(21, api, "You have already applied for this job", null);
        }
        applied.put(jid);
        return reply(11, api, "Your application for " + job.getString("title") + " has been sent", null);
    }

    private JSONObject events(List<String> seg, Map<String, String> p, String api) throws JSONException {
        JSONArray all = data.getJSONArray("events");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            String city = e.getString("cityId");
            JSONObject item = new JSONObject().put("event_id", e.getString("event_id")).put("type", e.get("type"))
                    .put("title", e.getString("title")).put("venue_city", cityName(city))
                    .put("venue_country", name("countries", cityCountry(city))).put("start_date_time", e.getString("start_date_time"));
            if (seg.size() > 1 && e.getString("event_id").equals(seg.get(1))) {
                List<JSONObject> jobs = new ArrayList<JSONObject>();
                for (int j = 0; j < data.getJSONArray("jobs").length(); j++) {
                    if (e.getString("event_id").equals(data.getJSONArray("jobs").getJSONObject(j).optString("event"))) {
                        jobs.add(data.getJSONArray("jobs").getJSONObject(j));
                    }
                }
                item.put("description", e.getString("description"));
                return reply(11, api, "OK", new JSONObject().put("eventDetail", item).put("compJobs", page(jobs, p, true)));
            }
            // The listing is paged like the job lists: rows (10 by default) from start.
            if (i >= toInt(p.get("start"), 0) && i < toInt(p.get("start"), 0) + toInt(p.get("rows"), 10)) list.put(item);
        }
        if (seg.size() > 1) {
            return reply(21, api, "This event is no longer available", null);
        }
        return reply(11, api, "OK", new JSONObject().put("totEvents", all.length()).put("events", list));
    }

    // ---- profile records ----

    private JSONObject record(int g, String method, List<String> seg, Map<String, String> p, JSONObject user, String api) throws JSONException {
        String group = GROUPS[g];
        String idKey = RECORD_IDS[g];
        JSONArray records = user.getJSONArray(group);
        String id = seg.size() > 2 ? seg.get(2) : p.containsKey(idKey) ? p.get(idKey) : p.get("expID");
        JSONArray defs = data.getJSONObject("fields").getJSONArray(group);
        String label = g == 0 ? "Education" : "Experience";
        if (method.equals("DELETE") || seg.size() > 2) {
            int index = indexOf(records, idKey, id);
            if (index < 0) {
                return reply(21, api, label + " record not found", null);
            }
            if (method.equals("DELETE")) {
                records.remove(index);
                return reply(11, api, label + " deleted", null);
            }
            String missing = missing(defs, p);
            if (missing != null) {
                return reply(20, api, missing + " is required", null);
            }
            copyFields(defs, p, records.getJSONObject(index));
            return reply(11, api, label + " updated", new JSONArray().put(renderRecord(defs, idKey, records.getJSONObject(index))));
        }
        String missing = missing(defs, p);
        if (missing != null) {
            return reply(20, api, missing + " is required", null);
        }
        JSONObject rec = new JSONObject().put(idKey, String.valueOf(nextId++));
        copyFields(defs, p, rec);
        records.put(rec);
        JSONArray out = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            out.put(renderRecord(defs, idKey, records.getJSONObject(i)));
        }
        return reply(11, api, label + " added", out);
    }

    private JSONObject skill(String method, Map<String, String> p, JSONObject user, String api) throws JSONException {
        JSONArray skills = user.getJSONArray("skills");
        int index = indexOf(skills, "skill_auto_id", p.get("skill_auto_id"));
        if ((method.equals("DELETE") || has(p, "skill_auto_id")) && index < 0) {
            return reply(21, api, "Skill not found", null);
        }
        if (method.equals("DELETE")) {
            skills.remove(index);
            return reply(11, api, "Skill deleted", null);
        }
        String skillId = p.get("skill_id") == null ? "" : p.get("skill_id").trim();
        String type = p.get("skill_type") == null ? "" : p.get("skill_type");
        if (skillId.isEmpty() || (!type.equals("rz") && !names.get("skills").containsKey(skillId))) {
            return reply(20, api, "Please choose a skill from the list", null);
        }
        int same = indexOf(skills, "skill_id", skillId);
        if (same >= 0 && same != index) {
            return reply(21, api, "This skill is already in your profile", null);
        }
        JSONObject s = index >= 0 ? skills.getJSONObject(index) : new JSONObject().put("skill_auto_id", String.valueOf(nextId++));
        s.put("skill_id", skillId).put("skill_type", type).put("rate", p.get("skill_rate") == null ? "1" : p.get("skill_rate"));
        if (index < 0) {
            skills.put(s);
        }
        return reply(11, api, index < 0 ? "Skill added" : "Skill updated", new JSONArray().put(renderSkill(s)));
    }

    private JSONObject language(String method, Map<String, String> p, JSONObject user, String api) throws JSONException {
        JSONArray langs = user.getJSONArray("languages");
        int index = indexOf(langs, "lang_auto_id", p.get("lang_auto_id"));
        if ((method.equals("DELETE") || has(p, "lang_auto_id")) && index < 0) {
            return reply(21, api, "Language not found", null);
        }
        if (method.equals("DELETE")) {
            langs.remove(index);
            return reply(11, api, "Language deleted", null);
        }
        String langId = p.get("lang_id");
        String level = p.get("lang_level");
        if (!names.get("languages").containsKey(langId) || level == null || !level.matches("[1-4]")) {
            return reply(20, api, "Please choose a language and its level", null);
        }
        int same = indexOf(langs, "lang_id", langId);
        if (same >= 0 && same != index) {
            return reply(21, api, "This language is already in your profile", null);
        }
        JSONObject l = index >= 0 ? langs.getJSONObject(index) : new JSONObject().put("lang_auto_id", String.valueOf(nextId++));
        l.put("lang_id", langId).put("lang_level", level);
        if (index < 0) {
            langs.put(l);
        }
        return reply(11, api, index < 0 ? "Language added" : "Language updated", new JSONArray().put(renderLanguage(l)));
    }

    private String missing(JSONArray defs, Map<String, String> p) throws JSONException {
        for (int i = 0; i < defs.length(); i++) {
            JSONObject d = defs.getJSONObject(i);
            String v = p.get(d.getString("name"));
            if (d.getString("is_optional").equals("N") && (v == null || v.trim().isEmpty() || v.equals("-100"))) {
                return d.getString("caption");
            }
        }
        return null;
    }

    private void copyFields(JSONArray defs, Map<String, String> p, JSONObject target) throws JSONException {
        for (int i = 0; i < defs.length(); i++) {
            String name = defs.getJSONObject(i).getString("name");
            if (p.containsKey(name)) {
                target.put(name, p.get(name).equals("-100") ? "" : p.get(name));
            }
        }
    }

    // ---- replies built from the state ----

    private JSONObject userBlocks(JSONObject u, String base) throws JSONException {
        JSONArray applied = u.getJSONArray("applied");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < applied.length(); i++) {
            ids.append(i > 0 ? "," : "").append(applied.getString(i));
        }
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = 0; i < data.getJSONArray("jobs").length(); i++) {
            all.add(data.getJSONArray("jobs").getJSONObject(i));
        }
        Map<String, String> firstPage = new HashMap<String, String>();
        return new JSONObject().put("user_id", u.getString("user_id"))
                .put("activeJobs", page(all, firstPage, false).put("all_app_jobs", ids.length() == 0 ? JSONObject.NULL : ids.toString()))
                .put("savedJobs", page(jobList(u.getJSONArray("saved")), firstPage, false))
                .put("matchedJobs", page(matched(u), firstPage, false))
                .put("userInfo", userInfo(u, base));
    }

    private JSONObject userInfo(JSONObject u, String base) throws JSONException {
        JSONObject pr = u.getJSONObject("profile");
        JSONObject fields = data.getJSONObject("fields");
        JSONArray exp = u.getJSONArray("experience");
        JSONObject current = null;
        for (int i = 0; i < exp.length(); i++) {
            JSONObject e = exp.getJSONObject(i);
            if (current == null || e.optString("jobEnd").equalsIgnoreCase("present")
                    || (!current.optString("jobEnd").equalsIgnoreCase("present") && e.optString("jobEnd").compareTo(current.optString("jobEnd")) > 0)) {
                current = e;
            }
        }
        JSONObject basic = new JSONObject().put("user_id", u.getString("user_id")).put("email_address", u.getString("email"))
                .put("fullName", (pr.optString("firstname") + " " + pr.optString("lastname")).trim())
                .put("firstname", pr.optString("firstname")).put("lastname", pr.optString("lastname"))
                .put("mobile", pr.optString("mobile")).put("city", cityName(pr.optString("city")))
                .put("country", name("countries", pr.optString("country")))
                .put("jobTitle", current == null ? "" : current.optString("jobTitle"))
                .put("jobCompany", current == null ? "" : current.optString("company")).put("photo", photoUrl(u, base));
        JSONObject info = new JSONObject().put("basic", basic).put("profile", renderFields(fields.getJSONArray("profile"), pr));
        int filled = 0;
        for (int g = 0; g < GROUPS.length; g++) {
            JSONArray records = u.getJSONArray(GROUPS[g]);
            JSONArray defs = fields.getJSONArray(GROUPS[g]);
            String total = g == 0 ? "totalEducation" : "totalExperience";
            info.put(total, String.valueOf(records.length()));
            if (records.length() == 0) {
                info.put(GROUPS[g], new JSONObject().put("fields", renderFields(defs, null)));
            } else {
                JSONArray out = new JSONArray();
                for (int i = 0; i < records.length(); i++) {
                    out.put(renderRecord(defs, RECORD_IDS[g], records.getJSONObject(i)));
                }
                info.put(GROUPS[g], out);
                filled++;
            }
        }
        JSONArray skills = new JSONArray();
        for (int i = 0; i < u.getJSONArray("skills").length(); i++) {
            skills.put(renderSkill(u.getJSONArray("skills").getJSONObject(i)));
        }
        JSONArray langs = new JSONArray();
        for (int i = 0; i < u.getJSONArray("languages").length(); i++) {
            langs.put(renderLanguage(u.getJSONArray("languages").getJSONObject(i)));
        }
        filled += (skills.length() > 0 ? 1 : 0) + (langs.length() > 0 ? 1 : 0);
        JSONArray defs = fields.getJSONArray("profile");
        int required = 0;
        int given = 0;
        for (int i = 0; i < defs.length(); i++) {
            if (defs.getJSONObject(i).getString("is_optional").equals("N")) {
                required++;
                given += pr.optString(defs.getJSONObject(i).getString("name")).isEmpty() ? 0 : 1;
            }
        }
        double score = 40.0 * given / Math.max(1, required) + 15 * filled;
        return info.put("skills", skills).put("languages", langs).put("score", score);
    }

    private JSONObject renderRecord(JSONArray defs, String idKey, JSONObject rec) throws JSONException {
        return new JSONObject().put(idKey, rec.getString(idKey)).put("fields", renderFields(defs, rec));
    }

    /** Field definitions with the record's values; dropdown values as {value: label, id}. */
    private JSONArray renderFields(JSONArray defs, JSONObject rec) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < defs.length(); i++) {
            JSONObject d = defs.getJSONObject(i);
            String name = d.getString("name");
            String value = rec == null ? "" : rec.optString(name, "");
            JSONObject f = new JSONObject().put("name", name).put("caption", d.getString("caption"))
                    .put("hint", (d.getString("view_type").equals("dropdown") ? "Select " : "Enter ") + d.getString("caption"))
                    .put("input_type", d.optString("input_type", "text")).put("view_type", d.getString("view_type"))
                    .put("is_optional", d.getString("is_optional")).put("metadata", JSONObject.NULL);
            String list = d.has("list") ? d.getString("list") : d.optString("metadata", null);
            if (d.has("metadata")) {
                JSONArray meta = new JSONArray();
                for (Map.Entry<String, String> e : names.get(list).entrySet()) {
                    meta.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue()));
                }
                f.put("metadata", meta);
            }
            if (list == null || value.isEmpty() || d.optBoolean("plain")) {
                f.put("userInfo", value);
            } else {
                String label = names.get(list).get(value);
                // a typed value (an "Other" institution) is its own id, which no list holds
                f.put("userInfo", new JSONObject().put("value", label != null ? label : value).put("id", value));
            }
            if (name.equals("country") && !value.isEmpty()) {
                f.put("country", new JSONObject().put("id", value));
            } else if (name.equals("city") && rec != null && !rec.optString("country").isEmpty()) {
                f.put("city", new JSONObject().put("id", rec.optString("country")));
            }
            out.put(f);
        }
        return out;
    }

    private JSONObject renderSkill(JSONObject s) throws JSONException {
        String id = s.getString("skill_id");
        String name = s.getString("skill_type").equals("rz") ? id : name("skills", id);
        return new JSONObject().put("skill_id", id).put("skill_auto_id", s.getString("skill_auto_id")).put("skill_name", name)
                .put("skill_status", "A").put("rate", s.getString("rate")).put("skill_type", s.getString("skill_type"));
    }

    private JSONObject renderLanguage(JSONObject l) throws JSONException {
        return new JSONObject().put("lang_id", l.getString("lang_id")).put("lang_auto_id", l.getString("lang_auto_id"))
                .put("lang_name", name("languages", l.getString("lang_id"))).put("lang_level", l.getString("lang_level"));
    }

    /** One page (start, rows) of jobs as {totJobs, jobs[{jid, title, applyBy, company, city}]}. */
    private JSONObject page(List<JSONObject> jobs, Map<String, String> p, boolean created) throws JSONException {
        int start = toInt(p.get("start"), 0);
        int rows = toInt(p.get("rows"), 10);
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, start); i < jobs.size() && i < start + rows; i++) {
            JSONObject j = jobs.get(i);
            JSONObject item = new JSONObject().put("jid", j.getString("jid")).put("title", j.getString("title"))
                    .put("applyBy", j.getString("applyBy")).put("company", j.getString("company")).put("city", cityName(j.getString("cityId")));
            out.put(created ? item.put("created", j.getString("created")) : item);
        }
        return new JSONObject().put("totJobs", jobs.size()).put("jobs", out);
    }

    /** Jobs needing one of the user's skills or in the user's industry. */
    private List<JSONObject> matched(JSONObject u) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray skills = u.getJSONArray("skills");
        String industry = u.getJSONObject("profile").optString("industry");
        JSONArray all = data.getJSONArray("jobs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject j = all.getJSONObject(i);
            boolean match = !industry.isEmpty() && industry.equals(j.getString("industry"));
            for (int s = 0; s < skills.length() && !match; s++) {
                match = contains(j.getJSONArray("skills"), skills.getJSONObject(s).getString("skill_id"));
            }
            if (match) {
                out.add(j);
            }
        }
        return out;
    }

    private List<JSONObject> jobList(JSONArray ids) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject j = findJob(ids.getString(i));
            if (j != null) {
                out.add(j);
            }
        }
        return out;
    }

    // ---- files: photos and CVs ----

    private void serveFile(HttpExchange ex, String kind, String file) throws Exception {
        if (kind.equals("photo") && photos.containsKey(file)) {
            send(ex, 200, "image/jpeg", photos.get(file));
            return;
        }
        JSONObject u = kind.equals("cv") && file.endsWith(".pdf") ? findUser(file.substring(0, file.length() - 4)) : null;
        if (u == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/pdf", cv(u));
    }

    /** The user's CV as a one-page PDF built from the stored profile. */
    private byte[] cv(JSONObject u) throws JSONException {
        JSONObject pr = u.getJSONObject("profile");
        List<String> lines = new ArrayList<String>();
        lines.add((pr.optString("firstname") + " " + pr.optString("lastname")).trim());
        lines.add(u.getString("email") + "   " + pr.optString("mobile"));
        lines.add(cityName(pr.optString("city")) + ", " + name("countries", pr.optString("country")));
        lines.add("");
        lines.add("Experience");
        JSONArray exp = u.getJSONArray("experience");
        for (int i = 0; i < exp.length(); i++) {
            JSONObject e = exp.getJSONObject(i);
            lines.add("  " + e.optString("jobTitle") + " at " + e.optString("company") + " (" + e.optString("jobStart") + " - " + e.optString("jobEnd") + ")");
        }
        lines.add("Education");
        JSONArray edu = u.getJSONArray("education");
        for (int i = 0; i < edu.length(); i++) {
            JSONObject e = edu.getJSONObject(i);
            String school = names.get("institutes").get(e.optString("eduUniversity"));
            lines.add("  " + e.optString("eduTitle") + ", " + (school != null ? school : e.optString("eduUniversity")) + ", " + e.optString("eduYear"));
        }
        StringBuilder list = new StringBuilder("Skills:");
        for (int i = 0; i < u.getJSONArray("skills").length(); i++) {
            list.append(i > 0 ? ", " : " ").append(renderSkill(u.getJSONArray("skills").getJSONObject(i)).getString("skill_name"));
        }
        lines.add(list.toString());
        list = new StringBuilder("Languages:");
        for (int i = 0; i < u.getJSONArray("languages").length(); i++) {
            list.append(i > 0 ? ", " : " ").append(name("languages", u.getJSONArray("languages").getJSONObject(i).getString("lang_id")));
        }
        lines.add(list.toString());
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^\\x20-\\x7e]", "?")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- small helpers ----

    private static JSONObject reply(int code, String apiName, String msg, Object data) throws JSONException {
        JSONObject r = new JSONObject().put("code", code).put("apiName", apiName).put("msg", msg);
        return data == null ? r : r.put("data", data);
    }

    private String photoUrl(JSONObject u, String base) {
        String photo = u.optString("photo", "");
        return photo.isEmpty() ? "" : base + "files/photo/" + photo;
    }

    private JSONObject findUser(String id) {
        for (JSONObject u : users) {
            if (u.optString("user_id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject findByEmail(String email) {
        for (JSONObject u : users) {
            if (email != null && u.optString("email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private JSONObject findJob(String jid) throws JSONException {
        JSONArray jobs = data.getJSONArray("jobs");
        int index = indexOf(jobs, "jid", jid);
        return index < 0 ? null : jobs.getJSONObject(index);
    }

    private String name(String list, String id) {
        String n = names.get(list).get(id);
        return n == null ? "" : n;
    }

    private String cityName(String id) {
        String n = names.get("cities").get(id);
        return n == null ? id : n;
    }

    private String cityCountry(String cityId) throws JSONException {
        JSONArray rows = data.getJSONObject("lookups").getJSONArray("cities");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONArray(i).getString(0).equals(cityId)) {
                return rows.getJSONArray(i).getString(2);
            }
        }
        return "";
    }

    private static int indexOf(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean remove(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    private static boolean has(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).trim().isEmpty();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Query pairs, then the body: a JSON object or form pairs (body values win). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        addPairs(p, ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    p.put(key, json.isNull(key) ? "" : json.get(key).toString());
                }
            } catch (JSONException e) {
                // not JSON after all: no body values
            }
        } else {
            addPairs(p, body);
        }
        return p;
    }

    private static void addPairs(Map<String, String> p, String raw) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
