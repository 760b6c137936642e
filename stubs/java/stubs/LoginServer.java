/*
 * Stand-in for the login server (cn.sylatec.sso.v2.api.AuthService): password and SMS-code login,
 * captcha, registration, uplink SMS, account completion, password reset and the WeChat calls.
 * Users and WeChat identities come from stubs/data/login.json; every code, key and token it issues
 * is kept in memory and checked. SMS codes are logged, as no phone exists.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class LoginServer implements HttpHandler {
    public static final String HOST = "auth.test.sylatec.example";

    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final List<JsonObject> users = new ArrayList<>();
    /** phone → [code, key] of the last SMS code sent. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> regKeys = new HashMap<>();
    private final Map<String, String> uplinkKeys = new HashMap<>();
    private final Map<String, String> uplinkReceived = new HashMap<>();
    private final Map<String, String> tempTokens = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, String> lastLogin = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();

    public LoginServer() {
        try (InputStreamReader reader = new InputStreamReader(
                Files.newInputStream(Paths.get("stubs/data/login.json")), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
    }

    /** The SMS code last sent to phone (what the user would read on the phone). */
    public synchronized String codeFor(String phone) {
        return smsCodes.containsKey(phone) ? smsCodes.get(phone)[0] : null;
    }

    /** The code shown in the captcha image of path ("" for the plain captcha). */
    public synchronized String captchaFor(String path) {
        return captchas.get(path);
    }

    /** An SMS arrives from phone to number with body, as the phone network would deliver it. */
    public synchronized void receiveSms(String phone, String number, String body) {
        if (data.get("uplinkNumber").getAsString().equals(number) && body != null && !body.isEmpty()) {
            uplinkReceived.put(phone, body);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        p.putAll(StubServer.params(exchange.getRequestURI().getRawQuery()));
        try (InputStream in = exchange.getRequestBody()) {
            p.putAll(StubServer.params(new String(StubServer.readAll(in), StandardCharsets.UTF_8)));
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/captcha")) {
            StubServer.send(exchange, 200, "image/png", captchaImage(p));
            return;
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(path, p, exchange.getRequestHeaders().getFirst("deviceId"));
        }
        if (answer == null) {
            StubServer.send(exchange, 404, "text/plain", "no such endpoint " + path);
        } else {
            StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        }
    }

    private JsonObject answer(String path, Map<String, String> p, String deviceId) {
        String phone = p.get("phone");
        switch (path) {
            case "/api/captcha/check":
                return result(true, "", needsCaptcha(p.get("path")) ? 1012 : 0);
            case "/api/login/v2": {
                JsonObject refused = checkCaptcha(path, p);
                if (refused != null) {
                    return refused;
                }
                JsonObject user = findUser(p.get("username"));
                if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                    failures.merge(path, 1, Integer::sum);
                    return result(false, "用户名或密码错误", 101);
                }
                failures.remove(path);
                lastLogin.put(String.valueOf(deviceId), name(user));
                return login(user);
            }
            case "/api/login/v2/phoneCode":
            case "/api/reg2/phone/s1":
            case "/api/password/phoneCode": {
                JsonObject refused = checkCaptcha(path, p);
                if (refused != null) {
                    return refused;
                }
                failures.merge(path, 1, Integer::sum);
                boolean registered = findByPhone(phone) != null;
                if (path.equals("/api/reg2/phone/s1") && registered) {
                    return result(false, "手机号已注册", 103);
                }
                if (path.equals("/api/password/phoneCode") && !registered) {
                    return result(false, "手机号未注册", 133);
                }
                return sendCode(phone);
            }
            case "/api/login/v2/phone": {
                JsonObject refused = checkCaptcha(path, p);
                if (refused != null) {
                    return refused;
                }
                if (!codeMatches(phone, p.get("code"), p.get("smsKey"))
                        && !keyMatches(uplinkKeys, phone, p.get("upSmsKey"))) {
                    failures.merge(path, 1, Integer::sum);
                    return result(false, "验证码错误", 102);
                }
                JsonObject user = findByPhone(phone);
                if (user == null) {
                    String key = token();
                    regKeys.put(phone, key);
                    JsonObject answer = result(false, "手机号未注册", 133);
                    answer.addProperty("ext", key);
                    return answer;
                }
                return login(user);
            }
            case "/api/reg2/phone/s2": {
                if (!codeMatches(phone, p.get("code"), p.get("key"))) {
                    return result(false, "验证码错误", 102);
                }
                String key = token();
                regKeys.put(phone, key);
                return result(true, key, 0);
            }
            case "/api/reg2/phone/s3": {
                if (!keyMatches(regKeys, phone, p.get("key")) && !keyMatches(uplinkKeys, phone, p.get("key"))) {
                    return result(false, "注册信息已失效，请重新获取验证码", 104);
                }
                if (findByPhone(phone) != null) {
                    return result(false, "手机号已注册", 103);
                }
                regKeys.remove(phone);
                uplinkKeys.remove(phone);
                JsonObject user = newUser(phone, p.get("password"), "");
                user.addProperty("phone", phone);
                return login(user);
            }
            case "/api/complete/phone/s1": {
                if (!tempTokens.containsKey(p.get("tempToken"))) {
                    return result(false, "登录已失效，请重新登录", 105);
                }
                if (findByPhone(phone) != null) {
                    return result(false, "手机号已被其他账号使用", 103);
                }
                return sendCode(phone);
            }
            case "/api/complete/phone/s2": {
                String userName = tempTokens.get(p.get("tempToken"));
                if (userName == null) {
                    return result(false, "登录已失效，请重新登录", 105);
                }
                boolean byCode = smsCodes.containsKey(phone) && smsCodes.get(phone)[0].equals(p.get("code"));
                if (!byCode && !keyMatches(uplinkKeys, phone, p.get("upSmsKey"))) {
                    return result(false, "验证码错误", 102);
                }
                smsCodes.remove(phone);
                tempTokens.remove(p.get("tempToken"));
                JsonObject user = findUser(userName);
                user.addProperty("phone", phone);
                JsonObject answer = login(user);
                answer.remove("username");
                return answer;
            }
            case "/api/uplink/number":
                if (!validPhone(phone)) {
                    return result(false, "请输入正确的手机号", 106);
                }
                uplinkReceived.remove(phone);
                return result(true, data.get("uplinkNumber").getAsString(), 0);
            case "/api/uplink/check": {
                if (uplinkReceived.remove(phone) == null) {
                    return result(false, "尚未收到短信", 107);
                }
                String key = token();
                uplinkKeys.put(phone, key);
                return result(true, key, 0);
            }
            case "/api/password/phone": {
                JsonObject user = findUser(p.get("username"));
                if (user == null) {
                    return result(false, "账号不存在", 108);
                }
                return result(true, user.get("phone").getAsString(), 0);
            }
            case "/api/password/check": {
                JsonObject user = findUser(p.get("username"));
                String userPhone = user == null ? null : user.get("phone").getAsString();
                if (userPhone == null || !smsCodes.containsKey(userPhone)
                        || !smsCodes.get(userPhone)[0].equals(p.get("phoneCode"))) {
                    return result(false, "验证码错误", 102);
                }
                smsCodes.remove(userPhone);
                String token = token();
                resetTokens.put(token, name(user));
                JsonObject answer = result(true, "", 0);
                answer.addProperty("token", token);
                return answer;
            }
            case "/api/password/reset": {
                JsonObject user = findUser(p.get("username"));
                boolean allowed = user != null && (name(user).equals(resetTokens.get(p.get("token")))
                        || keyMatches(uplinkKeys, user.get("phone").getAsString(), p.get("code")));
                if (!allowed) {
                    return result(false, "验证已失效，请重新获取验证码", 105);
                }
                if (p.get("password") == null || !p.get("password").equals(p.get("password2"))) {
                    return result(false, "两次输入的密码不一致", 109);
                }
                resetTokens.remove(p.get("token"));
                uplinkKeys.remove(user.get("phone").getAsString());
                user.addProperty("password", p.get("password"));
                return result(true, "密码已重置", 0);
            }
            case "/api/wechat/oauth": {
                JsonObject answer = new JsonObject();
                for (JsonElement identity : data.getAsJsonArray("wechat")) {
                    if (identity.getAsJsonObject().get("code").getAsString().equals(p.get("code"))) {
                        String token = token();
                        accessTokens.put(token, identity.getAsJsonObject().get("openId").getAsString());
                        answer.addProperty("accessToken", token);
                        answer.addProperty("openId", accessTokens.get(token));
                    }
                }
                return answer;
            }
            default:
                return path.startsWith("/api/wechat/") ? wechat(path, p, deviceId) : null;
        }
    }

    private JsonObject wechat(String path, Map<String, String> p, String deviceId) {
        String openId = p.get("openId");
        if (!path.equals("/api/wechat/select")
                && (openId == null || !openId.equals(accessTokens.get(p.get("accessToken"))))) {
            return result(false, "微信授权已失效", 110);
        }
        List<JsonObject> bound = new ArrayList<>();
        for (JsonObject user : users) {
            if (user.get("wechat").getAsString().equals(openId)) {
                bound.add(user);
            }
        }
        switch (path) {
            case "/api/wechat/userinfo": {
                JsonObject identity = identity(openId);
                JsonObject answer = new JsonObject();
                answer.addProperty("nickname", identity.get("nickname").getAsString());
                answer.addProperty("avatar", identity.get("avatar").getAsString());
                return answer;
            }
            case "/api/wechat/check": {
                JsonObject answer = result(true, "", 0);
                answer.addProperty("exists", !bound.isEmpty());
                if (bound.size() > 1) {
                    JsonArray list = new JsonArray();
                    JsonObject latest = bound.get(0);
                    for (JsonObject user : bound) {
                        if (user.get("regTime").getAsLong() > latest.get("regTime").getAsLong()) {
                            latest = user;
                        }
                    }
                    for (JsonObject user : bound) {
                        String ticket = token();
                        tickets.put(ticket, name(user));
                        JsonObject item = new JsonObject();
                        item.addProperty("username", name(user));
                        item.addProperty("ticket", ticket);
                        item.addProperty("ucAvatar", user.get("profile_img").getAsString());
                        item.addProperty("nickname", name(user));
                        item.addProperty("regTime", user.get("regTime").getAsLong());
                        item.addProperty("mostActive", user == latest);
                        list.add(item);
                    }
                    answer.add("multiBound", list);
                }
                return answer;
            }
            case "/api/wechat/login":
                if (bound.size() != 1) {
                    return result(false, bound.isEmpty() ? "微信未绑定账号" : "请选择账号", 111);
                }
                return login(bound.get(0));
            case "/api/wechat/select": {
                String userName = tickets.remove(p.get("ticket"));
                if (userName == null || !userName.equals(p.get("passport"))) {
                    return result(false, "请重新选择账号", 112);
                }
                return login(findUser(userName));
            }
            case "/api/wechat/bind":
            case "/api/wechat/bindAccount": {
                JsonObject user = findUser(path.equals("/api/wechat/bind") ? p.get("uid")
                        : lastLogin.get(String.valueOf(deviceId)));
                if (user == null) {
                    return result(false, "请先登录", 113);
                }
                user.addProperty("wechat", openId);
                return result(true, "绑定成功", 0);
            }
            case "/api/wechat/register": {
                if (!bound.isEmpty()) {
                    return result(false, "微信已绑定账号", 114);
                }
                JsonObject identity = identity(openId);
                JsonObject user = newUser("wx_" + openId, token(), identity.get("avatar").getAsString());
                user.addProperty("wechat", openId);
                return login(user);
            }
            default:
                return null;
        }
    }

    private JsonObject checkCaptcha(String path, Map<String, String> p) {
        if (!needsCaptcha(path)) {
            return null;
        }
        String captcha = captchas.remove(path);
        if (captcha != null && captcha.equalsIgnoreCase(p.get("captcha"))) {
            failures.remove(path);
            return null;
        }
        return result(false, "请输入图片验证码", 1012);
    }

    private boolean needsCaptcha(String path) {
        return failures.getOrDefault(path, 0) >= data.get("captchaAfterFailures").getAsInt();
    }

    private JsonObject sendCode(String phone) {
        if (!validPhone(phone)) {
            return result(false, "请输入正确的手机号", 106);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String key = token();
        smsCodes.put(phone, new String[]{code, key});
        System.out.println("LoginServer: SMS code for " + phone + ": " + code);
        return result(true, key, 0);
    }

    private boolean codeMatches(String phone, String code, String key) {
        String[] sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(key)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private static boolean keyMatches(Map<String, String> keys, String phone, String key) {
        return phone != null && key != null && key.equals(keys.get(phone));
    }

    /** A logged-in answer; an account without a phone gets a tempToken instead of a token. */
    private JsonObject login(JsonObject user) {
        JsonObject answer = result(true, "登录成功", 0);
        if (user.get("phone").getAsString().isEmpty()) {
            String tempToken = token();
            tempTokens.put(tempToken, name(user));
            answer.addProperty("tempToken", tempToken);
        } else {
            answer.addProperty("token", token());
        }
        answer.addProperty("username", name(user));
        answer.addProperty("profile_img", user.get("profile_img").getAsString());
        answer.addProperty("sid", token().substring(0, 16));
        return answer;
    }

    private JsonObject newUser(String userName, String password, String avatar) {
        JsonObject user = new JsonObject();
        user.addProperty("username", userName);
        user.addProperty("password", password);
        user.addProperty("phone", "");
        user.addProperty("profile_img", avatar);
        user.addProperty("wechat", "");
        user.addProperty("regTime", System.currentTimeMillis());
        users.add(user);
        return user;
    }

    /** By user name or phone. */
    private JsonObject findUser(String account) {
        for (JsonObject user : users) {
            if (name(user).equals(account)) {
                return user;
            }
        }
        return findByPhone(account);
    }

    private JsonObject findByPhone(String phone) {
        for (JsonObject user : users) {
            if (phone != null && !phone.isEmpty() && user.get("phone").getAsString().equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject identity(String openId) {
        for (JsonElement identity : data.getAsJsonArray("wechat")) {
            if (identity.getAsJsonObject().get("openId").getAsString().equals(openId)) {
                return identity.getAsJsonObject();
            }
        }
        throw new IllegalStateException("unknown open id " + openId);
    }

    private static String name(JsonObject user) {
        return user.get("username").getAsString();
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    private static JsonObject result(boolean success, String message, int error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        answer.addProperty("error", error);
        return answer;
    }

    private String token() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    /** A new code for the path on a first load or a refresh, drawn as seven-segment digits. */
    private byte[] captchaImage(Map<String, String> p) throws IOException {
        String path = p.containsKey("path") ? p.get("path") : "";
        String code;
        synchronized (this) {
            code = captchas.get(path);
            if (code == null || "true".equals(p.get("refresh"))) {
                code = String.format("%04d", random.nextInt(10000));
                captchas.put(path, code);
            }
        }
        // Segments a-g of each digit, as bits 0-6.
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] rects = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2},
                {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};
        BufferedImage image = new BufferedImage(80, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 32);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int bits = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(4 + i * 19 + rects[s][0], 3 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
