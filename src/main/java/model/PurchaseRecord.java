package model;

/**
 * One Play purchase as kept beside its inapp_details record: order id, purchase time, product id,
 * token, developer payload and state, as billing gives them.
 */
public class PurchaseRecord {

    private Object orderId;
    private Object purchaseTime;
    private Object productId;
    private String purchaseToken;
    private String developerPayload;
    private Object purchaseState;

    public PurchaseRecord(Object orderId, Object purchaseTime, Object productId, String purchaseToken,
                          String developerPayload, Object purchaseState) {
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
    }
}
