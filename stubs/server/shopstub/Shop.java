// Stand-in for the shop's server (not the real one): the shop's data and the answers to the app's /widget actions.
package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Members, categories, home page and goods from stubs/shop-data.json; registrations and portraits kept in memory. */
class Shop {
    static final String SITE = "https://www.shop.example";
    static final int PAGE_SIZE = 10;

    private final JSONObject data;
    private final JSONArray members;
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    Shop(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = JSON.parseObject(text, Feature.OrderedField);
        members = data.getJSONArray("members");
    }

    /** The reply (a JSONObject, or a JSONArray for appGetCat) to a /widget action with its param JSON. */
    synchronized Object widget(String action, JSONObject p) {
        switch (action == null ? "" : action) {
        case "appCheckMobile":
            return result(member("mobile", p.getString("username")) != null ? "1" : "0", null);
        case "appSmsValidcodeRegister":
            return smsCode(p);
        case "appRegister":
            return register(p);
        case "appLogin":
            return login(p);
        case "appQuery":
            return query(p);
        case "appSavePic":
            return savePic(p);
        case "appGetCat":
            return withFullUrls(data.getJSONArray("categories"));
        case "appIndex":
            return index();
        case "appSearch":
            return search(p);
        case "appVersion":
            return version();
        default:
            return result("0", "未知操作");
        }
    }

    /** {"result":"1","count":"N"}: the member's unread messages, 0 for an unknown one. */
    synchronized JSONObject unreadCount(String memberId) {
        JSONObject m = member("member_id", memberId);
        JSONObject r = result("1", null);
        r.put("count", String.valueOf(m == null ? 0 : m.getIntValue("unread")));
        return r;
    }

    /** Path of the apk in the stubs folder (and in its URL). */
    synchronized String apkPath() {
        return data.getJSONObject("version").getString("apk");
    }

