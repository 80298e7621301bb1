/*
 * Binds to the Play billing service on construction, and once connected reads the product details
 * and the owned purchases. Owned purchases are kept in a map from product id to Purchase.
 * readPurchases replaces that map from the service's list, and activityResult adds to it after a
 * buy; both pass every entry through verify. The owning activity must forward onActivityResult,
 * onResume, onPause and onDestroy: pause and resume decide whether callbacks run at once or are
 * held, and destroy unbinds. Calls to the service block until it answers.
 */
package com.cydera.cornerfly.ecommerce;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cydera.cornerfly.ecommerce.data.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of Google Play's In-app Billing service (version 3). Without the service, or with a null
 * binder, nothing is owned and nothing can be bought. A purchase counts only when its signature
 * verifies against the app's key and its state is SUCCESSFULLY.
 */
public class GoogleEcommerce {

    /**
     * The products the app sells.
     */
    public static final String[] PRODUCTS = {"product.upgrade", "product.donate"};

    /**
     * activityResult ignores results with any other request code, so this value must not clash
     * with the activity's own requests.
     */
    private static final int REQUEST_PURCHASE = 3001;

    private final Activity activity;
    /**
     * Read by verify on every call to build the public key.
     */
    private final String base64Key;

    /**
     * Null until onServiceConnected, and again after a disconnect or destroy; every service call
     * checks it first.
     */
    private IInAppBillingService service;
    private Callback callback = new DefaultCallback();
    /**
     * readPurchases replaces this map whole, and activityResult adds to it.
     */
    private Map<String, Purchase> purchases = new HashMap<>();

