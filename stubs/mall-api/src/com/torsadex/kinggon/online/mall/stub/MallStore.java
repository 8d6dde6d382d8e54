/*
 * Stand-in for the mall's API server: its in-memory state and business rules (users, products,
 * basket, addresses, regions, orders), seeded from seed.json. Params and fields are those the
 * app's code sends and reads.
 */
package com.torsadex.kinggon.online.mall.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 商城服务端替身的数据与业务：每个接口一个分支，失败抛出{@link Refused}（应答 code 非 0）。
 */
final class MallStore {

    /** 业务拒绝，消息即应答的 message */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static final int PAGE_SIZE = 10;
    /** 订单状态：0 待审核，1 配送中，7 已完成，9 已取消 */
    private static final int PENDING = 0;
    private static final int CANCELLED = 9;
    private static final Map<Integer, String> STATUS_TEXT = new HashMap<>();

    static {
        STATUS_TEXT.put(PENDING, "待审核");
        STATUS_TEXT.put(1, "配送中");
        STATUS_TEXT.put(7, "已完成");
        STATUS_TEXT.put(CANCELLED, "已取消");
    }

    private final JsonObject mSeed;
    private final List<JsonObject> mProducts;
    private final List<JsonObject> mUsers;
    private final List<JsonObject> mBalances;
    private final List<JsonObject> mAddresses;
    private final List<JsonObject> mOrders;
    /** 购物车行：{id, cartid, productId, quantity} */
    private final List<JsonObject> mCartLines = new ArrayList<>();
    /** 用户 fid -> 购物车 id */
    private final Map<Integer, Integer> mCarts = new HashMap<>();
    /** 行政区域 fid -> 区域（省、市、区县） */
    private final Map<Integer, JsonObject> mRegions = new HashMap<>();
    private int mNextId = 1000;

    MallStore(JsonObject seed) {
        mSeed = seed;
        mProducts = list("products");
        mUsers = list("users");
        mBalances = list("balances");
        mAddresses = list("addresses");
        mOrders = list("orders");
        for (JsonElement province : seed.getAsJsonArray("provinces")) {
            indexRegion(province.getAsJsonObject(), 1, 0);
        }
    }

    /** 级别 ftype（1 省，2 市，3 区县）与上级 fsubId 由种子数据的层次得出 */
    private void indexRegion(JsonObject region, int type, int parentId) {
        region.addProperty("ftype", type);
        region.addProperty("fsubId", parentId);
        region.addProperty("fbusiness", 1);
        mRegions.put(fid(region), region);
        JsonArray children = region.getAsJsonArray(type == 1 ? "cities" : "regions");
        if (children != null) {
            for (JsonElement child : children) {
                indexRegion(child.getAsJsonObject(), type + 1, fid(region));
            }
        }
    }

