package shiva;

import android.app.PendingIntent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service (API version 3), which is not rebuilt: it answers
 * unpaid, with the products of billing-catalogue.json. Only a test's own call gives it an owned
 * purchase (own) or a buy intent to answer with (setBuyIntent).
 */
public class PlayBillingService extends IInAppBillingService.Stub {
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;
	/** How many owned purchases one getPurchases answer holds before its continuation token. */
	static final int PAGE = 2;

	private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	// owned purchases: purchase token -> {purchase JSON, signature}
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private PendingIntent buyIntent = null;

	public PlayBillingService() {
		try (InputStream in = PlayBillingService.class.getResourceAsStream("billing-catalogue.json")) {
			JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < products.length(); i++) {
				catalogue.put(products.getJSONObject(i).getString("productId"), products.getJSONObject(i).toString());
			}
		} catch (Exception e) {
			throw new IllegalStateException("billing-catalogue.json", e);
		}
	}

	/** For tests: the user owns this purchase. */
	public void own(String purchaseJson, String signature) throws JSONException {
		owned.put(new JSONObject(purchaseJson).getString("purchaseToken"), new String[] { purchaseJson, signature });
	}

	/** For tests: getBuyIntent answers with this intent. */
	public void setBuyIntent(PendingIntent intent) {
		buyIntent = intent;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Any version other than 3 or any type other than "inapp" gets BILLING_UNAVAILABLE here,
		// including "subs", which Google Play answers OK where subscriptions are supported.
		return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku));
			}
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// Without a buy intent set by a test, this class answers USER_CANCELED with no BUY_INTENT,
		// whereas Google Play returns a buy intent for a product it can sell.
		if (buyIntent == null) {
			return response(USER_CANCELED);
		}
		Bundle answer = response(OK);
		answer.putParcelable("BUY_INTENT", buyIntent);
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// The continuation token here is a plain index into the owned purchases and each page
		// holds only PAGE purchases, unlike Google Play, whose tokens are opaque. The type,
		// version and package arguments are ignored, so purchases of every type come back.
		int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		ArrayList<String> purchases = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		ArrayList<String[]> all = new ArrayList<String[]>(owned.values());
		for (int i = from; i < Math.min(from + PAGE, all.size()); i++) {
			purchases.add(all.get(i)[0]);
			signatures.add(all.get(i)[1]);
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		if (from + PAGE < all.size()) {
			answer.putString("INAPP_CONTINUATION_TOKEN", Integer.toString(from + PAGE));
		}
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
