/*
 * Shows the help screen with a premium upgrade button, and runs the in-app billing that unlocks
 * premium. Each onStart builds a BillingClient. When setup succeeds, it fetches the "premium"
 * product details and the existing purchases; if setup fails or the connection drops, it retries
 * with a doubling delay. Purchases from that query or from a finished purchase flow go through
 * processPurchases. There each purchased item's signature is checked against the embedded RSA key,
 * its state is recorded, and it is acknowledged if needed before grantPremium sets and persists
 * CalcConfig.keyLocked. The button asks for confirmation, then launches the purchase flow with the
 * cached product details.
 */
package com.zalvoria.calculator;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.calc.CalcConfig;
import app.calc.SettingsStore;

public class HelpActivity extends AppCompatActivity
                                implements PurchasesUpdatedListener,
                                           BillingClientStateListener,
                                           SkuDetailsResponseListener,
                                           View.OnClickListener
{
	/**
	 * The states that applyPurchaseState derives from a Purchase's state code and acknowledgement.
	 */
	private enum SkuState {
		SKU_STATE_UNPURCHASED,
		SKU_STATE_PENDING,
		SKU_STATE_PURCHASED,
		SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
	}

	/**
	 * Tied to the main looper, so scheduled reconnects always run on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	// SKU for Premium mode
	static final String[] premiumSkus = {"premium"};

	/**
	 * Starts four hours in the past, −14,400,000 ms. For any positive elapsedRealtime, now minus
	 * this exceeds four hours, so the first onActive always queries. onSkuDetailsResponse resets
	 * it to the same value after a failed query.
	 */
	private long lastQueryTime = -1000 * 60 * 60 * 4;

	private BillingClient billingClient;

	private List<String> skuList = new ArrayList<>();

	/**
	 * Keyed by product id. initSkuLists only fills "premium", and purchases for any other id are
	 * ignored.
	 */
	private final Map<String, MutableLiveData<SkuState>> purchaseStates = new HashMap<>();
	private final Map<String, MutableLiveData<SkuDetails>> skuDetailsStates = new HashMap<>();

	private final MutableLiveData<Boolean> premiumAvailable = new MutableLiveData<>();
	private final MutableLiveData<Boolean> premiumStatus = new MutableLiveData<>();

	/**
	 * Reconnect delay in ms. It doubles after each failed attempt, up to 15 minutes, and goes back
	 * to 1000 when setup succeeds.
	 */
	private long retryDelay = 1000;

	/**
	 * Acts only on the first unlock. The flag is persisted at once because CalculatorActivity
	 * reloads keyLocked from SettingsStore in onResume and would otherwise overwrite it. A new
	 * HelpActivity is then started, and its onCreate shows the unlocked views.
	 */
	private void grantPremium()
	{
		//Update status
		if(!CalcConfig.keyLocked) {
			CalcConfig.keyLocked = true;
			SettingsStore settings = new SettingsStore(getApplicationContext());
			settings.setPremium(CalcConfig.keyLocked);

			Intent myIntent = new Intent(this, HelpActivity.class);
			startActivity(myIntent);
		}
	}

	/**
	 * Decodes Base64 into an X.509 SubjectPublicKeyInfo and builds an RSA PublicKey from it. A
	 * missing RSA algorithm becomes an unchecked exception. A malformed key becomes an
	 * IOException, which isPurchaseValid turns into false.
	 */
	private static PublicKey parsePublicKey(String stringKey) throws IOException {
		try {
			byte[] decodedKey = Base64.decode(stringKey, Base64.DEFAULT);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		catch (InvalidKeySpecException e) {
			String msg = "Invalid key specification: " + e;
			throw new IOException(msg);
		}
	}

	/**
	 * Runs on every onStart. It rebuilds the product maps, creates a client that reports purchases
	 * to onPurchasesUpdated, and starts an asynchronous connection that ends in
	 * onBillingSetupFinished or onBillingServiceDisconnected.
	 */
	private void connectBilling() {
		initSkuLists();
		billingClient = BillingClient.newBuilder(this)
				                .setListener(this)
				                .enablePendingPurchases()
				                .build();
		billingClient.startConnection(this);

		//Starting status
		premiumStatus.setValue(false);
	}

	/**
	 * The details LiveData overrides onActive, which LiveData calls when it gains its first active
	 * observer, so details are queried again at most once every four hours (1000 × 60 × 60 × 4 =
	 * 14,400,000 ms).
	 */
	private void initSkuLists() {
		skuList.clear();
		skuList = new ArrayList<>(Arrays.asList(premiumSkus));

		MutableLiveData<SkuState> premium = new MutableLiveData<SkuState>();
		MutableLiveData<SkuDetails> premiumDetails = new MutableLiveData<SkuDetails>() {
			@Override
			protected void onActive() {
				if(SystemClock.elapsedRealtime() - lastQueryTime > 1000 * 60 * 60 * 4) {
					lastQueryTime = SystemClock.elapsedRealtime();
					querySkuDetails();
				}
			}
		};
		purchaseStates.put("premium", premium);

		skuDetailsStates.put("premium", premiumDetails);
	}

	private boolean isPurchaseValid(Purchase purchase) {
		// It's recommended to never rely on a client device to determine the validity of a
		// purchase. It's best practice to send the signed data to your backend and do the
		// validation there. However, if you're not using a backend, you can choose to do a
		// secondary validation here.
		String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkybypwuYUVXZl6jk4gMK1I+UA+mR6fzorIL6ZqUAAEVEzuOKrW1D10MepMftoL/9+cjb9rfN/6bQkNOttG3WdTNzbPdK12YR++tE3Xc8rOdcwZhSIIyzLAHm2W26P+ulFInLjTrngL7lgIcbrnRgFXHD53KIOL37JYSmaSmlqiYsfSTW9fCa6F5c/596UzQHfoMWjRKpqvycPwkS2563JeAI4Fb3CAgvownTRndnVCtamo+eEjl92kxadjOjEFs8jjWkEDXey+00chzubNG8HFk2+hajtvtX2GLrAGdRDQI1oNDrHTaM5DNcgKOIakNFmFMqcDp8eZCuapcDT3vRKQIDAQAB";
		String purchaseData = purchase.getOriginalJson();
		String signature = purchase.getSignature();
		// Any empty input means the purchase is treated as invalid, and no key parsing or
		// verification is attempted.
		if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(signature)) {
			return false;
		}

		PublicKey key;
		try {
			key = parsePublicKey(base64Key);
		} catch (IOException e) {
			return false;
		}
		return verifySignature(key, purchaseData, signature);
	}

	/*
	===========================================================
	    Main Billing Methods
	===========================================================
	*/
	private void onPurchaseAcknowledged(BillingResult result)
	{
		// Code 0 is the billing OK response, so premium is granted only after the acknowledgement
		// succeeds.
		if(result.getResponseCode() == 0)
			grantPremium();
	}

	private void onPurchasesQueried(BillingResult queryResult, List purchases)
	{
		if(queryResult.getResponseCode() == 0)
			processPurchases(purchases);
	}

	private void startConnection()
	{
		billingClient.startConnection(this);
	}

	/**
	 * Does nothing until onSkuDetailsResponse has posted the details. Because postValue takes
	 * effect on a later main-thread pass, a press before the details query finishes is ignored.
	 */
	private void launchPurchaseFlow() {
		SkuDetails details = skuDetailsStates.get("premium").getValue();

		if(details != null) {
			BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
			flowBuilder.setSkuDetails(details);

			BillingResult result = billingClient.launchBillingFlow(this, flowBuilder.build());

			if(result.getResponseCode() == 0)
				premiumStatus.postValue(true);
		}
	}

	/**
	 * Only items in state 1, purchased, can grant premium, and only if their signature verifies.
	 * An invalid purchase is skipped without recording any state. Pending and other states only
	 * update the SkuState map.
	 */
	private void processPurchases(List<Purchase> purchasesResult) {
		Set<String> updatedSkus = new HashSet<>();

		if(purchasesResult != null) {
			for (Purchase purchase: purchasesResult) {
				for (String sku : purchase.getSkus()) {
					MutableLiveData<SkuState> skuStateMap = purchaseStates.get(sku);

					if (skuStateMap != null)
						updatedSkus.add(sku);
				}
				// 1 = purchased
				if(purchase.getPurchaseState() == 1) {

					if (!isPurchaseValid(purchase))
						continue;

					applyPurchaseState(purchase);

					// An unacknowledged purchase is acknowledged first, and onPurchaseAcknowledged
					// grants premium once that succeeds. An already acknowledged purchase grants
					// premium at once.
					if(!purchase.isAcknowledged()) {
						billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
								                .setPurchaseToken(purchase.getPurchaseToken())
								                .build(),
								        result -> onPurchaseAcknowledged(result));
					} else
						grantPremium();
				}
				else
					applyPurchaseState(purchase);
			}
		}
	}

	private void querySkuDetails() {

		// With no product ids there is nothing to ask for, so no query is sent.
		if(skuList == null || skuList.isEmpty())
			return;

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setType("inapp");
		params.setSkusList(skuList);

		// The results arrive in onSkuDetailsResponse.
		billingClient.querySkuDetailsAsync(params.build(),this);
	}

	private void scheduleReconnect() {
		// The delay used is the value before doubling: 1 s, 2 s, 4 s … 512 s. Then 1,024,000 ms is
		// capped to 900,000 ms, so every later attempt waits 15 minutes.
		mainHandler.postDelayed(() -> startConnection(), retryDelay);
		retryDelay = Math.min(retryDelay * 2, 15 * 60 * 1000L);
	}

	/**
	 * Codes are 1 purchased, 2 pending and 0 unspecified. Purchased splits on isAcknowledged. Any
	 * other code skips that product without posting a state.
	 */
	private void applyPurchaseState(Purchase purchase) {
		// Transform the purchase state to SkuState.

		for (String sku : purchase.getSkus()) {
			MutableLiveData<SkuState> skuStateMap = purchaseStates.get(sku);
			// the SKU is not one we care about
			if (skuStateMap == null) {
				continue;
			}
			SkuState state;
			switch (purchase.getPurchaseState()) {
				case 1: // purchased
					if (purchase.isAcknowledged()) {
						state = SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
					} else {
						state = SkuState.SKU_STATE_PURCHASED;
					}
					break;
				case 2: // pending
					state = SkuState.SKU_STATE_PENDING;
					break;
				case 0: // unspecified
					state = SkuState.SKU_STATE_UNPURCHASED;
					break;
				default:
					// purchase in an unknown state
					continue;
			}
			skuStateMap.postValue(state);
		}
	}

	/**
	 * Once premium is owned, the upgrade button is disabled and the status text shown. Otherwise
	 * the text is INVISIBLE, which keeps its layout space.
	 */
	private void updatePremiumViews() {

		Button premiumButton = findViewById(R.id.premium_upgrade_button);
		TextView premiumStatus = findViewById(R.id.premium_status_text);

		if(CalcConfig.keyLocked) {
			premiumButton.setEnabled(false);
			premiumStatus.setVisibility(View.VISIBLE);
		} else {
			premiumButton.setEnabled(true);
			premiumStatus.setVisibility(View.INVISIBLE);
		}

		premiumButton.invalidate();
		premiumStatus.invalidate();
	}

	/**
	 * Verifies SHA1withRSA over data.getBytes(), which uses the platform default charset. A bad
	 * Base64 signature, an invalid key or a signature error gives false; only a missing algorithm
	 * throws.
	 */
	private static Boolean verifySignature(PublicKey key, String data, String signature) {
		byte[] signatureBytes;
		try {
			signatureBytes = Base64.decode(signature, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes());
			if (!sig.verify(signatureBytes)) {
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException | SignatureException e) {
			return false;
		}
	}

	private boolean isValidLicenseKey(String license) {
		if (license.length() != 32)
			return false;

		/* Key format (32 characters)
		[6-21]: exactly 8 digits whose sum is a multiple of 10
		[22-31]: contains an '8' and no '4'
		*/
		boolean checksum = true;
		int sum = 0;

		String id = license.substring(6, 22);		//pick 16 characters
		int idLength = 0;

		for(int i=0; i<id.length(); i++) {
			char c = id.charAt(i);

			if(c >= '0' && c <= '9') {
				sum += Integer.parseInt("" + c);
				idLength++;
			}
		}
		checksum &= (idLength == 8);
		checksum &= (sum%10 == 0);

		//invalid id check
		if(checksum == false)
			return false;

		//Passcode check
		String code = license.substring(22, 32);	//pick 10 characters
		int b8=0, b4=0;

		for(int i=0; i<code.length(); i++)
		{
			if(code.charAt(i) == '4')
				b4 = 1;
			if(code.charAt(i) == '8')
				b8 = 1;
		}
		checksum = (b8 == 1) && (b4 == 0);
		return checksum;
	}

	/*
	===========================================================
	    LifeCycle stuff (onCreate, onStart, onStop onDestroy)
	===========================================================
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		Toolbar mainToolbar = findViewById(R.id.child_toolbar);
		setSupportActionBar(mainToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Button button = findViewById(R.id.premium_upgrade_button);
		button.setOnClickListener(this);
		// The views are set from keyLocked before billing connects, so an earlier unlock shows at
		// once.
		updatePremiumViews();
	}

	@Override
	protected void onStart() {
		// Connecting before the superclass runs means every start, including a return to this
		// screen, builds a new client and queries again.
		connectBilling();
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on resume, so an unlock granted while this screen was covered shows up.
		updatePremiumViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBillingSetupFinished(BillingResult result) {
		int responseCode = result.getResponseCode();

		// Code 0 means OK: the retry delay is reset, then details and existing purchases are
		// fetched. Any other code retries through scheduleReconnect.
		if (responseCode == 0) {
			// The billing client is ready.
			retryDelay = 1000;
			querySkuDetails();
			queryInAppPurchases();
		} else
			scheduleReconnect();
	}

	@Override
	public void onBillingServiceDisconnected() {
		scheduleReconnect();
	}

	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		int responseCode = billingResult.getResponseCode();

		// Details are posted only for known products. A successful response with a null list marks
		// premium as unavailable.
		if(responseCode == 0) {
			if(skuDetailsList != null) {
				for(SkuDetails details : skuDetailsList) {
					String sku = details.getSku();
					MutableLiveData<SkuDetails> skuDet = skuDetailsStates.get(sku);

					if(skuDet != null)
						skuDet.postValue(details);

					if("premium".equals(sku))
						premiumAvailable.postValue(true);
				}
			} else
				premiumAvailable.postValue(false);
		}

		// A success records the query time. A failure restores the four-hour-old starting value,
		// so the next onActive queries again.
		lastQueryTime = (responseCode == 0) ?
				                SystemClock.elapsedRealtime() : -1000 * 60 * 60 * 4;
	}

	public void queryInAppPurchases() {
		// Owned in-app purchases are returned to onPurchasesQueried, which processes them only on
		// an OK response.
		billingClient.queryPurchasesAsync("inapp", (pResult, pPurchases) -> onPurchasesQueried(pResult, pPurchases));
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		int responseCode = billingResult.getResponseCode();

		// Any error code, including a cancelled flow, or a missing list leaves premium unchanged
		// and only posts false to premiumStatus.
		if(responseCode != 0 || purchases == null) {
			premiumStatus.postValue(false);
		} else
			processPurchases(purchases);
	}

	/*
	===========================================================
	    Button listener
	===========================================================
	*/
	@Override
	public void onClick(View v) {
		// Asks for confirmation first. Yes starts launchPurchaseFlow and No only dismisses the
		// dialog.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.help_dialog_title);
		b.setMessage(R.string.help_dialog_message);

		b.setIcon(R.drawable.ic_launcher);

		b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				launchPurchaseFlow();
			}
		});

		b.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		b.show();
	}
}
