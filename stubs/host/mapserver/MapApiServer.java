// Stand-in for the map API server (MyApi): a small HTTP server on 127.0.0.1 serving the data set in stubs/data
// (map.json and the images in img/), one route per API name, with the viewport, filter, keyword, subway and
// follow (per uuid) rules computed from the request.
package mapserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class MapApiServer {
    private final HttpServer server;
    private final File dataDir;
    private final JSONObject data;
    private final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    /** The routes asked for, in order, with their parameters (for anyone checking what the app sent). */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public MapApiServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.data = JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, "map.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json;charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("img/")) {
                File file = new File(new File(dataDir, "img"), path.substring(4));
                if (!file.isFile() || path.contains("..")) {
                    throw new NotFound();
                }
                body = Files.readAllBytes(file.toPath());
                type = "image/png";
                requests.add(path);
            } else {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                if ("POST".equals(exchange.getRequestMethod())) {
                    params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                }
                requests.add(path + " " + params);
                body = JSON.toJSONString(route(path, params)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NotFound e) {
            status = 404;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } catch (NumberFormatException e) {
            body = JSON.toJSONString(error("1001", "参数错误: " + e.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String api, Map<String, String> p) {
        switch (api) {
            case "getFloor": return ok(list(properties(p), "list", p));
            case "getXQData": return ok(list(communities(p), "list", p));
            case "getAdviserData": return ok(advisers(p));
            case "getCQSQBKData": return ok(areas(p));
            case "getScreenListData": return ok(screen());
            case "getSubwaySelectData": return ok(subwayLines());
            case "getSubwayLineData": return ok(stationCounts(p));
            case "getHotsearch": return ok(hot());
            case "getSearchData2": return search(p);
            case "orderDo": return follow(p, true);
            case "orderUndo": return follow(p, false);
            default: throw new NotFound();
        }
    }

    // ---- envelope

    private static JSONObject ok(Object payload) {
        JSONObject o = new JSONObject();
        o.put("code", "0");
        o.put("message", "成功");
        o.put("data", payload);
        return o;
    }

    private static JSONObject error(String bizCode, String message) {
        JSONObject o = new JSONObject();
        o.put("code", "3");
        o.put("errorBizCode", bizCode);
        o.put("message", message);
        return o;
    }

    private static JSONObject list(List<JSONObject> items, String key, Map<String, String> p) {
        JSONObject o = new JSONObject();
        int max = p.containsKey("rp") ? Integer.parseInt(p.get("rp")) : Integer.MAX_VALUE;
        o.put(key, items.size() > max ? items.subList(0, max) : items);
        o.put("count", items.size());
        return o;
    }

    // ---- data and the rules

    private List<JSONObject> all(String name) {
        List<JSONObject> items = new ArrayList<>();
        for (Object o : data.getJSONArray(name)) {
            items.add((JSONObject) o);
        }
        return items;
    }

    private JSONObject byKey(String name, String key, Object value) {
        for (JSONObject o : all(name)) {
            if (String.valueOf(value).equals(o.getString(key))) return o;
        }
        return null;
    }

    /** A filter parameter is a range "min-max" or a single value; keys an item does not have are left out. */
    private static boolean matches(JSONObject item, Map<String, String> p, String key, String field) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) return true;
        double value = item.getDoubleValue(field);
        int dash = v.indexOf('-', 1);
        if (dash > 0) {
            return value >= Double.parseDouble(v.substring(0, dash)) && value <= Double.parseDouble(v.substring(dash + 1));
        }
        return value == Double.parseDouble(v);
    }

    private static boolean propertyMatches(JSONObject o, Map<String, String> p) {
        return matches(o, p, "price", "presel180") && matches(o, p, "state", "propertystateid");
    }

    private static boolean communityMatches(JSONObject o, Map<String, String> p) {
        return matches(o, p, "price", "price") && matches(o, p, "rent", "rent");
    }

    private static boolean inView(JSONObject o, Map<String, String> p) {
        if (!p.containsKey("neLat")) return true;
        double x = o.getDoubleValue("prjx"), y = o.getDoubleValue("prjy");
        return y <= Double.parseDouble(p.get("neLat")) && y >= Double.parseDouble(p.get("swLat"))
                && x <= Double.parseDouble(p.get("neLng")) && x >= Double.parseDouble(p.get("swLng"));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** With a station (subid) or a line (psubid), only what lies within distance km of it, or of one of its stations. */
    private Predicate<JSONObject> nearSubway(Map<String, String> p) {
        String subid = p.get("subid"), psubid = p.get("psubid");
        if (psubid == null && subid == null) return o -> true;
        List<JSONObject> stations = new ArrayList<>();
        for (JSONObject line : all("subway")) {
            for (Object s : line.getJSONArray("stations")) {
                JSONObject station = (JSONObject) s;
                boolean wholeLine = subid == null || subid.isEmpty() || "0".equals(subid);
                if (wholeLine ? station.getString("psubid").equals(psubid) : station.getString("subid").equals(subid)) {
                    stations.add(station);
                }
            }
        }
        double distance = p.containsKey("distance") ? Double.parseDouble(p.get("distance")) : 1;
        return o -> {
            for (JSONObject s : stations) {
                if (km(o.getDoubleValue("prjy"), o.getDoubleValue("prjx"), s.getDoubleValue("prjy"), s.getDoubleValue("prjx")) <= distance) return true;
            }
            return false;
        };
    }

    private List<JSONObject> properties(Map<String, String> p) {
        Set<String> followed = follows.getOrDefault(String.valueOf(p.get("uuid")), new HashSet<>());
        Predicate<JSONObject> near = nearSubway(p);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all("properties")) {
            if (propertyMatches(o, p) && inView(o, p) && near.test(o)) {
                JSONObject item = new JSONObject(new HashMap<>(o));
                item.remove("bk");
                item.put("isorder", followed.contains(o.getString("propertyid")) ? 1 : 0);
                out.add(item);
            }
        }
        return out;
    }

    private List<JSONObject> matchingAdvisers(Map<String, String> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : all("advisers")) {
            JSONObject community = byKey("communities", "communityid", a.get("communityid"));
            if (community != null && communityMatches(community, p)) out.add(a);
        }
        return out;
    }

    private int adviserCount(JSONObject community, List<JSONObject> advisers) {
        int n = 0;
        for (JSONObject a : advisers) {
            if (a.getIntValue("communityid") == community.getIntValue("communityid")) n++;
        }
        return n;
    }

    private List<JSONObject> communities(Map<String, String> p) {
        List<JSONObject> advisers = matchingAdvisers(p);
        Predicate<JSONObject> near = nearSubway(p);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all("communities")) {
            if (communityMatches(o, p) && inView(o, p) && near.test(o)) {
                JSONObject item = new JSONObject(new HashMap<>(o));
                item.remove("sq");
                item.put("gwcount", adviserCount(o, advisers));
                out.add(item);
            }
        }
        return out;
    }

    private JSONObject advisers(Map<String, String> p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : matchingAdvisers(p)) {
            if (inView(a, p)) list.add(a);
        }
        double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
        double distance = p.containsKey("distance") ? Double.parseDouble(p.get("distance")) : 1;
        JSONObject nearest = null;
        double best = distance;
        for (JSONObject c : all("communities")) {
            double d = km(lat, lng, c.getDoubleValue("prjy"), c.getDoubleValue("prjx"));
            if (d <= best) {
                best = d;
                nearest = c;
            }
        }
        JSONObject community = new JSONObject();
        community.put("communityname", nearest == null ? "" : nearest.getString("communityname"));
        community.put("communityaddr", nearest == null ? "" : nearest.getString("communityaddr"));
        JSONObject o = new JSONObject();
        o.put("list", list);
        o.put("community", community);
        return o;
    }

    /** Regions, business circles (sq) and blocks (bk) with the counts of what matches the filters, and the centre of it. */
    private JSONObject areas(Map<String, String> p) {
        List<JSONObject> advisers = matchingAdvisers(p);
        List<JSONObject> props = new ArrayList<>(), comms = new ArrayList<>();
        for (JSONObject o : all("properties")) if (propertyMatches(o, p)) props.add(o);
        for (JSONObject o : all("communities")) if (communityMatches(o, p)) comms.add(o);
        JSONArray cqlist = new JSONArray(), sqlist = new JSONArray(), bklist = new JSONArray();
        for (JSONObject region : all("regions")) {
            Predicate<JSONObject> inRegion = o -> {
                JSONObject area = byKey("areas", "id", o.containsKey("bk") ? o.get("bk") : o.get("sq"));
                return area != null && area.getIntValue("cqid") == region.getIntValue("cqid");
            };
            JSONObject cq = counted(region, region.getDoubleValue("gisx"), region.getDoubleValue("gisy"), props, comms, advisers, inRegion);
            if (cq != null) cqlist.add(cq);
        }
        for (JSONObject area : all("areas")) {
            boolean sq = "sq".equals(area.getString("kind"));
            JSONObject item = new JSONObject();
            item.put(sq ? "sqid" : "bkid", area.getString("id").substring(2));
            item.put(sq ? "sqmc" : "bkmc", area.getString("name"));
            item.put("cqid", area.getIntValue("cqid"));
            JSONObject counted = counted(item, area.getDoubleValue("x"), area.getDoubleValue("y"), sq ? new ArrayList<>() : props,
                    sq ? comms : new ArrayList<>(), sq ? advisers : new ArrayList<>(), o -> area.getString("id").equals(o.getString(sq ? "sq" : "bk")));
            if (counted != null) (sq ? sqlist : bklist).add(counted);
        }
        JSONObject o = new JSONObject();
        o.put("cqlist", cqlist);
        o.put("sqlist", sqlist);
        o.put("bklist", bklist);
        return o;
    }

    private JSONObject counted(JSONObject base, double x, double y, List<JSONObject> props, List<JSONObject> comms,
                               List<JSONObject> advisers, Predicate<JSONObject> inside) {
        JSONObject o = new JSONObject(new HashMap<>(base));
        o.put("gisx", x);
        o.put("gisy", y);
        int propertynum = 0, sellnum = 0, rentnum = 0, gwnum = 0, communitynum = 0;
        double lpx = 0, lpy = 0, cx = 0, cy = 0;
        for (JSONObject prop : props) {
            if (inside.test(prop)) {
                propertynum++;
                lpx += prop.getDoubleValue("prjx");
                lpy += prop.getDoubleValue("prjy");
            }
        }
        for (JSONObject c : comms) {
            if (inside.test(c)) {
                communitynum++;
                sellnum += c.getIntValue("cscount");
                rentnum += c.getIntValue("czcount");
                gwnum += adviserCount(c, advisers);
                cx += c.getDoubleValue("prjx");
                cy += c.getDoubleValue("prjy");
            }
        }
        if (propertynum == 0 && communitynum == 0) return null;
        o.put("propertynum", propertynum);
        o.put("communitynum", communitynum);
        o.put("sellnum", sellnum);
        o.put("rentnum", rentnum);
        o.put("gwnum", gwnum);
        o.put("lpgisx", propertynum > 0 ? lpx / propertynum : x);
        o.put("lpgisy", propertynum > 0 ? lpy / propertynum : y);
        for (String k : new String[]{"esf", "rent"}) {
            o.put(k + "gisx", communitynum > 0 ? cx / communitynum : x);
            o.put(k + "gisy", communitynum > 0 ? cy / communitynum : y);
        }
        return o;
    }

    private JSONObject screen() {
        JSONObject screen = data.getJSONObject("screen"), o = new JSONObject();
        for (String list : screen.keySet()) {
            JSONArray groups = new JSONArray();
            for (Object g : screen.getJSONArray(list)) {
                JSONObject group = (JSONObject) g, out = new JSONObject();
                out.put("name", group.getString("name"));
                out.put("key", group.getString("key"));
                JSONArray options = new JSONArray();
                for (Object opt : group.getJSONArray("options")) {
                    JSONObject option = new JSONObject();
                    option.put("name", ((JSONArray) opt).getString(0));
                    option.put("value", ((JSONArray) opt).getString(1));
                    options.add(option);
                }
                out.put("parammap", options);
                groups.add(out);
            }
            o.put(list, groups);
        }
        return o;
    }

    private JSONObject subwayLines() {
        JSONArray lines = new JSONArray();
        for (JSONObject line : all("subway")) {
            JSONArray stations = line.getJSONArray("stations");
            double x = 0, y = 0;
            for (Object s : stations) {
                x += ((JSONObject) s).getDoubleValue("prjx");
                y += ((JSONObject) s).getDoubleValue("prjy");
            }
            JSONObject o = new JSONObject();
            o.put("subwayname", line.getString("subwayname"));
            o.put("psubid", line.getString("psubid"));
            o.put("prjx", x / stations.size());
            o.put("prjy", y / stations.size());
            o.put("list", stations);
            lines.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("subwaymap", lines);
        return o;
    }

    /** Each station of the line with what matches the filters within distance km of it. */
    private JSONObject stationCounts(Map<String, String> p) {
        double distance = p.containsKey("distance") ? Double.parseDouble(p.get("distance")) : 1;
        List<JSONObject> advisers = matchingAdvisers(p);
        JSONArray list = new JSONArray();
        for (JSONObject line : all("subway")) {
            if (!line.getString("psubid").equals(p.get("psubid"))) continue;
            for (Object s : line.getJSONArray("stations")) {
                JSONObject station = new JSONObject(new HashMap<>((JSONObject) s));
                double sy = station.getDoubleValue("prjy"), sx = station.getDoubleValue("prjx");
                int propertycount = 0, fycount = 0, rentcount = 0, gwcount = 0;
                for (JSONObject o : all("properties")) {
                    if (propertyMatches(o, p) && km(sy, sx, o.getDoubleValue("prjy"), o.getDoubleValue("prjx")) <= distance) propertycount++;
                }
                for (JSONObject c : all("communities")) {
                    if (communityMatches(c, p) && km(sy, sx, c.getDoubleValue("prjy"), c.getDoubleValue("prjx")) <= distance) {
                        fycount += c.getIntValue("cscount");
                        rentcount += c.getIntValue("czcount");
                    }
                }
                for (JSONObject a : advisers) {
                    if (km(sy, sx, a.getDoubleValue("prjy"), a.getDoubleValue("prjx")) <= distance) gwcount++;
                }
                station.put("propertycount", propertycount);
                station.put("fycount", fycount);
                station.put("rentcount", rentcount);
                station.put("gwcount", gwcount);
                list.add(station);
            }
        }
        JSONObject o = new JSONObject();
        o.put("list", list);
        return o;
    }

    private JSONObject hot() {
        JSONObject hot = data.getJSONObject("hot"), o = new JSONObject();
        int tagid = 1;
        for (String list : hot.keySet()) {
            JSONArray tags = new JSONArray();
            for (Object name : hot.getJSONArray(list)) {
                JSONObject tag = new JSONObject();
                tag.put("tagid", tagid++);
                tag.put("tagname", name);
                tags.add(tag);
            }
            o.put(list, tags);
        }
        return o;
    }

    /** keywordtype 11: properties; 12: communities; 7: advisers; with regions, areas and subway lines by name (punctuation in the keyword is ignored). */
    private JSONObject search(Map<String, String> p) {
        String keyword = unescape(p.getOrDefault("keyword", "")).replaceAll("[\\p{Punct}\\s]", "");
        String kind = p.getOrDefault("keywordtype", "");
        JSONArray list = new JSONArray();
        if (!keyword.isEmpty()) {
            if ("11".equals(kind)) hits(list, all("properties"), "propertyname", "propertyid", 1, keyword);
            if ("12".equals(kind)) hits(list, all("communities"), "communityname", "communityid", 2, keyword);
            if ("7".equals(kind)) hits(list, all("advisers"), "realname", "adviserid", 7, keyword);
            for (JSONObject r : all("regions")) {
                if (r.getString("cqmc").contains(keyword)) list.add(hit(r.getString("cqmc"), 3, r.getString("cqid"), r.getDoubleValue("gisx"), r.getDoubleValue("gisy")));
            }
            for (JSONObject a : all("areas")) {
                boolean sq = "sq".equals(a.getString("kind"));
                if (a.getString("name").contains(keyword) && ("11".equals(kind) != sq)) {
                    list.add(hit(a.getString("name"), sq ? 5 : 4, a.getString("id").substring(2), a.getDoubleValue("x"), a.getDoubleValue("y")));
                }
            }
            JSONArray lines = subwayLines().getJSONArray("subwaymap");
            for (Object l : lines) {
                JSONObject line = (JSONObject) l;
                if (line.getString("subwayname").contains(keyword)) {
                    list.add(hit(line.getString("subwayname"), 6, line.getString("psubid"), line.getDoubleValue("prjx"), line.getDoubleValue("prjy")));
                }
            }
        }
        JSONObject o = new JSONObject();
        o.put("list", list);
        return o;
    }

    private static void hits(JSONArray list, List<JSONObject> items, String name, String id, int linktype, String keyword) {
        for (JSONObject o : items) {
            if (o.getString(name).contains(keyword)) {
                list.add(hit(o.getString(name), linktype, o.getString(id), o.getDoubleValue("prjx"), o.getDoubleValue("prjy")));
            }
        }
    }

    private static JSONObject hit(String name, int linktype, String linkid, double x, double y) {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("linktype", linktype);
        o.put("linkid", linkid);
        o.put("prjx", x);
        o.put("prjy", y);
        return o;
    }

    /** Follow state is kept per uuid. */
    private JSONObject follow(Map<String, String> p, boolean follow) {
        JSONObject o = new JSONObject();
        String uuid = p.get("uuid"), linkid = p.get("linkid");
        if (uuid == null || uuid.isEmpty() || linkid == null || !"1".equals(p.get("linktype"))) {
            o.put("code", 2);
            o.put("msg", "参数错误");
        } else if (byKey("properties", "propertyid", linkid) == null) {
            o.put("code", 3);
            o.put("msg", "楼盘不存在");
        } else {
            Set<String> followed = follows.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet());
            boolean changed = follow ? followed.add(linkid) : followed.remove(linkid);
            o.put("code", changed ? 0 : 1);
            o.put("msg", changed ? (follow ? "关注成功" : "取消关注成功") : (follow ? "已关注" : "未关注"));
        }
        return o;
    }

    // ---- request decoding

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // a JS escape() value (%uXXXX) is kept as it is and decoded by its route
            params.put(URLDecoder.decode(key, "UTF-8"), value.contains("%u") ? value : URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /** Decodes JavaScript escape(): %uXXXX and %XX. */
    static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
                out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else if (c == '%' && i + 2 < s.length()) {
                out.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.append(c == '+' ? ' ' : c);
            }
        }
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class NotFound extends RuntimeException {
    }
}
