// Stand-in for the app's backend: the wallet. The coin packages on sale (GetCoinProducts, the "coinProducts"
// table {id, productId, coins}), the orders the app opens (CreateOrder, "orders" {id, uid, product, createAt}), and
// the check of a Google Play purchase (VerifyPurchase, "purchases" {id, uid, productId, purchaseData, signature,
// status}). The stand-in cannot ask Google Play whether a purchase was paid, so it grants nothing: status 0.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class WalletActions {
    private WalletActions() {
    }

    public static void register() {
        Actions.action("GetCoinProducts", WalletActions::products);
        Actions.action("CreateOrder", WalletActions::createOrder);
        Actions.action("VerifyPurchase", WalletActions::verifyPurchase);
    }

    /** {productId: {"coins": n}}, as WalletProductsResponseHandler reads it (no envelope). */
    static Object products(Req req, Store s) {
        Store.Table table = s.table("coinProducts");
        if (table.size() == 0) {
            for (int coins : new int[]{60, 300, 980}) {
                JSONObject row = new JSONObject(true);
                row.put("productId", "kushow_coins_" + coins);
                row.put("coins", coins);
                table.insert(row);
            }
        }
        JSONObject out = new JSONObject(true);
        for (JSONObject row : table.all()) {
            JSONObject coins = new JSONObject();
            coins.put("coins", row.getIntValue("coins"));
            out.put(row.getString("productId"), coins);
        }
        return Reply.json(out);
    }

    static Object createOrder(Req req, Store s) {
        JSONObject user = AccountActions.self(req, s);
        if (user == null) {
            return Reply.error(10001, "uid and token do not match");
        }
        JSONObject order = new JSONObject(true);
        order.put("uid", user.getIntValue("uid"));
        order.put("product", req.str("product", ""));
        order.put("createAt", System.currentTimeMillis());
        s.table("orders").insert(order);
        JSONObject out = new JSONObject();
        out.put("orderId", order.getIntValue("id"));
        return out;
    }

    /** Kept for the record; complete_status 0 (not granted), since no payment can be confirmed here. */
    static Object verifyPurchase(Req req, Store s) {
        JSONObject user = AccountActions.self(req, s);
        if (user == null) {
            return Reply.error(10001, "uid and token do not match");
        }
        String data = req.str("purchaseData", "");
        JSONObject purchase = new JSONObject(true);
        purchase.put("uid", user.getIntValue("uid"));
        purchase.put("productId", req.str("productId", ""));
        purchase.put("purchaseData", data);
        purchase.put("signature", req.str("signature", ""));
        purchase.put("status", 0);
        s.table("purchases").insert(purchase);
        String orderId = "";
        try {
            orderId = JSON.parseObject(data).getString("orderId");
        } catch (RuntimeException e) {
            // not JSON: no order id
        }
        JSONObject out = new JSONObject(true);
        out.put("tradeId", purchase.getIntValue("id"));
        out.put("complete_status", 0);
        out.put("transaction_id", orderId == null ? "" : orderId);
        return out;
    }
}