    /** The code goes to the phone, here the file shopstub-sms/(mobile) under java.io.tmpdir; the reply holds no code. */
    private JSONObject smsCode(JSONObject p) {
        String mobile = p.getString("mobileNo");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        File sms = new File(new File(System.getProperty("java.io.tmpdir"), "shopstub-sms"), mobile.replaceAll("\\D", ""));
        try {
            sms.getParentFile().mkdirs();
            Files.write(sms.toPath(), code.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result("1", null);
    }

    private JSONObject register(JSONObject p) {
        String mobile = p.getString("userName");
        if (member("mobile", mobile) != null) {
            return result("0", "该手机号已经被注册");
        }
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(p.getString("mobileValidcode"))) {
            return result("0", "短信验证码错误");
        }
        smsCodes.remove(mobile);
        int maxId = 0;
        for (int i = 0; i < members.size(); i++) {
            maxId = Math.max(maxId, Integer.parseInt(members.getJSONObject(i).getString("member_id")));
        }
        JSONObject m = new JSONObject(true);
        m.put("member_id", String.valueOf(maxId + 1));
        m.put("mobile", mobile);
        m.put("password", p.getString("pwd"));
        m.put("merchant_id", null);
        m.put("face", "");
        m.put("favorites", 0);
        m.put("point", 0);
        m.put("advance", "0.00");
        m.put("unread", 0);
        members.add(m);
        JSONObject r = result("1", "注册成功");
        r.put("memberId", m.getString("member_id"));
        return r;
    }

    private JSONObject login(JSONObject p) {
        JSONObject m = member("mobile", p.getString("username"));
        String password = p.getString("password");
        if (m == null || password == null || !password.equalsIgnoreCase(m.getString("password"))) {
            return result("0", "用户名或密码错误");
        }
        JSONObject r = result("1", "登录成功");
        r.put("memberId", m.getString("member_id"));
        String merchantId = m.getString("merchant_id");
        r.put("merchantId", merchantId == null ? "null" : merchantId);
        return r;
    }

    private JSONObject query(JSONObject p) {
        JSONObject m = member("member_id", p.getString("memberId"));
        if (m == null) {
            return result("0", "会员不存在");
        }
        JSONObject r = result("1", "查询成功");
        r.put("userName", m.getString("mobile"));
        String face = m.getString("face");
        r.put("facePic", face == null || face.isEmpty() ? "" : SITE + "/" + face);
        r.put("myFavorites", m.getString("favorites"));
        r.put("myPoint", m.getString("point"));
        r.put("myAdvance", m.getString("advance"));
        return r;
    }

    private JSONObject savePic(JSONObject p) {
        JSONObject m = member("member_id", p.getString("memberId"));
        if (m == null) {
            return result("0", "会员不存在");
        }
        m.put("face", p.getString("path"));
        return result("1", "保存成功");
    }

    private JSONObject index() {
        JSONObject r = new JSONObject(true);
        r.put("mobileSiteMenu", withFullUrls(data.getJSONArray("menu")));
        r.put("mobileBanner", withFullUrls(data.getJSONArray("banner")));
        r.put("mobileFloor", withFullUrls(data.getJSONArray("floors")));
        r.put("mobileIndexCommon", "0");
        return r;
    }

    private JSONObject version() {
        JSONObject v = data.getJSONObject("version");
        JSONObject r = result("1", null);
        r.put("versionCode", v.getString("versionCode"));
        r.put("versionName", v.getString("versionName"));
        r.put("url", SITE + "/" + v.getString("apk"));
        return r;
    }

    /**
     * keyword (in the name) and cat (that category or any below it) set the scope, from which the brand, price and
     * prop choices are built; brand, price "min_max" and prop "name:value,..." narrow the result; sort codes
     * price 3/2, evaluation 5/4, sales 7/6, new 9/8 (odd ascending); pages of PAGE_SIZE from pageNo 1.
     */
    private JSONObject search(JSONObject p) {
        String keyword = param(p, "keyword").toLowerCase(Locale.ROOT);
        String cat = param(p, "cat");
        String brand = param(p, "brand");
        String price = param(p, "price");
        String prop = param(p, "prop");
        String sort = param(p, "sort");
        String pageNo = param(p, "pageNo");
        int page = pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo);

        Set<String> cats = null;
        if (!cat.isEmpty()) {
            cats = new HashSet<String>();
            collectCats(data.getJSONArray("categories"), cat, false, cats);
        }
        List<JSONObject> scope = new ArrayList<JSONObject>();
        List<JSONObject> hits = new ArrayList<JSONObject>();
        JSONArray goods = data.getJSONArray("goods");
        for (int i = 0; i < goods.size(); i++) {
            JSONObject g = goods.getJSONObject(i);
            if (!g.getString("name").toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            if (cats != null && !cats.contains(g.getString("cat_id"))) {
                continue;
            }
            scope.add(g);
            if (!brand.isEmpty() && !brand.equals(g.getString("brand_id"))) {
                continue;
            }
            if (!price.isEmpty() && !inRange(g.getDoubleValue("price"), price)) {
                continue;
            }
            if (!prop.isEmpty() && !hasProps(g, prop)) {
                continue;
            }
            hits.add(g);
        }
        if (!sort.isEmpty()) {
            hits.sort(order(sort));
        }

        JSONArray pageGoods = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < hits.size() && i < page * PAGE_SIZE; i++) {
            pageGoods.add(goodsItem(hits.get(i)));
        }
        JSONObject list = new JSONObject(true);
        list.put("result", pageGoods);
        list.put("totalCount", hits.size());

        JSONObject selectors = new JSONObject(true);
        selectors.put("prop", propChoices(scope));
        selectors.put("brand", brandChoices(scope));
        selectors.put("price", priceChoices(scope));

        JSONObject r = new JSONObject(true);
        r.put("goodslistJson", list);
        r.put("selectorMapJson", selectors);
        return r;
    }

    /** The app may send an unset field as "null". */
    private static String param(JSONObject p, String key) {
        String v = p.getString(key);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    /** Adds the ids of the category cat and of every category below it. */
    private static void collectCats(JSONArray nodes, String cat, boolean inside, Set<String> out) {
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            boolean in = inside || cat.equals(node.getString("cat_id"));
            if (in) {
                out.add(node.getString("cat_id"));
            }
            collectCats(node.getJSONArray("children"), cat, in, out);
        }
    }

    /** "min_max", min inclusive, max exclusive; an empty side is open. */
    private static boolean inRange(double price, String range) {
        int sep = range.indexOf('_');
        String min = sep < 0 ? range : range.substring(0, sep);
        String max = sep < 0 ? "" : range.substring(sep + 1);
        return (min.isEmpty() || price >= Double.parseDouble(min)) && (max.isEmpty() || price < Double.parseDouble(max));
    }

    /** Every "name:value" of the comma-separated list must be one of the goods' props. */
    private static boolean hasProps(JSONObject g, String props) {
        JSONObject own = g.getJSONObject("props");
        for (String pv : props.split(",")) {
            int sep = pv.indexOf(':');
            if (sep < 0 || own == null || !pv.substring(sep + 1).equals(own.getString(pv.substring(0, sep)))) {
                return false;
            }
        }
        return true;
    }

    private static Comparator<JSONObject> order(String sort) {
        int code = Integer.parseInt(sort);
        Comparator<JSONObject> c;
        switch (code) {
        case 2: case 3:
            c = Comparator.comparingDouble(g -> g.getDoubleValue("price"));
            break;
        case 4: case 5:
            c = Comparator.comparingInt(g -> g.getIntValue("total_appraise_count"));
            break;
        case 6: case 7:
            c = Comparator.comparingInt(g -> g.getIntValue("buy_count"));
            break;
        default:
            c = Comparator.comparing(g -> g.getString("add_time"));
            break;
        }
        if (code % 2 == 0) {
            c = c.reversed();
        }
        return c.thenComparingInt(g -> g.getIntValue("goods_id"));
    }