    JsonElement call(String api, Map<String, String> p) {
        switch (api) {
            case "product/getAllTypes":
                return mSeed.get("types");
            case "product/getCarousel":
                return mSeed.get("carousel");
            case "product/getHot":
                return page(filter(mProducts, x -> x.get("fhot").getAsInt() == 1), p);
            case "product/getProductByType":
                return productsByType(p);
            case "product/getProductByName": {
                String name = p.getOrDefault("productName", "").toLowerCase(Locale.ROOT);
                return page(filter(mProducts, x -> str(x, "fname").toLowerCase(Locale.ROOT).contains(name)), p);
            }
            case "product/getProductById":
                return product(num(p, "productId"));
            case "product/getShoppingCart":
                return cart(user(p));
            case "product/addShoppingCart":
            case "product/modifyShoppingCart":
                return changeCart(api.equals("product/addShoppingCart"), p);
            case "product/delCartInfo":
                return deleteCartLines(p);
            case "user/login": {
                JsonObject user = userByName(need(p, "userName"));
                if (user == null || !str(user, "fpassword").equals(need(p, "password"))) {
                    throw new Refused("用户名或密码错误");
                }
                return publicUser(user);
            }
            case "user/register":
                return register(p);
            case "user/changePwd": {
                JsonObject user = userByName(need(p, "userName"));
                if (user == null || !str(user, "fpassword").equals(need(p, "oldPassword"))) {
                    throw new Refused("原密码错误");
                }
                user.addProperty("fpassword", need(p, "newPassword"));
                return new JsonPrimitive(true);
            }
            case "user/contactUs":
                return mSeed.get("contact");
            case "user/getBalance": {
                int userId = fid(user(p));
                return array(filter(mBalances, x -> num(x, "userId") == userId));
            }
            case "user/getAddress": {
                JsonArray list = new JsonArray();
                for (JsonObject address : addressesOf(user(p))) {
                    list.add(addressView(address));
                }
                return list;
            }
            case "user/addAddress":
                return addAddress(p);
            case "user/delAddress":
                mAddresses.remove(address(p));
                return new JsonPrimitive(true);
            case "user/setDefaultAddress": {
                JsonObject address = address(p);
                boolean on = "1".equals(p.get("isOpen"));
                if (on) {
                    clearDefault(num(address, "userId"));
                }
                address.addProperty("fdefault", on ? 1 : 0);
                return addressView(address);
            }
            case "user/getDefaultAddress":
                for (JsonObject address : addressesOf(user(p))) {
                    if (num(address, "fdefault") == 1) {
                        return addressView(address);
                    }
                }
                return null;
            case "city/getAllCities":
                return mSeed.get("provinces");
            case "order/getOrderList":
                return orderList(p);
            case "order/getOrderInfo":
                return orderView(order(num(p, "orderId")));
            case "order/cancelOrder": {
                JsonObject order = order(num(p, "orderId"));
                if (num(order, "userId") != num(p, "userId")) {
                    throw new Refused("订单不存在：" + p.get("orderId"));
                }
                if (num(order, "fstatus") != PENDING) {
                    throw new Refused("只有待审核的订单可以取消");
                }
                order.addProperty("fstatus", CANCELLED);
                return orderView(order);
            }
            case "order/getSalePrice": {
                user(p);
                JsonObject price = new JsonObject();
                price.addProperty("famount", amount(orderItems(p)));
                return price;
            }
            case "order/addOrder":
                return addOrder(p);
            default:
                throw new Refused("未知接口：" + api);
        }
    }

    // ---- products ----

    private JsonArray productsByType(Map<String, String> p) {
        String type = need(p, "productType");
        if (filter(list("types"), x -> str(x, "fid").equals(type)).isEmpty()) {
            throw new Refused("商品分类不存在：" + type);
        }
        List<JsonObject> rows = filter(mProducts, x -> str(x, "ftype").equals(type));
        String field = p.get("sortField");
        if (field != null && !field.isEmpty()) {
            // FVIPprice -> fvipprice, FSaleprice -> fsaleprice
            String key = field.toLowerCase(Locale.ROOT);
            if (!key.equals("fvipprice") && !key.equals("fsaleprice")) {
                throw new Refused("不支持的排序字段：" + field);
            }
            Comparator<JsonObject> order = Comparator.comparingDouble(x -> x.get(key).getAsDouble());
            String sortType = p.getOrDefault("sortType", "ASC");
            if (sortType.equalsIgnoreCase("DESC")) {
                order = order.reversed();
            } else if (!sortType.equalsIgnoreCase("ASC")) {
                throw new Refused("不支持的排序方式：" + sortType);
            }
            rows.sort(order);
        }
        return page(rows, p);
    }

    private JsonObject product(int productId) {
        return find(mProducts, productId, "商品不存在：");
    }

    // ---- basket ----

