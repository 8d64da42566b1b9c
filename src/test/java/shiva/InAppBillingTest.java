/*
 * Drives billing two ways: through the InAppBilling plug-in, with engineSends and the replies in
 * calls(), and through IabHelper directly, with results collecting what its listeners receive. The
 * key is KEY, which is no valid encoded RSA key, so every purchase here fails verification. That
 * is why owned purchases never reach the inventory and a purchase with response 0 ends as -1003.
 * Behaviour of the billing service comes from Device.billing or a PlayBillingService installed by
 * the test.
 */
package shiva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrerio.inappbilling.InAppBilling;
import com.cyrerio.inappbilling.util.IabHelper;
import com.cyrerio.inappbilling.util.IabResult;
import com.cyrerio.inappbilling.util.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingTest extends GameTest {
	private static final String NS = "com.cyrerio.inappbilling";
	/**
	 * Only productId and purchaseToken are set; Purchase reads any other field as "".
	 */
	private static final String PURCHASE = "{\"productId\":\"coins_100\",\"purchaseToken\":\"token-1\"}";
	private static final String SIGNATURE = "c2lnbmF0dXJl";
	private final List<IabResult> results = new ArrayList<IabResult>();

	private void initialize() throws Exception {
		engineSends(NS, "sAction", "onInitialize", "sInitKey", "KEY");
	}

	private IabHelper setUp() {
		IabHelper helper = new IabHelper(game, "KEY");
		helper.startSetup(results::add);
		idle();
		return helper;
	}

	private void offerBuyIntent() {
		Device.billing.setBuyIntent(PendingIntent.getActivity(game, 0, new Intent("com.android.vending.billing.PURCHASE"), 0));
	}

	private static Intent purchaseResult(int response) {
		return new Intent().putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", PURCHASE)
				.putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
	}

	@Test
	public void initializeSetsUpBillingAndAnswers() throws Exception {
		initialize();
		// The reply's numbers are doubles and its parameters are sorted by name, as in nSize=0.0
		// elsewhere.
		assertEquals(List.of("SNB " + NS + " {sAction=onIsInitialized}"), calls());
	}

	@Test
	public void destroyingTheGameUnbindsTheBillingService() throws Exception {
		initialize();
		InAppBilling.getInstance().onDestroy();
		assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void inventoryHasNoOwnedSkusWhileUnpaid() throws Exception {
		initialize();
		engineSends(NS, "sAction", "onQueryInventory");
		// Index 1 skips the onIsInitialized reply that initialize produced.
		assertEquals("SNB " + NS + " {nSize=0.0, sAction=onReceiveInventory}", calls().get(1));
	}

	@Test
	public void metaDataDescribesEachAskedSkuOfTheCatalogue() throws Exception {
		initialize();
		engineSends(NS, "sAction", "onQueryMetaData", "sSkusCsv", "coins_100,no_such_sku,island_pass");
		// The unknown SKU is absent, so nSize is 2 and island_pass takes index 1; values are
		// prefixed by their position.
		assertEquals("SNB " + NS + " {0_Description=A small bag of coins., 0_Price=€0.99, 0_PriceAmountMicros=990000.0, "
				+ "0_PriceCurrencyCode=EUR, 0_Sku=coins_100, 0_Title=100 Coins, 0_Type=inapp, 1_Description=Opens every island., "
				+ "1_Price=€1.99, 1_PriceAmountMicros=1990000.0, 1_PriceCurrencyCode=EUR, 1_Sku=island_pass, 1_Title=Island Pass, "
				+ "1_Type=inapp, nSize=2.0, sAction=onReceiveMetaData}", calls().get(1));
	}

	@Test
	public void anUnpaidOrUnverifiedPurchaseGetsNoReply() throws Exception {
		initialize();
		engineSends(NS, "sAction", "onRequestProductPurchase", "sId", "coins_100");
		// Without an offered buy intent nothing is started, so there is no intent sender request.
		assertNull(shadowOf(game).getLastIntentSenderRequest());

		offerBuyIntent();
		engineSends(NS, "sAction", "onRequestProductPurchase", "sId", "coins_100");
		// The plug-in launches its purchases with request code 10001.
		assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		shadowOf(game).callOnActivityResult(10001, Activity.RESULT_OK, purchaseResult(0));
		// The only call is the initialize reply, because the purchase fails verification.
		assertEquals(1, calls().size());
	}

	@Test
	public void consumingASkuThatIsNotOwnedGetsNoReply() throws Exception {
		initialize();
		engineSends(NS, "sAction", "onConsumeProduct", "sId", "coins_100");
		assertEquals(1, calls().size());
	}

	@Test
	public void setupFailsWithoutBillingSupportOrService() throws Exception {
		Device.install(new PlayBillingService() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				// 3 is the billing-unavailable code.
				return BILLING_UNAVAILABLE;
			}
		});
		initialize();
		// Failed setup means initialize gets no reply.
		assertTrue(calls().isEmpty());
		setUp();
		// After this the next bind fails, so the second setUp reports 3 synchronously rather than
		// from isBillingSupported.
		shadowOf(game.getApplication()).declareActionUnbindable(Device.BILLING_BIND);
		setUp();
		assertEquals(3, results.get(0).getResponse());
		assertEquals(3, results.get(1).getResponse());
	}

	@Test
	public void inventoryFollowsContinuationTokensAndKeepsOnlyVerifiedPurchases() throws Exception {
		for (int i = 0; i < 3; i++) {
			Device.billing.own("{\"productId\":\"sku" + i + "\",\"purchaseToken\":\"t" + i + "\"}", SIGNATURE);
		}
		// All three owned purchases fail verification, so none are added and each is logged as a
		// warning.
		assertTrue(setUp().queryInventory(false, null, null).getAllOwnedSkus().isEmpty());
		assertEquals(3, ShadowLog.getLogsForTag("IabHelper").stream().filter(log -> log.type == Log.WARN).count());
	}

	@Test
	public void failingResponsesThrow() throws Exception {
		Device.install(new PlayBillingService() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle error = new Bundle();
				error.putInt("RESPONSE_CODE", 6);
				return error;
			}
		});
		IabHelper helper = setUp();
		assertEquals(6, assertThrows(IabHelper.IabException.class, () -> helper.queryInventory(true, null, null)).getResult().getResponse());
		// The purchase is not yet owned, so consuming it returns 8.
		assertEquals(8, assertThrows(IabHelper.IabException.class, () -> helper.consume(new Purchase(PURCHASE))).getResult().getResponse());
		assertThrows(IabHelper.IabException.class, () -> helper.consume(null));
		Device.billing.own(PURCHASE, SIGNATURE);
		// After own, consuming succeeds and throws nothing.
		helper.consume(new Purchase(PURCHASE));
	}

	@Test
	public void thePurchaseFlowRefusesUnverifiedSignaturesAndASecondLaunch() throws Exception {
		offerBuyIntent();
		IabHelper helper = setUp();
		List<Purchase> purchases = new ArrayList<Purchase>();
		IabHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> {
			results.add(result);
			purchases.add(purchase);
		};
		helper.launchPurchaseFlow(game, "coins_100", 5, listener);
		assertThrows(IabHelper.IabAsyncInProgressException.class, () -> helper.launchPurchaseFlow(game, "coins_100", 5, listener));
		// A wrong request code returns false and leaves the flow pending, so code 5 still finds
		// it.
		assertFalse(helper.handleActivityResult(6, Activity.RESULT_OK, purchaseResult(0)));
		assertTrue(helper.handleActivityResult(5, Activity.RESULT_OK, purchaseResult(0)));
		helper.launchPurchaseFlow(game, "coins_100", 5, listener);
		assertTrue(helper.handleActivityResult(5, Activity.RESULT_CANCELED, null));
		helper.launchPurchaseFlow(game, "coins_100", 5, listener);
		assertTrue(helper.handleActivityResult(5, Activity.RESULT_OK, purchaseResult(7)));
		// results.get(0) is the setup result; the flows then yield -1003 for the unverified
		// purchase, -1005 for the cancel and the service's 7 as is.
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(1).getResponse());
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, results.get(2).getResponse());
		assertEquals(7, results.get(3).getResponse());
		assertTrue(purchases.stream().allMatch(p -> p == null));

		// An empty key or signature fails before any decoding.
		assertFalse(IabHelper.verifyPurchase("", PURCHASE, SIGNATURE));
		assertFalse(IabHelper.verifyPurchase("KEY", PURCHASE, ""));
		// A non-empty key that does not parse also verifies nothing.
		assertFalse(IabHelper.verifyPurchase("bm90IGEga2V5", PURCHASE, SIGNATURE));
	}
}
