/*
 * Holds one purchase record parsed from a JSON object together with its separate signature string;
 * the constructor copies the keys named by the RESPONSE_ constants into public fields and maps the
 * numeric state code to State through getState.
 */
package com.cydera.cornerfly.ecommerce.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public static final String RESPONSE_PAYLOAD = "developerPayload";
    public static final String RESPONSE_PURCHASE_TOKEN = "purchaseToken";

    public static final String RESPONSE_AUTO_RENEWING = "autoRenewing";

    public static final String RESPONSE_ORDER_ID = "orderId";
    public static final String RESPONSE_PACKAGE_NAME = "packageName";

    public static final String RESPONSE_PRODUCT_ID = "productId";
    public static final String RESPONSE_PURCHASE_STATE = "purchaseState";

    public String orderId;
    public String packageName;

    public String productId;
    public State purchaseState;

    public String developerPayload;
    public String purchaseToken;

    public boolean autoRenewing;

    public String signature;

    public Purchase(JSONObject object, String signature) throws JSONException {
        orderId = object.optString(RESPONSE_ORDER_ID);
        packageName = object.optString(RESPONSE_PACKAGE_NAME);

        productId = object.optString(RESPONSE_PRODUCT_ID);
        // A missing purchaseState falls back to 1, which getState turns into CANCELED rather than
        // SUCCESSFULLY.
        purchaseState = getState(object.optInt(RESPONSE_PURCHASE_STATE, 1));

        developerPayload = object.optString(RESPONSE_PAYLOAD);
        // Only the token is read with getString, so an object without purchaseToken makes the
        // constructor throw JSONException, while every other key falls back to a default.
        purchaseToken = object.getString(RESPONSE_PURCHASE_TOKEN);

        autoRenewing = object.optBoolean(RESPONSE_AUTO_RENEWING);
        this.signature = signature;
    }

    public static State getState(int state) {
        switch (state) {
            // Codes outside 0 to 3, such as 7 or -1, fall through default into case 1 and read as
            // CANCELED.
            default:
            case 1:
                return State.CANCELED;

            case 0:
                return State.SUCCESSFULLY;

            case 2:
                return State.REFUNDED;

            case 3:
                return State.EXPIRED;
        }
    }

    public enum State {
        SUCCESSFULLY,
        CANCELED,
        REFUNDED,
        EXPIRED
    }
}