    private JsonObject cart(JsonObject user) {
        int cartId = cartId(user);
        JsonArray infos = new JsonArray();
        for (JsonObject line : filter(mCartLines, x -> num(x, "cartid") == cartId)) {
            JsonObject info = new JsonObject();
            info.addProperty("id", num(line, "id"));
            info.addProperty("cartid", cartId);
            info.addProperty("quantity", num(line, "quantity"));
            info.add("product", product(num(line, "productId")));
            infos.add(info);
        }
        JsonObject cart = new JsonObject();
        cart.add("fcartInfos", infos);
        return cart;
    }

    private int cartId(JsonObject user) {
        return mCarts.computeIfAbsent(fid(user), k -> mNextId++);
    }

    /** 加入购物车累加数量，修改则设定数量 */
    private JsonObject changeCart(boolean add, Map<String, String> p) {
        JsonObject user = user(p);
        int productId = fid(product(num(p, "productId")));
        int quantity = num(p, "productNum");
        if (quantity < 1) {
            throw new Refused("商品数量至少为1");
        }
        int cartId = cartId(user);
        List<JsonObject> lines = filter(mCartLines, x -> num(x, "cartid") == cartId && num(x, "productId") == productId);
        if (lines.isEmpty()) {
            if (!add) {
                throw new Refused("购物车中没有该商品：" + productId);
            }
            JsonObject line = new JsonObject();
            line.addProperty("id", mNextId++);
            line.addProperty("cartid", cartId);
            line.addProperty("productId", productId);
            line.addProperty("quantity", quantity);
            mCartLines.add(line);
        } else {
            JsonObject line = lines.get(0);
            line.addProperty("quantity", add ? num(line, "quantity") + quantity : quantity);
        }
        return cart(user);
    }

    private JsonObject deleteCartLines(Map<String, String> p) {
        int cartId = num(p, "cartId");
        Integer userId = null;
        for (Map.Entry<Integer, Integer> cart : mCarts.entrySet()) {
            if (cart.getValue() == cartId) {
                userId = cart.getKey();
            }
        }
        if (userId == null) {
            throw new Refused("购物车不存在：" + cartId);
        }
        Set<Integer> productIds = new HashSet<>();
        for (JsonElement id : JsonParser.parseString(need(p, "productId")).getAsJsonArray()) {
            productIds.add(id.getAsInt());
        }
        if (!mCartLines.removeIf(x -> num(x, "cartid") == cartId && productIds.contains(num(x, "productId")))) {
            throw new Refused("购物车中没有这些商品");
        }
        return cart(find(mUsers, userId, "用户不存在："));
    }

    // ---- users ----

    private JsonObject user(Map<String, String> p) {
        return find(mUsers, num(p, "userId"), "用户不存在：");
    }

    private JsonObject userByName(String userName) {
        List<JsonObject> users = filter(mUsers, x -> str(x, "fappuser").equals(userName));
        return users.isEmpty() ? null : users.get(0);
    }

    private JsonObject register(Map<String, String> p) {
        String userName = need(p, "userName");
        if (userByName(userName) != null) {
            throw new Refused("用户名已被注册：" + userName);
        }
        JsonObject user = new JsonObject();
        int fid = mNextId++;
        user.addProperty("fid", fid);
        user.addProperty("fnumber", String.format(Locale.ROOT, "M%04d", fid));
        user.addProperty("fcard", String.format(Locale.ROOT, "62008800%08d", fid));
        user.addProperty("ftelephone", need(p, "phoneNum"));
        user.addProperty("fappuser", userName);
        user.addProperty("fpassword", need(p, "password"));
        mUsers.add(user);
        return publicUser(user);
    }