    // Callbacks are held here while paused and run on the next resume.
    private final List<Runnable> held = new ArrayList<>();
    /**
     * Starts false, so callbacks that come before the first pause run at once.
     */
    private boolean paused;
    /**
     * True only when bindService succeeded, so destroy unbinds only what was bound.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            // Both reads run as soon as the service connects; each delivers its callback only when
            // the service answers with code 0.
            readProducts();
            readPurchases();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Purchases already held are kept; only new service calls stop until a reconnect.
            service = null;
        }
    };

    public GoogleEcommerce(Activity activity, String base64Key) {
        this.activity = activity;
        this.base64Key = base64Key;

        // Naming the package makes the intent explicit, which bindService requires from Android 5
        // on, and binds only to the Play Store app.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        try {
            // bindService returns false when no such service exists; bound then stays false and
            // service stays null, so nothing can be bought.
            bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.w("Ecommerce", "bind() " + e);
        }
    }

    public GoogleEcommerce setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public boolean isUpgraded() {
        // True when any verified purchase is held, whichever product it is; an empty map, as
        // before the service connects, gives false.
        return !purchases.isEmpty();
    }

    public boolean isPurchased(String productId) {
        return purchases.containsKey(productId);
    }

    /**
     * Asks the service for the buy intent and starts it. The result comes back through the
     * activity's onActivityResult, which hands it to activityResult.
     */
    public void purchase(String productId) {
        if (service == null) return;
        try {
            // Asks for API version 3 and the in-app type, with an empty developer payload.
            Bundle result = service.getBuyIntent(3, activity.getPackageName(), productId, "inapp", "");
            PendingIntent buyIntent = result.getParcelable("BUY_INTENT");
            // A response code of 0 means success in this API. Any other code, or a missing intent,
            // is only logged.
            if (result.getInt("RESPONSE_CODE") == 0 && buyIntent != null) {
                // The request code ties the result to activityResult; the empty Intent and the
                // zero flags add nothing to the sender's own intent.
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
            } else {
                Log.w("Ecommerce", "purchase() response " + result.getInt("RESPONSE_CODE"));
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Log.w("Ecommerce", "purchase() " + e);
        }
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled flows, other requests and results without data are ignored, and no callback
        // runs.
        if (requestCode != REQUEST_PURCHASE || resultCode != Activity.RESULT_OK || data == null) return;

        final Purchase purchase = verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        if (purchase != null) {
            // Keyed by product, so a later purchase of the same product replaces the entry.
            purchases.put(purchase.productId, purchase);
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onPurchased(GoogleEcommerce.this, purchase.productId);
                }
            });
        }
    }

    /**
     * Held callbacks run in the order they were held, before the new read. The read's own callback
     * runs at once because paused is already false.
     */
    public void resume() {
        paused = false;
        for (Runnable runnable : held) runnable.run();
        held.clear();
        readPurchases();
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        // The flag is reset after unbinding, so a second destroy does not unbind again.
        if (bound) activity.unbindService(connection);
        bound = false;
        service = null;
    }

    private void readProducts() {
        if (service == null) return;
        try {
            Bundle skus = new Bundle();
            // The product list goes as ITEM_ID_LIST. Only the response code of the answer is read,
            // and it decides whether onProducts is called.
            skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList(PRODUCTS)));
            if (service.getSkuDetails(3, activity.getPackageName(), "inapp", skus).getInt("RESPONSE_CODE") == 0) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProducts(GoogleEcommerce.this);
                    }
                });
            }
        } catch (RemoteException e) {
            Log.w("Ecommerce", "products() " + e);
        }
    }

    /**
     * The service's list replaces the owned purchases; only those that count are kept.
     */
    private void readPurchases() {
        if (service == null) return;
        try {
            // A null continuation token asks for the first page of results.
            Bundle result = service.getPurchases(3, activity.getPackageName(), "inapp", null);
            if (result.getInt("RESPONSE_CODE") != 0) return;

            List<String> data = result.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = result.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Built aside and swapped in at the end, so a failed call or a non-zero response code
            // leaves the previous map in place.
            Map<String, Purchase> owned = new HashMap<>();
            // The two lists are read side by side: the i-th signature belongs to the i-th data
            // string.
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = verify(data.get(i), signatures.get(i));
                // Entries that fail verify are dropped. Two entries for the same product keep the
                // later one.
                if (purchase != null) owned.put(purchase.productId, purchase);
            }
            purchases = owned;

            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onPurchases(GoogleEcommerce.this);
                }
            });
        } catch (RemoteException e) {
            Log.w("Ecommerce", "purchases() " + e);
        }
    }

    /**
     * Gives the parsed purchase when the signature verifies (SHA1withRSA against the app's X.509
     * key) and its state is SUCCESSFULLY, else null.
     */
    private Purchase verify(String data, String signature) {
        if (data == null || signature == null) return null;
        try {
            // The key is decoded and parsed on every call. If it fails to decode or parse, the
            // catch returns null and no purchase verifies.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string, so the string is
            // verified before it is parsed.
            verifier.update(data.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) return null;

            Purchase purchase = new Purchase(new JSONObject(data), signature);
            return purchase.purchaseState == Purchase.State.SUCCESSFULLY ? purchase : null;
        } catch (JSONException | java.io.IOException | java.security.GeneralSecurityException | IllegalArgumentException e) {
            Log.w("Ecommerce", "verify() " + e);
            return null;
        }
    }

    private void deliver(Runnable runnable) {
        // Between pause and resume the callback is queued rather than run. Each held callback runs
        // later, including several of the same kind.
        if (paused) held.add(runnable);
        else runnable.run();
    }

    /**
     * The three events: the product details were answered, the owned purchases were read again,
     * and a new purchase was verified. Each passes the client, so the receiver can ask isPurchased
     * or isUpgraded.
     */
    public interface Callback {

        void onProducts(GoogleEcommerce ecommerce);

        void onPurchases(GoogleEcommerce ecommerce);

        void onPurchased(GoogleEcommerce ecommerce, String productId);
    }

    /**
     * Adds nothing to any callback, for screens that only start purchases.
     */
    public static class DefaultCallback implements Callback {

        @Override
        public void onProducts(GoogleEcommerce ecommerce) {
        }

        @Override
        public void onPurchases(GoogleEcommerce ecommerce) {
        }

        @Override
        public void onPurchased(GoogleEcommerce ecommerce, String productId) {
        }
    }
}
