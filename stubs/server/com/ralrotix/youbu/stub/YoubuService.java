/*
 * Keeps accounts, friend requests, SMS codes, images and firmware in memory and answers
 * StubServer's paths through call. call, addFirmware and smsCode are synchronized, so the maps are
 * used by one thread at a time. Each JSON answer is a map with status and msg, often plus data;
 * firmware and image paths give raw bytes, and an unknown path or file gives null, which the
 * server turns into 404. Two firmware images for device YOU, types A and B, exist from
 * construction.
 */
package com.ralrotix.youbu.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's server logic (see StubServer): accounts with MD5 passwords, open-id
 * sign-in, profiles, password reset by mail (logged) and by phone code, uploaded steps and the
 * rankings summed from them, friends, firmware images it makes itself, avatars and push ids.
 * The phone codes come from a stand-in SMS service, sms/send, which keeps the last code sent to
 * each phone as that phone's inbox (smsCode).
 */
public class YoubuService {

    private static final Pattern USERNAME = Pattern.compile("[a-zA-Z][a-zA-Z0-9]{3,}");
    private static final Pattern MD5 = Pattern.compile("[0-9a-f]{32}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.\\-]+@([\\w\\-]+\\.)+[a-zA-Z]{2,4}");
    private static final Pattern PHONE = Pattern.compile("1[3578][0-9]{9}");
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int FIRMWARE_SIZE = 4096;

    static class Account {
        String id, username, password, email, phone, alias, img, token, qq, sina;
        int stature, age, goal = 8000;
        double weight;
        boolean sex;
        Set<String> friends = new LinkedHashSet<>();
        Map<String, String> push = new HashMap<>();
        /** time → count of each uploaded 15-minute sample */
        TreeMap<String, Integer> steps = new TreeMap<>();
    }

    static class Request {
        String id, friend, proposer, type = "friend";
        long timestamp;
        int state;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Request> requests = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, byte[]> firmware = new TreeMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    public YoubuService() {
        addFirmware("YOU", 'A', 1);
        addFirmware("YOU", 'B', 2);
    }

