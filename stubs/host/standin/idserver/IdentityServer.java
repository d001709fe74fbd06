// Stand-in for the identity-check server (the SDK's AuthHttpClient): a small HTTP server on
// 127.0.0.1 that keeps uploads and sessions in memory and answers from what it was sent; it also serves
// the two agreement pages that the SDK links to.
package standin.idserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class IdentityServer {

    /** One identity check: what its steps sent and what was recognised. */
    static final class Session {
        String portrait;
        String living;
        String idName;
        String idNumber;
    }

    /** A person the server can compare against: name, ID number and photo file. */
    static final class Person {
        final String name;
        final String photo;

        Person(String name, String photo) {
            this.name = name;
            this.photo = photo;
        }
    }

    private static final String[] SURNAMES = {"王", "李", "张", "刘", "陈", "杨", "赵", "黄", "周", "吴"};
    private static final String[] GIVEN = {"伟", "芳", "娜", "敏", "静", "丽", "强", "磊", "军", "洋", "勇", "艳", "杰", "涛", "明"};
    /** The agreement pages that the SDK's links open (agreement/1.html, agreement/2.html): title and text. */
    private static final String[][] AGREEMENTS = {
            {"用户协议", "使用身份核验服务，即表示您同意按本协议提交证件与人脸信息用于核验。"},
            {"隐私政策", "您提交的证件与人脸照片仅用于本次身份核验，不作他用。"}};
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Person> registry = new HashMap<>();
    private final Map<String, List<JSONObject>> logs = new HashMap<>();
    /** The front page last recognised per order and licence kind, to tell a turned licence. */
    private final Map<String, String> lastFront = new HashMap<>();
    /** API names in the order they were asked. */
    public final List<String> calls = new ArrayList<>();
    private int fileCount;
    private int sessionCount;

    public IdentityServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** Puts a person with a photo into the register the comparison with a name and number uses. */
    public synchronized void registerPerson(String name, String idNumber, byte[] photo) {
        String file = store(photo);
        registry.put(idNumber, new Person(name, file));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.matches("/agreement/[12]\\.html")) {
            String[] page = AGREEMENTS[path.charAt(11) - '1'];
            byte[] html = ("<html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h1>"
                    + page[0] + "</h1><p>" + page[1] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(html);
            }
            return;
        }
        String api = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = readAll(exchange.getRequestBody());
        String answer;
        try {
            synchronized (this) {
                boolean toLogService = path.startsWith("/log/");
                if (!toLogService) {
                    calls.add(api);
                }
                if (toLogService) {
                    answer = log(path, new String(body, StandardCharsets.UTF_8));
                } else if (path.split("/").length != 2) {
                    answer = null;
                } else if (api.equals("upload") || api.equals("file_upload")) {
                    answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    answer = signedApi(api, new String(body, StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // ---------------------------------------------------------------- uploads

    private String upload(String contentType, byte[] body) throws JSONException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, byte[]> parts = multipart(body, ("--" + boundary).getBytes(StandardCharsets.UTF_8));
        JSONObject header = new JSONObject(new String(parts.get("header"), StandardCharsets.UTF_8));
        if (header.optString("partner_order_id").isEmpty() || header.optString("sign").isEmpty()) {
            return status(false, "100001", "签名参数缺失").toString();
        }
        byte[] content = parts.get("content");
        if (content == null || content.length == 0) {
            return status(false, "410001", "文件为空").toString();
        }
        return status(true, "000000", "成功").put("filename", store(content)).toString();
    }

    private String store(byte[] content) {
        String name = "f" + (++fileCount) + "_" + hex(sha256(content)).substring(0, 8);
        files.put(name, content);
        return name;
    }

    private static Map<String, byte[]> multipart(byte[] body, byte[] delimiter) {
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"") + 6;
            String name = headers.substring(n, headers.indexOf('"', n));
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- log service

    /**
     * The log service, /log/{post_log|clock}/{pub_key}: the wire form of the signed APIs, keyed
     * with the pub_key of the address; what it was sent is kept by service, the answer is plain.
     */
    private String log(String path, String wire) throws Exception {
        String[] parts = path.split("/");
        JSONObject envelope = new JSONObject(wire);
        String data = envelope.optString("data");
        if (parts.length != 4 || !hex(hmac(parts[3], data)).equals(envelope.optString("sign"))) {
            return status(false, "100001", "签名校验失败").toString();
        }
        String sent = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        logs.computeIfAbsent(parts[2], k -> new ArrayList<>()).add(new JSONObject(sent));
        return status(true, "000000", "成功").toString();
    }

    /** What the log service received on post_log or clock, in order. */
    public synchronized List<JSONObject> logs(String service) {
        return new ArrayList<>(logs.getOrDefault(service, new ArrayList<>()));
    }

    // ---------------------------------------------------------------- signed JSON APIs

    /**
     * The wire form is {"data": Base64 of the request JSON, "sign": hex HMAC-SHA256 of data keyed
     * with header.pub_key}; the answer goes back AES-encrypted as {"payload"} with
     * SHA-256(pub_key + salt) and the request's IV.
     */
    private String signedApi(String api, String wire) throws Exception {
        JSONObject envelope = new JSONObject(wire);
        String data = envelope.optString("data");
        JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        JSONObject header = request.getJSONObject("header");
        String pubKey = header.optString("pub_key");
        if (pubKey.isEmpty() || !hex(hmac(pubKey, data)).equals(envelope.optString("sign"))) {
            return status(false, "100001", "签名校验失败").toString();
        }
        JSONObject answer = answer(api, header, request.optJSONObject("body"));
        if (answer == null) {
            return null;
        }
        byte[] key = sha256((pubKey + header.getString("salt")).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(unhex(header.getString("iv"))));
        byte[] secret = cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("payload", Base64.getEncoder().encodeToString(secret)).toString();
    }

    private JSONObject answer(String api, JSONObject header, JSONObject body) throws Exception {
        Session session = sessions.get(header.optString("session_id"));
        switch (api) {
            case "queryconfig":
                // no camera adaptation is kept for any model
                return status(true, "000000", "成功").put("config_key", body.optString("config_key"));
            case "model_config": {
                String level = body.optString("level");
                double score = "11".equals(level) ? 45 : "12".equals(level) ? 25 : 29.5;
                return status(true, "000000", "成功").put("score", score);
            }
            case "idcard_front_photo_ocr":
                return frontOcr(body);
            case "idcard_back_photo_ocr":
                return backOcr(session, body);
            case "update_ocr_info":
                return updateOcrInfo(session, header, body);
            case "living_detection":
                return livingDetection(session, header.optString("session_id"), body);
            case "lip_living_detection":
                return readDigitsLiving(session, header.optString("session_id"), body, false);
            case "living_detection_by_video":
                return readDigitsLiving(session, header.optString("session_id"), body, true);
            case "idcard_quality":
                return cardQuality(body);
            case "face_compare_without_grid":
                if (session == null || session.portrait == null || session.living == null) {
                    return status(false, "410005", "会话中没有证件照或活体照片");
                }
                return compared(session.portrait, session.living);
            case "verify_and_compare": {
                String name = body.optString("id_name");
                String number = body.optString("id_number");
                Person person = registry.get(number);
                if (!validNumber(number) || name.isEmpty() || (person != null && !person.name.equals(name))) {
                    return status(false, "100002", "姓名或身份证不正确");
                }
                if (person == null) {
                    return status(false, "300002", "无此身份证号的照片");
                }
                if (session == null || session.living == null) {
                    return status(false, "410005", "会话中没有活体照片");
                }
                return compared(person.photo, session.living);
            }
            case "bank_card_ocr":
                return bankCardOcr(body);
            case "driving_licence_ocr":
            case "vehicle_licence_ocr":
                return licenceOcr(api, header, body);
            default:
                return null;
        }
    }

    private JSONObject bankCardOcr(JSONObject body) throws JSONException {
        String photo = body.optString("bank_card_photo");
        if (!files.containsKey(photo)) {
            return status(false, "410002", "图片不存在");
        }
        byte[] h = sha256(files.get(photo));
        StringBuilder number = new StringBuilder("622202");
        for (int i = 0; i < 9; i++) {
            number.append((h[i] & 0xff) % 10);
        }
        number.append(luhn(number.toString()));
        return status(true, "000000", "识别成功")
                .put("bank_card_number", number.toString())
                .put("bank_name", "中国工商银行")
                .put("card_type", "借记卡")
                .put("bank_card_photo", photo);
    }

    /**
     * Driving and vehicle licences: side 0 the main page, side 1 the second page, whose fields come
     * under "front" and "back". A second page that is the very main page just read is refused.
     */
    private JSONObject licenceOcr(String api, JSONObject header, JSONObject body) throws JSONException {
        boolean driving = api.startsWith("driving");
        String photo = body.optString(driving ? "driving_licence_photo" : "vehicle_licence_photo");
        if (!files.containsKey(photo)) {
            return status(false, "410002", "图片不存在");
        }
        byte[] h = sha256(files.get(photo));
        String key = header.optString("partner_order_id") + ":" + api;
        JSONObject fields = new JSONObject();
        if (body.optInt("side") == 0) {
            lastFront.put(key, hex(h));
            String year = String.valueOf(2005 + (h[0] & 0xff) % 15);
            if (driving) {
                String first17 = "330106" + (1960 + (h[1] & 0xff) % 40) + "0" + (1 + (h[2] & 0xff) % 9) + "1" + (h[3] & 0xff) % 10 + String.format(Locale.US, "%03d", (h[4] & 0xff) % 1000);
                fields.put("name", SURNAMES[(h[5] & 0xff) % SURNAMES.length] + GIVEN[(h[6] & 0xff) % GIVEN.length])
                        .put("id_number", first17 + checkChar(first17))
                        .put("class", (h[7] & 1) == 0 ? "C1" : "C2")
                        .put("valid_from", year + "-03-01")
                        .put("valid_for", "6年")
                        .put("portrait", body.optString("driving_photo_get"));
            } else {
                String letters = "ABCDEFGHJK";
                fields.put("plate_number", "浙" + letters.charAt((h[1] & 0xff) % 10) + letters.charAt((h[2] & 0xff) % 10)
                                + String.format(Locale.US, "%04d", ((h[3] & 0xff) << 8 | (h[4] & 0xff)) % 10000))
                        .put("owner", SURNAMES[(h[5] & 0xff) % SURNAMES.length] + GIVEN[(h[6] & 0xff) % GIVEN.length])
                        .put("vehicle_type", "小型轿车")
                        .put("use_character", "非营运")
                        .put("vin", "LSV" + hex(h).substring(0, 14).toUpperCase(Locale.US))
                        .put("register_date", year + "-05-20");
            }
            return status(true, "000000", "识别成功").put("front", fields);
        }
        if (hex(h).equals(lastFront.get(key))) {
            return status(false, "500003", "未识别到副页，请翻转证件");
        }
        if (driving) {
            fields.put("file_number", String.format(Locale.US, "%012d", Math.abs(java.nio.ByteBuffer.wrap(h).getLong()) % 1000000000000L));
        } else {
            fields.put("approved_passengers", (2 + (h[0] & 0xff) % 6) + "人")
                    .put("inspection_record", "检验有效期至" + (2025 + (h[1] & 0xff) % 5) + "年06月");
        }
        return status(true, "000000", "识别成功").put("back", fields);
    }

    static int luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 0) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return (10 - sum % 10) % 10;
    }

    private JSONObject frontOcr(JSONObject body) throws JSONException {
        String front = body.optString("idcard_front_photo");
        String portrait = body.optString("idcard_portrait_photo");
        if (!files.containsKey(front) || !files.containsKey(portrait) || !files.containsKey(body.optString("idcard_front_original_photo"))) {
            return status(false, "410002", "图片不存在");
        }
        byte[] h = sha256(files.get(front));
        String name = SURNAMES[(h[0] & 0xff) % SURNAMES.length] + GIVEN[(h[1] & 0xff) % GIVEN.length]
                + ((h[2] & 1) == 0 ? "" : GIVEN[(h[3] & 0xff) % GIVEN.length]);
        Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        birth.clear();
        birth.set(1960, Calendar.JANUARY, 1);
        birth.add(Calendar.DAY_OF_YEAR, ((h[4] & 0xff) << 8 | (h[5] & 0xff)) % 15000);
        String date = format("yyyyMMdd", birth);
        int sequence = ((h[6] & 0xff) << 8 | (h[7] & 0xff)) % 1000;
        String first17 = "330106" + date + String.format(Locale.US, "%03d", sequence);
        String number = first17 + checkChar(first17);

        Session session = new Session();
        session.portrait = portrait;
        session.idName = name;
        session.idNumber = number;
        String id = "S" + (++sessionCount) + hex(h).substring(0, 12);
        sessions.put(id, session);
        registry.put(number, new Person(name, portrait));
        return status(true, "000000", "识别成功")
                .put("session_id", id)
                .put("id_name", name)
                .put("id_number", number)
                .put("gender", sequence % 2 == 1 ? "男" : "女")
                .put("nation", "汉")
                .put("birthday", format("yyyy.MM.dd", birth))
                .put("address", "浙江省杭州市西湖区文三路" + (1 + (h[8] & 0xff)) + "号")
                .put("idcard_front_photo", front)
                .put("idcard_portrait_photo", portrait);
    }

    private JSONObject backOcr(Session session, JSONObject body) throws JSONException {
        if (session == null) {
            return status(false, "410005", "会话不存在，请先识别人像面");
        }
        String back = body.optString("idcard_back_photo");
        if (!files.containsKey(back) || !files.containsKey(body.optString("idcard_back_original_photo"))) {
            return status(false, "410002", "图片不存在");
        }
        byte[] h = sha256(files.get(back));
        Calendar from = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        from.clear();
        from.set(2010, Calendar.JANUARY, 1);
        from.add(Calendar.DAY_OF_YEAR, ((h[0] & 0xff) << 8 | (h[1] & 0xff)) % 5000);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.YEAR, (h[2] & 1) == 0 ? 10 : 20);
        boolean expired = to.getTimeInMillis() < System.currentTimeMillis();
        return status(true, "000000", "识别成功")
                .put("issuing_authority", "杭州市公安局西湖分局")
                .put("validity_period", format("yyyy.MM.dd", from) + "-" + format("yyyy.MM.dd", to))
                .put("validity_period_expired", expired ? "1" : "0")
                .put("idcard_back_photo", back);
    }

    private JSONObject updateOcrInfo(Session session, JSONObject header, JSONObject body) throws JSONException {
        String name = body.optString("id_name");
        String number = body.optString("id_number");
        if (session == null) {
            return status(false, "410005", "会话不存在");
        }
        if (name.isEmpty() || !validNumber(number)) {
            return status(false, "100002", "姓名或身份证不正确");
        }
        session.idName = name;
        session.idNumber = number;
        registry.put(number, new Person(name, session.portrait));
        return status(true, "000000", "修改成功").put("session_id", header.optString("session_id"))
                .put("id_name", name).put("id_number", number);
    }

    /**
     * The best living photo and one photo per action; the living photo must show a face. A flow
     * without an ID card step gets its session here.
     */
    private JSONObject livingDetection(Session session, String id, JSONObject body) throws Exception {
        String living = body.optString("living_photo");
        JSONObject actions = new JSONObject(body.optString("action_photo", "{}"));
        if (!files.containsKey(living) || actions.length() == 0) {
            return status(false, "410002", "图片不存在");
        }
        java.util.Iterator<String> keys = actions.keys();
        while (keys.hasNext()) {
            if (!files.containsKey(actions.getString(keys.next()))) {
                return status(false, "410002", "图片不存在");
            }
        }
        if (FaceGrid.of(files.get(living)) == null) {
            return status(false, "200001", "活体照片中未检测到人脸");
        }
        if (session == null) {
            session = new Session();
            id = "L" + (++sessionCount) + hex(sha256(files.get(living))).substring(0, 12);
            sessions.put(id, session);
        }
        session.living = living;
        return status(true, "000000", "活体检测通过").put("session_id", id).put("living_photo", living)
                .put("action_count", actions.length());
    }

    /**
     * Liveness from digits read aloud (lip movement) or from a video: the living photo must show a
     * face (hack_result), and the WAV recording must hold sound above silence for 2 - 0.5 x
     * voice_level seconds (voice_result; the sound of a video only has to be there).
     */
    private JSONObject readDigitsLiving(Session session, String id, JSONObject body, boolean video) throws Exception {
        String living = body.optString("living_photo");
        byte[] voice = files.get(body.optString("living_voice"));
        if (!files.containsKey(living) || voice == null || (video && !files.containsKey(body.optString("living_video")))) {
            return status(false, "410002", "文件不存在");
        }
        if (!body.optString("valid_code").matches(video ? ".+" : "\\d{6}")) {
            return status(false, "100002", "验证码不正确");
        }
        boolean face = FaceGrid.of(files.get(living)) != null;
        boolean spoken = video || spokenSeconds(voice) >= 2 - 0.5 * body.optInt("voice_level", 2);
        if (!face || !spoken) {
            return status(false, face ? "200002" : "200001", face ? "未检测到朗读的声音" : "活体照片中未检测到人脸")
                    .put("hack_result", face ? "1" : "0").put("voice_result", spoken ? "1" : "0");
        }
        if (session == null) {
            session = new Session();
            id = "L" + (++sessionCount) + hex(sha256(files.get(living))).substring(0, 12);
            sessions.put(id, session);
        }
        session.living = living;
        return status(true, "000000", "活体检测通过").put("session_id", id).put("living_photo", living)
                .put("hack_result", "1").put("voice_result", "1");
    }

    /** Seconds of a 16-bit PCM WAV (44-byte header) whose 20 ms blocks are louder than RMS 500. */
    static double spokenSeconds(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") || b.getShort(34) != 16) {
            return 0;
        }
        int block = b.getInt(24) * b.getShort(22) / 50 * 2;
        int loud = 0;
        for (int at = 44; block > 0 && at + block <= wav.length; at += block) {
            double sum = 0;
            for (int i = at; i < at + block; i += 2) {
                sum += (double) b.getShort(i) * b.getShort(i);
            }
            if (Math.sqrt(sum / (block / 2)) > 500) {
                loud++;
            }
        }
        return loud / 50.0;
    }

    /**
     * The ID card photo's quality: a card standing out from the corners' background over a fifth
     * of the photo at least, sharp inside (mean difference of neighbouring pixels from 10).
     */
    private JSONObject cardQuality(JSONObject body) throws Exception {
        byte[] photo = files.get(body.optString("idcard_photo"));
        BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
        if (image == null) {
            return status(false, "410002", "图片不存在");
        }
        int w = image.getWidth(), h = image.getHeight();
        int background = (FaceGrid.grey(image, 0, 0) + FaceGrid.grey(image, w - 1, 0) + FaceGrid.grey(image, 0, h - 1)
                + FaceGrid.grey(image, w - 1, h - 1)) / 4;
        long card = 0, edges = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x + 1 < w; x++) {
                int g = FaceGrid.grey(image, x, y);
                if (Math.abs(g - background) > 40) {
                    card++;
                    edges += Math.abs(FaceGrid.grey(image, x + 1, y) - g);
                }
            }
        }
        if (card * 5 < (long) w * h) {
            return status(false, "410007", "未检测到完整的证件");
        }
        long clarity = edges / card;
        if (clarity < 10) {
            return status(false, "410008", "证件照片不清晰").put("clarity", clarity);
        }
        return status(true, "000000", "证件照片质量合格").put("clarity", clarity);
    }

    /** The comparison answer: the similarity of the two faces as a score, passing from 70. */
    private JSONObject compared(String photo, String living) throws Exception {
        int score = FaceGrid.score(files.get(photo), files.get(living));
        boolean pass = score >= FaceGrid.THRESHOLD;
        return status(pass, pass ? "000000" : "300001", pass ? "比对通过" : "比对分数低于阈值")
                .put("score", score).put("threshold", FaceGrid.THRESHOLD);
    }

    static boolean validNumber(String number) {
        return number != null && number.matches("\\d{17}[0-9X]") && checkChar(number.substring(0, 17)) == number.charAt(17);
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject status(boolean success, String code, String message) throws JSONException {
        return new JSONObject().put("success", success).put("errorcode", code).put("message", message);
    }

    static char checkChar(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    private static String format(String pattern, Calendar calendar) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(calendar.getTime());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

}