    /** 应答中的用户不带密码 */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("fpassword");
        return copy;
    }

    // ---- addresses ----

    private List<JsonObject> addressesOf(JsonObject user) {
        return filter(mAddresses, x -> num(x, "userId") == fid(user));
    }

    /** 该用户的地址 addressId */
    private JsonObject address(Map<String, String> p) {
        int userId = fid(user(p));
        int addressId = num(p, "addressId");
        List<JsonObject> found = filter(mAddresses, x -> fid(x) == addressId && num(x, "userId") == userId);
        if (found.isEmpty()) {
            throw new Refused("地址不存在：" + addressId);
        }
        return found.get(0);
    }

    /** 新增地址；带有该用户已有地址的 fid 时改写该地址 */
    private JsonObject addAddress(Map<String, String> p) {
        JsonObject user = user(p);
        JsonObject in = JsonParser.parseString(need(p, "address")).getAsJsonObject();
        for (String key : new String[]{"fcontact", "fmobile", "fadress"}) {
            if (str(in, key).trim().isEmpty()) {
                throw new Refused("地址信息不完整：" + key);
            }
        }
        JsonObject province = mRegions.get(num(in, "fprovince"));
        JsonObject city = mRegions.get(num(in, "fregion"));
        JsonObject county = mRegions.get(num(in, "fcounty"));
        if (province == null || city == null || county == null || num(province, "ftype") != 1
                || num(city, "fsubId") != fid(province) || num(county, "fsubId") != fid(city)) {
            throw new Refused("所在地区无效");
        }
        JsonObject address = null;
        if (in.has("fid")) {
            int addressId = num(in, "fid");
            List<JsonObject> own = filter(addressesOf(user), x -> fid(x) == addressId);
            address = own.isEmpty() ? null : own.get(0);
        }
        if (address == null) {
            address = new JsonObject();
            address.addProperty("fid", mNextId++);
            address.addProperty("userId", fid(user));
            mAddresses.add(address);
        }
        for (String key : new String[]{"fcontact", "fmobile", "fadress"}) {
            address.addProperty(key, str(in, key));
        }
        address.addProperty("fprovince", fid(province));
        address.addProperty("fregion", fid(city));
        address.addProperty("fcounty", fid(county));
        boolean isDefault = "1".equals(str(in, "fdefault"));
        if (isDefault) {
            clearDefault(fid(user));
        }
        address.addProperty("fdefault", isDefault ? 1 : 0);
        return addressView(address);
    }

    private void clearDefault(int userId) {
        for (JsonObject address : filter(mAddresses, x -> num(x, "userId") == userId)) {
            address.addProperty("fdefault", 0);
        }
    }

    /** 地址及其省、市、区县 {fid, fname} */
    private JsonObject addressView(JsonObject address) {
        JsonObject view = address.deepCopy();
        view.add("province", regionRef(num(address, "fprovince")));
        view.add("region", regionRef(num(address, "fregion")));
        view.add("county", regionRef(num(address, "fcounty")));
        return view;
    }

    private JsonObject regionRef(int regionId) {
        JsonObject ref = new JsonObject();
        ref.addProperty("fid", regionId);
        ref.addProperty("fname", str(mRegions.get(regionId), "fname"));
        return ref;
    }

    // ---- orders ----

    private JsonObject order(int orderId) {
        return find(mOrders, orderId, "订单不存在：");
    }

    /** status 空为全部，否则为该状态；新订单在前 */
    private JsonArray orderList(Map<String, String> p) {
        int userId = fid(user(p));
        String status = p.getOrDefault("status", "");
        List<JsonObject> rows = filter(mOrders, x -> num(x, "userId") == userId
                && (status.isEmpty() || str(x, "fstatus").equals(status)));
        rows.sort(Comparator.comparingInt(x -> -fid(x)));
        JsonArray views = new JsonArray();
        for (JsonElement order : page(rows, p)) {
            views.add(orderView(order.getAsJsonObject()));
        }
        return views;
    }

    private JsonObject orderView(JsonObject order) {
        JsonObject view = order.deepCopy();
        int status = num(order, "fstatus");
        view.addProperty("fstatusDes", STATUS_TEXT.get(status));
        view.addProperty("canCancel", status == PENDING ? 1 : 0);
        view.addProperty("deliverType", num(order, "fdelivertype") == 1 ? "门店自提" : "送货上门");
        JsonArray entries = new JsonArray();
        for (JsonElement item : order.getAsJsonArray("appOrderList")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("fqty", num(item.getAsJsonObject(), "fqty"));
            entry.add("product", product(num(item.getAsJsonObject(), "productId")));
            entries.add(entry);
        }
        view.add("appOrderList", entries);
        return view;
    }

    /** orderProductList：[{fid, quantity}] -> [{fqty, productId}] */
    private JsonArray orderItems(Map<String, String> p) {
        JsonArray in = JsonParser.parseString(need(p, "orderProductList")).getAsJsonArray();
        if (in.size() == 0) {
            throw new Refused("请选择商品");
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : in) {
            JsonObject item = new JsonObject();
            int quantity = num(element.getAsJsonObject(), "quantity");
            if (quantity < 1) {
                throw new Refused("商品数量至少为1");
            }
            item.addProperty("fqty", quantity);
            item.addProperty("productId", fid(product(num(element.getAsJsonObject(), "fid"))));
            items.add(item);
        }
        return items;
    }

    /** 按售价 fsaleprice 计的金额 */
    private BigDecimal amount(JsonArray items) {
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonElement item : items) {
            BigDecimal price = product(num(item.getAsJsonObject(), "productId")).get("fsaleprice").getAsBigDecimal();
            amount = amount.add(price.multiply(BigDecimal.valueOf(num(item.getAsJsonObject(), "fqty"))));
        }
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    /** 下单：送货上门到该用户的地址 addressId，状态待审核 */
    private JsonObject addOrder(Map<String, String> p) {
        if (p.getOrDefault("addressId", "").isEmpty()) {
            throw new Refused("请选择收货地址");
        }
        JsonObject address = addressView(address(p));
        JsonArray items = orderItems(p);
        long now = new Date().getTime();
        int fid = mNextId++;
        JsonObject order = new JsonObject();
        order.addProperty("fid", fid);
        order.addProperty("userId", num(address, "userId"));
        order.addProperty("fbillNo", "KG" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now)) + fid);
        order.addProperty("fdate", now);
        order.addProperty("fdeliverDate", now + 2 * 24 * 3600 * 1000L);
        order.addProperty("fstatus", PENDING);
        order.addProperty("famount", amount(items));
        order.addProperty("fdelivertype", 2);
        order.addProperty("fdeliverAdd", str(address.getAsJsonObject("province"), "fname")
                + str(address.getAsJsonObject("region"), "fname")
                + str(address.getAsJsonObject("county"), "fname") + str(address, "fadress"));
        order.addProperty("fcontact", str(address, "fcontact"));
        order.addProperty("ftelephone", str(address, "fmobile"));
        order.add("appOrderList", items);
        mOrders.add(order);
        return orderView(order);
    }

    // ---- helpers ----

    private List<JsonObject> list(String seedKey) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : mSeed.getAsJsonArray(seedKey)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject row : rows) {
            if (keep.test(row)) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** 第 pageNum 页（从 1 起，每页 10 行） */
    private static JsonArray page(List<JsonObject> rows, Map<String, String> p) {
        int pageNum = p.containsKey("pageNum") ? num(p, "pageNum") : 1;
        if (pageNum < 1) {
            throw new Refused("页码从1开始");
        }
        int from = Math.min((pageNum - 1) * PAGE_SIZE, rows.size());
        return array(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size())));
    }

    private static JsonObject find(List<JsonObject> rows, int fid, String missing) {
        List<JsonObject> found = filter(rows, x -> fid(x) == fid);
        if (found.isEmpty()) {
            throw new Refused(missing + fid);
        }
        return found.get(0);
    }

    private static int fid(JsonObject row) {
        return num(row, "fid");
    }

    private static int num(JsonObject row, String key) {
        try {
            return row.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw new Refused("无效的数值：" + key);
        }
    }

    private static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refused("缺少参数：" + key);
        }
        return value;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(need(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Refused("无效的数值：" + key);
        }
    }
}
