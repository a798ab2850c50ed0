package model;

import java.util.HashMap;
import java.util.Map;

/**
 * The user_detail/{uid}/inapp_details/travel_{app}_{sku} document that records one Play purchase,
 * so a purchase can be restored from the account. The values are stored as billing gives them.
 */
public class InAppDetailRecord {

    private String appName;
    private Object orderId;
    private Object purchaseTime;
    private Object productId;
    private String developerPayload;
    private String purchaseToken;
    private Object purchaseState;

    public InAppDetailRecord(String appName, Object orderId, Object purchaseTime, Object productId,
                             String developerPayload, String purchaseToken, Object purchaseState) {
        this.appName = appName;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // loadInAppDetails queries on app_name.
        map.put("app_name", appName);
        map.put("order_id", orderId);
        map.put("purchase_time", purchaseTime);
        map.put("product_id", productId);
        map.put("developer_payload", developerPayload);
        map.put("purchase_token", purchaseToken);
        map.put("purchase_state", purchaseState);
        return map;
    }
}