    private JSONObject goodsItem(JSONObject g) {
        JSONObject item = new JSONObject(true);
        item.put("goods_id", g.getIntValue("goods_id"));
        item.put("name", g.getString("name"));
        item.put("site_name", siteName(g.getIntValue("merchant_id")));
        item.put("price", String.format(Locale.ROOT, "%.2f", g.getDoubleValue("price")));
        item.put("mktprice", String.format(Locale.ROOT, "%.2f", g.getDoubleValue("mktprice")));
        item.put("buy_count", g.getIntValue("buy_count"));
        item.put("total_appraise_count", g.getIntValue("total_appraise_count"));
        item.put("thumbnail", SITE + "/" + g.getString("thumbnail"));
        item.put("merchant_id", g.getIntValue("merchant_id"));
        return item;
    }

    private String siteName(int merchantId) {
        JSONArray merchants = data.getJSONArray("merchants");
        for (int i = 0; i < merchants.size(); i++) {
            if (merchants.getJSONObject(i).getIntValue("merchant_id") == merchantId) {
                return merchants.getJSONObject(i).getString("site_name");
            }
        }
        return "";
    }

    /** Each prop name of the data file that the scope's goods have, with the values they have, in the file's order. */
    private JSONArray propChoices(List<JSONObject> scope) {
        JSONArray out = new JSONArray();
        JSONArray props = data.getJSONArray("props");
        for (int i = 0; i < props.size(); i++) {
            String name = props.getJSONObject(i).getString("name");
            JSONArray values = props.getJSONObject(i).getJSONArray("values");
            JSONArray valueList = new JSONArray();
            for (int j = 0; j < values.size(); j++) {
                String value = values.getString(j);
                for (JSONObject g : scope) {
                    JSONObject own = g.getJSONObject("props");
                    if (own != null && value.equals(own.getString(name))) {
                        JSONObject s = new JSONObject(true);
                        s.put("name", value);
                        s.put("value", name + ":" + value);
                        s.put("selected", false);
                        valueList.add(s);
                        break;
                    }
                }
            }
            if (!valueList.isEmpty()) {
                JSONObject prop = new JSONObject(true);
                prop.put("name", name);
                prop.put("valueList", valueList);
                out.add(prop);
            }
        }
        return out;
    }

    private JSONArray brandChoices(List<JSONObject> scope) {
        JSONArray out = new JSONArray();
        JSONArray brands = data.getJSONArray("brands");
        for (int i = 0; i < brands.size(); i++) {
            JSONObject b = brands.getJSONObject(i);
            for (JSONObject g : scope) {
                if (g.getIntValue("brand_id") == b.getIntValue("brand_id")) {
                    JSONObject brand = new JSONObject(true);
                    brand.put("brand_id", b.getIntValue("brand_id"));
                    brand.put("name", b.getString("name"));
                    brand.put("selected", false);
                    out.add(brand);
                    break;
                }
            }
        }
        return out;
    }

    private JSONArray priceChoices(List<JSONObject> scope) {
        JSONArray out = new JSONArray();
        JSONArray prices = data.getJSONArray("prices");
        for (int i = 0; i < prices.size(); i++) {
            JSONObject pr = prices.getJSONObject(i);
            for (JSONObject g : scope) {
                if (inRange(g.getDoubleValue("price"), pr.getString("min") + "_" + pr.getString("max"))) {
                    JSONObject price = new JSONObject(true);
                    price.put("min", pr.getIntValue("min"));
                    price.put("max", pr.getIntValue("max"));
                    price.put("text", pr.getString("text"));
                    price.put("selected", false);
                    out.add(price);
                    break;
                }
            }
        }
        return out;
    }

    private JSONObject member(String key, String value) {
        for (int i = 0; i < members.size(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (value != null && value.equals(m.getString(key))) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject result(String result, String rspMsg) {
        JSONObject r = new JSONObject(true);
        r.put("result", result);
        if (rspMsg != null) {
            r.put("rspMsg", rspMsg);
        }
        return r;
    }

    /** A copy in which every "image" path of the data file is a full URL. */
    private static Object withFullUrls(Object node) {
        if (node instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (Object o : (JSONArray) node) {
                copy.add(withFullUrls(o));
            }
            return copy;
        }
        if (node instanceof JSONObject) {
            JSONObject copy = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
                Object v = e.getValue();
                copy.put(e.getKey(), e.getKey().equals("image") ? SITE + "/" + v : withFullUrls(v));
            }
            return copy;
        }
        return node;
    }
}