    public synchronized Object call(String path, Map<String, String> p, Map<String, byte[]> files) {
        switch (path) {
            case "user/login": return login(p.get("username"), p.get("password"));
            case "user/qqLogin": return openidLogin(p.get("openid"), true);
            case "user/sinaLogin": return openidLogin(p.get("openid"), false);
            case "user/checkUsername": return checkUsername(p.get("username"));
            case "user/register": return register(p);
            case "user/setInfo": return setInfo(accounts.get(p.get("id")), p, files);
            case "user/qqRegister": return openidRegister(p, files, true);
            case "user/sinaRegister": return openidRegister(p, files, false);
            case "user/sendUpdatePwdEmail": return sendMail(p.get("username"), p.get("email"));
            case "user/checkUpdatePwdCode": return checkCode(p);
            case "user/updatePwdByPhone": return updatePwdByPhone(p);
            case "sms/send": return sendSms(p.get("zone"), p.get("phone"));
            case "steps/upload": return uploadSteps(p.get("id"), p.get("steps"));
            case "rank/yesterday": return ranking(p, 1);
            case "rank/lastWeek": return ranking(p, 7);
            case "rank/lastMonth": return ranking(p, 30);
            case "friend/search": return search(p.get("username"));
            case "friend/request": return request(p.get("id"), p.get("friend"));
            case "friend/requests": return requestList(p.get("id"));
            case "friend/agree": return agree(p.get("requestId"));
            case "firmware/check": return checkFirmware(p);
            case "firmware/file": return firmware.get(p.get("file"));
            case "image": return images.get(p.get("image"));
            default:
                // Any other path starting with user/update goes to update as well, whose own
                // switch gives null (404) for a name it doesn't know, such as user/updateFoo.
                if (path.startsWith("user/update") || path.equals("push/update")) {
                    return update(path, accounts.get(p.get("id")), p, files);
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object login(String username, String password) {
        Account account = byUsername(username);
        if (account == null || !account.password.equals(password)) {
            return result(0, "用户名或密码错误");
        }
        return loginInfo(account, "登录成功");
    }

    private Object openidLogin(String openid, boolean qq) {
        Account account = byOpenid(openid, qq);
        if (account == null) {
            return result(2, "该账号未注册");
        }
        return loginInfo(account, "登录成功");
    }

    private Object checkUsername(String username) {
        if (username == null || !USERNAME.matcher(username).matches()) {
            return result(0, "用户名必须由字母开头，由字母、数字组成，不少于4位");
        }
        return byUsername(username) == null ? result(1, "用户名可用") : result(0, "用户名已存在");
    }

    private Object register(Map<String, String> p) {
        String username = p.get("username");
        if (username == null || !USERNAME.matcher(username).matches()) {
            return result(2, "用户名格式不正确");
        }
        if (byUsername(username) != null) {
            return result(2, "用户名已存在");
        }
        if (p.get("password") == null || !MD5.matcher(p.get("password")).matches()) {
            return result(3, "密码格式不正确");
        }
        if (p.get("email") == null || !EMAIL.matcher(p.get("email")).matches()) {
            return result(4, "邮箱格式不正确");
        }
        if (p.get("phone") == null || !PHONE.matcher(p.get("phone")).matches()) {
            return result(5, "手机号格式不正确");
        }
        Account account = newAccount();
        account.username = username;
        account.password = p.get("password");
        account.email = p.get("email");
        account.phone = p.get("phone");
        Map<String, Object> answer = result(1, "注册成功");
        answer.put("data", Map.of("id", account.id));
        return answer;
    }

    private Object openidRegister(Map<String, String> p, Map<String, byte[]> files, boolean qq) {
        String openid = p.get("openid");
        if (openid == null || openid.isEmpty()) {
            return result(0, "缺少openid");
        }
        if (byOpenid(openid, qq) != null) {
            return result(0, "该账号已注册");
        }
        Account account = newAccount();
        if (qq) {
            account.qq = openid;
        } else {
            account.sina = openid;
        }
        return setInfo(account, p, files);
    }

    private Object setInfo(Account account, Map<String, String> p, Map<String, byte[]> files) {
        if (account == null) {
            return result(0, "用户不存在");
        }
        account.alias = p.get("alias");
        account.stature = (int) number(p.get("stature"));
        account.weight = number(p.get("weight"));
        account.sex = Boolean.parseBoolean(p.get("sex"));
        saveIcon(account, files);
        return loginInfo(account, "保存成功");
    }

    private Object update(String path, Account account, Map<String, String> p, Map<String, byte[]> files) {
        if (account == null) {
            return result(0, "用户不存在");
        }
        switch (path) {
            case "user/updateGoal": account.goal = (int) number(p.get("goal")); break;
            case "user/updateAlias": account.alias = p.get("alias"); break;
            case "user/updateWeight": account.weight = number(p.get("weight")); break;
            case "user/updateStature": account.stature = (int) number(p.get("stature")); break;
            case "user/updateSex": account.sex = Boolean.parseBoolean(p.get("sex")); break;
            case "user/updateIcon":
                if (!saveIcon(account, files)) {
                    return result(0, "没有图片");
                }
                break;
            case "user/updateEmail":
                if (p.get("email") == null || !EMAIL.matcher(p.get("email")).matches()) {
                    return result(0, "邮箱格式不正确");
                }
                account.email = p.get("email");
                break;
            case "user/updatePhone":
                if (p.get("phone") == null || !PHONE.matcher(p.get("phone")).matches()) {
                    return result(0, "手机号格式不正确");
                }
                account.phone = p.get("phone");
                break;
            case "user/updatePwd":
                if (account.password == null || !account.password.equals(p.get("oldPwd"))) {
                    return result(0, "原密码错误");
                }
                account.password = p.get("password");
                break;
            case "push/update":
                account.push.put("pushUserId", p.get("pushUserId"));
                account.push.put("channelId", p.get("channelId"));
                account.push.put("deviceType", p.get("deviceType"));
                break;
            default:
                return null;
        }
        return loginInfo(account, "修改成功");
    }

    private boolean saveIcon(Account account, Map<String, byte[]> files) {
        byte[] icon = files.get("icon");
        if (icon == null || icon.length == 0) {
            return false;
        }
        // The name is the account id, the first 8 characters of a random UUID and .jpg, so each
        // upload gets a new name and earlier images stay in images.
        account.img = account.id + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        images.put(account.img, icon);
        return true;
    }

    // ---------------------------------------------------------------- password reset

    private Object sendMail(String username, String email) {
        Account account = byUsername(username);
        if (account == null || email == null || !email.equals(account.email)) {
            return result(0, "用户名与邮箱不匹配");
        }
        String mail = "to " + email + ": reset the password of " + username;
        System.out.println("stub mail " + mail);
        return result(1, "邮件已发送，请查收");
    }

    /**
     * The stand-in SMS service: a new 4-digit code sent to the phone, which keeps it (smsCode).
     */
    private Object sendSms(String zone, String phone) {
        if (phone == null || phone.isEmpty()) {
            return result(0, "手机号不能为空");
        }
        // Zero-padded, so 42 gives 0042; a new send replaces the phone's previous code.
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("stub sms to +" + zone + " " + phone + ": " + code);
        return result(1, "短信已发送");
    }

    /**
     * The account of a user, phone and code that match, or null with the error in error[0].
     */
    private Account codeOwner(Map<String, String> p, Object[] error) {
        Account account = byUsername(p.get("username"));
        if (account == null) {
            error[0] = result(0, "用户不存在");
        } else if (p.get("phone") == null || !p.get("phone").equals(account.phone)) {
            error[0] = result(0, "用户名与手机号不匹配");
        } else if (p.get("code") == null || !p.get("code").equals(smsCodes.get(account.phone))) {
            error[0] = result(0, "认证码错误");
        } else {
            return account;
        }
        return null;
    }

    private Object checkCode(Map<String, String> p) {
        Object[] error = new Object[1];
        return codeOwner(p, error) == null ? error[0] : result(1, "认证成功");
    }

    private Object updatePwdByPhone(Map<String, String> p) {
        Object[] error = new Object[1];
        Account account = codeOwner(p, error);
        if (account == null) {
            return error[0];
        }
        if (p.get("password") == null || !MD5.matcher(p.get("password")).matches()) {
            return result(0, "密码格式不正确");
        }
        account.password = p.get("password");
        // Removing the code makes it good for one reset only; checkCode on its own leaves it in
        // place.
        smsCodes.remove(account.phone);
        return result(1, "密码修改成功");
    }

    // ---------------------------------------------------------------- steps and rankings

    private Object uploadSteps(String id, String json) {
        Account account = accounts.get(id);
        if (account == null) {
            return result(0, "用户不存在");
        }
        JsonArray rows;
        try {
            // A missing steps field gives null from Gson and malformed JSON throws; both end in
            // the format error.
            rows = new Gson().fromJson(json, JsonArray.class);
        } catch (RuntimeException e) {
            rows = null;
        }
        if (rows == null) {
            return result(0, "数据格式错误");
        }
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            String time = row.get("time").getAsString();
            if (parse(time) == null) {
                return result(0, "时间格式错误：" + time);
            }
            // Keys are the time text, so uploading a time again replaces its count instead of
            // adding; rows before a bad time stay stored.
            account.steps.put(time, row.get("count").getAsInt());
        }
        return result(1, "上传成功");
    }

    /**
     * Each account's uploaded steps over the days days before today, highest first; page is
     * 0-based. Equal totals keep the order of registration.
     */
    private Object ranking(Map<String, String> p, int days) {
        int page = (int) number(p.get("page"));
        int size = Math.max(1, (int) number(p.get("size")));
        Calendar end = Calendar.getInstance();
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Calendar start = (Calendar) end.clone();
        start.add(Calendar.DAY_OF_MONTH, -days);
        String from = format(start), to = format(end);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Account account : accounts.values()) {
            long sum = 0;
            // subMap includes from and excludes to, and text in yyyy-MM-dd HH:mm:ss sorts in time
            // order; with days 1 this is yesterday 00:00:00 up to but not including today
            // 00:00:00.
            for (int count : account.steps.subMap(from, to).values()) {
                sum += count;
            }
            Map<String, Object> rank = new LinkedHashMap<>();
            rank.put("steps", sum);
            rank.put("name", account.alias != null ? account.alias : account.username);
            rank.put("icon", account.img);
            rank.put("id", account.id);
            all.add(rank);
        }
        // List.sort is stable, so equal totals keep account insertion order; negating the total
        // puts the highest first.
        all.sort(Comparator.comparingLong(r -> -(Long) r.get("steps")));
        Map<String, Object> own = null;
        for (int i = 0; i < all.size(); i++) {
            // Rank is the 1-based position, so tied totals still get different ranks; ownRank
            // stays null when id matches no account.
            all.get(i).put("rank", i + 1);
            if (all.get(i).get("id").equals(p.get("id"))) {
                own = all.get(i);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        data.put("ownRank", own);
        // With size 10 and page 2 this is rows 20 to 29; a page past the end gives an empty list,
        // and a missing size counts as 1.
        data.put("rankList", all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size)));
        Map<String, Object> answer = result(1, "");
        answer.put("data", data);
        return answer;
    }

    // ---------------------------------------------------------------- friends

    private Object search(String username) {
        List<Object> found = new ArrayList<>();
        if (username != null && !username.isEmpty()) {
            for (Account account : accounts.values()) {
                if (account.username != null && account.username.toLowerCase().contains(username.toLowerCase())) {
                    found.add(user(account));
                }
            }
        }
        if (found.isEmpty()) {
            return result(0, "没有找到该用户");
        }
        Map<String, Object> answer = result(1, "");
        answer.put("data", found);
        return answer;
    }

    private Object request(String id, String friendId) {
        Account proposer = accounts.get(id), friend = accounts.get(friendId);
        if (proposer == null || friend == null) {
            return result(0, "用户不存在");
        }
        if (proposer == friend) {
            return result(0, "不能添加自己为好友");
        }
        if (proposer.friends.contains(friend.id)) {
            return result(0, "已经是好友");
        }
        for (Request r : requests.values()) {
            if (r.state == 0 && r.proposer.equals(id) && r.friend.equals(friendId)) {
                return result(0, "已发送过请求");
            }
        }
        Request request = new Request();
        // Requests are only added, never removed, so r1, r2 and so on stay unique.
        request.id = "r" + (requests.size() + 1);
        request.proposer = id;
        request.friend = friendId;
        request.timestamp = System.currentTimeMillis();
        requests.put(request.id, request);
        return result(1, "请求已发送");
    }

    private Object requestList(String id) {
        List<Object> list = new ArrayList<>();
        for (Request r : requests.values()) {
            if (r.state == 0 && r.friend.equals(id)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", r.id);
                row.put("friend", r.friend);
                row.put("proposer", r.proposer);
                row.put("timestamp", r.timestamp);
                row.put("type", r.type);
                row.put("state", r.state);
                row.put("user", user(accounts.get(r.proposer)));
                list.add(row);
            }
        }
        Map<String, Object> answer = result(1, "");
        answer.put("data", list);
        return answer;
    }

    private Object agree(String requestId) {
        Request request = requests.get(requestId);
        if (request == null || request.state != 0) {
            return result(0, "请求不存在");
        }
        request.state = 1;
        Account proposer = accounts.get(request.proposer), friend = accounts.get(request.friend);
        proposer.friends.add(friend.id);
        friend.friends.add(proposer.id);
        Map<String, Object> answer = result(1, "已添加好友");
        answer.put("data", friends(friend));
        return answer;
    }

    // ---------------------------------------------------------------- firmware

    /**
     * Makes an image of 4096 bytes with the header FwUpdateActivity reads: version at bytes 4-5
     * and length in 4-byte words at 6-7 (low byte first), the type four times at 8-11.
     */
    public synchronized String addFirmware(String device, char type, int version) {
        byte[] image = new byte[FIRMWARE_SIZE];
        // Seeded from the three arguments, so the same device, type and version give the same
        // bytes and md5 each time.
        new Random(Objects.hash(device, type, version)).nextBytes(image);
        image[4] = (byte) version;
        image[5] = (byte) (version >> 8);
        // 4096 / 4 = 1024 words, stored as 0x00 then 0x04; version 2 likewise becomes 0x02, 0x00
        // at bytes 4-5.
        image[6] = (byte) (FIRMWARE_SIZE / 4);
        image[7] = (byte) ((FIRMWARE_SIZE / 4) >> 8);
        for (int i = 8; i < 12; i++) {
            image[i] = (byte) type;
        }
        String name = device + "_" + type + "_" + version + ".bin";
        firmware.put(name, image);
        return name;
    }

    private Object checkFirmware(Map<String, String> p) {
        String device = p.get("device"), type = p.get("type");
        int asked = (int) number(p.get("version"));
        String best = null;
        int bestVersion = -1;
        for (String name : firmware.keySet()) {
            // Strips .bin and splits, so YOU_B_2.bin gives YOU, B and 2; the highest version at or
            // above the asked one is offered, so asking for version 2 of type B still offers
            // YOU_B_2.
            String[] parts = name.substring(0, name.length() - 4).split("_");
            int version = Integer.parseInt(parts[2]);
            if (parts[0].equals(device) && parts[1].equals(type) && version >= asked && version > bestVersion) {
                best = name;
                bestVersion = version;
            }
        }
        Map<String, Object> data = new HashMap<>();
        if (best != null) {
            data.put("newVersion", Map.of("name", best, "md5", md5(firmware.get(best))));
        }
        Map<String, Object> answer = result(1, best == null ? "已经是最新版本" : "有新版本");
        answer.put("data", data);
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    /** The last code the SMS service sent to the phone, as the phone shows it; null if none. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private Account newAccount() {
        Account account = new Account();
        account.id = String.valueOf(nextId++);
        account.token = UUID.randomUUID().toString();
        accounts.put(account.id, account);
        return account;
    }

    private Account byUsername(String username) {
        for (Account account : accounts.values()) {
            if (username != null && username.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    private Account byOpenid(String openid, boolean qq) {
        for (Account account : accounts.values()) {
            if (openid != null && openid.equals(qq ? account.qq : account.sina)) {
                return account;
            }
        }
        return null;
    }

    private Map<String, Object> user(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", account.id);
        user.put("phone", account.phone);
        user.put("email", account.email);
        user.put("username", account.username);
        user.put("age", account.age);
        user.put("weight", account.weight);
        user.put("goal", account.goal);
        user.put("stature", account.stature);
        user.put("img", account.img);
        user.put("alias", account.alias);
        user.put("sex", account.sex);
        return user;
    }

    private List<Object> friends(Account account) {
        List<Object> list = new ArrayList<>();
        for (String id : account.friends) {
            list.add(user(accounts.get(id)));
        }
        return list;
    }

    private Object loginInfo(Account account, String msg) {
        Map<String, Object> data = user(account);
        data.put("token", account.token);
        data.put("friends", friends(account));
        Map<String, Object> answer = result(1, msg);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> result(int status, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("msg", msg);
        return answer;
    }

    /**
     * Missing or non-numeric text gives 0, which callers store as a zero goal, weight, stature or
     * page.
     */
    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String format(Calendar calendar) {
        return new SimpleDateFormat(TIME).format(calendar.getTime());
    }

    private static java.util.Date parse(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time);
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
