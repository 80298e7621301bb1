/*
 * Tests GoogleEcommerce against a test billing binder. Each test makes a fresh RSA key pair, signs
 * JSON purchase strings with the private key and builds GoogleEcommerce with the base64 public
 * key, so only signatures made here verify. ownEcommerce swaps a screen's ecommerce field for such
 * an instance while keeping the screen's callback. The tests cover buying from Upgrade and Donate,
 * Settings reacting to an owned upgrade, filtering by signature and purchase state, callbacks held
 * back while paused, and a buy refused by the plain BillingStandIn.
 */
package com.cydera.cornerfly.ecommerce;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.cydera.cornerfly.Grants;
import com.cydera.cornerfly.R;
import com.cydera.cornerfly.activity.Donate;
import com.cydera.cornerfly.activity.Settings;
import com.cydera.cornerfly.activity.SettingsTest;
import com.cydera.cornerfly.activity.Upgrade;
import com.cydera.cornerfly.prefs.PrefsBase;
import com.cydera.ui.Seek;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases are signed with the test's own key pair and handed in through the test's own binder;
 * the test's GoogleEcommerce gets the public key.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleEcommerceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private KeyPair keys;
    private String publicKey;
    /**
     * Bound again before every test; a test that needs a different service rebinds it.
     */
    private final TestBilling billing = new TestBilling();

    /** The test's own billing service: owns what the test puts in, and sells everything. */
    private class TestBilling extends BillingStandIn {
        /**
         * data and signatures are parallel lists: index i in each belongs to the same purchase,
         * and own adds to both so they stay aligned.
         */
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        /**
         * SKU of every buy request in order, shared by all screens within one test.
         */
        final List<String> asked = new ArrayList<>();

        void own(String data, String signature) {
            this.data.add(data);
            this.signatures.add(signature);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            asked.add(sku);
            Bundle result = new Bundle();
            // Response code 0 is the billing API's OK, so the caller goes on to start BUY_INTENT.
            // Robolectric records that start as an intent sender request with a request code.
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Starts from the parent's bundle to keep whatever else it holds, then sets the lists
            // to the purchases owned here.
            Bundle result = super.getPurchases(apiVersion, packageName, type, token);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    }

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // The X.509-encoded public key, base64 on one line, is the form GoogleEcommerce takes as
        // its key.
        publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        bind(billing);
    }

    private void bind(IInAppBillingService service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), service.asBinder());
    }

    private static String purchase(String productId, int state) throws Exception {
        // purchaseState 0 is purchased and 2 is refunded in the billing API. The token is derived
        // from the product, e.g. "token-product.upgrade".
        return new JSONObject().put("productId", productId).put("purchaseState", state).put("purchaseToken", "token-" + productId).toString();
    }

    /**
     * SHA1withRSA over the UTF-8 bytes: any change to the string after signing makes verification
     * fail.
     */
    private String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Gives the screen a GoogleEcommerce with the test's key, keeping the screen's callback. */
    private GoogleEcommerce ownEcommerce(Activity screen) throws Exception {
        // getDeclaredField looks only at the screen's own class, so the ecommerce field must be
        // declared there; otherwise NoSuchFieldException is thrown.
        Field field = screen.getClass().getDeclaredField("ecommerce");
        field.setAccessible(true);
        Field callback = GoogleEcommerce.class.getDeclaredField("callback");
        callback.setAccessible(true);
        // The screen's current instance is read for its callback, so the new instance still calls
        // the screen's handlers.
        GoogleEcommerce ecommerce = new GoogleEcommerce(screen, publicKey).setCallback((GoogleEcommerce.Callback) callback.get(field.get(screen)));
        field.set(screen, ecommerce);
        // Idling lets the new instance's queued work, such as loading purchases and calling back,
        // finish before it is returned.
        shadowOf(screen.getMainLooper()).idle();
        return ecommerce;
    }

    private static Intent result(String data, String signature) {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void upgradeAndDonateBuyTheirProductAndAVerifiedResultIsPurchased() throws Exception {
        Class<?>[] screens = {Upgrade.class, Donate.class};
        int[] buttons = {R.id.upgrade, R.id.donate};
        String[] products = {"product.upgrade", "product.donate"};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            final List<String> purchased = new ArrayList<>();
            // Replacing the callback records purchases and means the screen's own handlers are not
            // called in this test.
            ownEcommerce(screen).setCallback(new GoogleEcommerce.DefaultCallback() {
                @Override
                public void onPurchased(GoogleEcommerce ecommerce, String productId) {
                    purchased.add(productId);
                }
            });

            screen.findViewById(buttons[i]).performClick();
            // asked keeps growing across iterations because billing is shared, so index i holds
            // this screen's request.
            assertEquals(products[i], billing.asked.get(i));

            String data = purchase(products[i], 0);
            // The result goes back under the request code of the last intent sender started,
            // carrying the signed data a completed buy would return.
            shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result(data, sign(data)));
            assertEquals(products[i], purchased.get(0));
        }
    }

    @Test
    public void settingsWithAVerifiedUpgradeHidesAdsAndTheUpgradeItemAndKeepsAResize() throws Exception {
        Grants.set(true, true);
        String data = purchase("product.upgrade", 0);
        billing.own(data, sign(data));
        Settings settings = SettingsTest.launch();
        // The banner still shows after launch: the screen's own GoogleEcommerce does not accept
        // the signature made with the test's key.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.banner).getVisibility());

        ArrayList<View> found = new ArrayList<>();
        settings.findViewById(R.id.navigation).findViewsWithText(found, "Upgrade", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        // Once the test-keyed instance finds the owned upgrade, the screen's callback hides the
        // banner and removes the Upgrade item.
        ownEcommerce(settings);
        assertEquals(View.GONE, settings.findViewById(R.id.banner).getVisibility());
        found.clear();
        settings.findViewById(R.id.navigation).findViewsWithText(found, "Upgrade", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());

        Seek seek = settings.findViewById(R.id.size).findViewById(R.id.seek);
        SettingsTest.drag(seek, seek.getWidth() / 2, seek.getWidth() - 1, true);
        assertEquals(seek.getMax(), new PrefsBase.CornerSettings(app).getSize());
        // With the upgrade owned, lifting at the largest size keeps it and asks for no purchase.
        assertTrue(billing.asked.isEmpty());
    }

    @Test
    public void onlyVerifiedSuccessfulPurchasesCount() throws Exception {
        String upgrade = purchase("product.upgrade", 0);
        String donate = purchase("product.donate", 0);
        String refunded = purchase("product.other", 2);
        billing.own(upgrade, sign(upgrade));
        // donate is signed over the upgrade string, so its signature does not match its own data;
        // refunded below is signed correctly but has state 2. Only product.upgrade should count.
        billing.own(donate, sign(upgrade));
        billing.own(refunded, sign(refunded));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleEcommerce ecommerce = new GoogleEcommerce(activity, publicKey);
        // Built with a key other than the test's, so the properly signed upgrade does not verify
        // and isUpgraded stays false.
        GoogleEcommerce appKeyed = new GoogleEcommerce(activity, "YOUR_BASE64_LICENSE_KEY");
        // One idle lets both instances load their purchases.
        shadowOf(activity.getMainLooper()).idle();

        assertTrue(ecommerce.isPurchased("product.upgrade"));
        assertFalse(ecommerce.isPurchased("product.donate"));
        assertFalse(ecommerce.isPurchased("product.other"));
        assertFalse(appKeyed.isUpgraded());
    }

    @Test
    public void callbacksWaitWhilePausedAndNeverRunInsideTheConstructor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        GoogleEcommerce ecommerce = new GoogleEcommerce(activity, publicKey).setCallback(new GoogleEcommerce.Callback() {
            public void onProducts(GoogleEcommerce ecommerce) {
                calls.add("products");
            }

            public void onPurchases(GoogleEcommerce ecommerce) {
                calls.add("purchases");
            }

            public void onPurchased(GoogleEcommerce ecommerce, String productId) {
                calls.add(productId);
            }
        });
        // No callback runs during construction, even for a callback set in the same expression.
        assertTrue(calls.isEmpty());
        // Pausing before the looper runs holds back the products and purchases callbacks that
        // loading would deliver.
        ecommerce.pause();
        shadowOf(activity.getMainLooper()).idle();
        ecommerce.purchase("product.donate");
        String data = purchase("product.donate", 0);
        // The buy result arrives while paused, so its callback is held back too.
        ecommerce.activityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result(data, sign(data)));
        assertTrue(calls.isEmpty());

        ecommerce.resume();
        // resume delivers the held calls in order: products, purchases, the bought product, then
        // purchases again for the refresh after the purchase.
        assertEquals("[products, purchases, product.donate, purchases]", calls.toString());
    }

    @Test
    public void theStandInRefusesABuyAndNothingChanges() {
        // With the plain BillingStandIn bound, purchase starts no intent sender, and without a
        // result nothing becomes upgraded.
        bind(new BillingStandIn());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleEcommerce ecommerce = new GoogleEcommerce(activity, publicKey);
        shadowOf(activity.getMainLooper()).idle();

        ecommerce.purchase("product.upgrade");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(ecommerce.isUpgraded());
    }
}
