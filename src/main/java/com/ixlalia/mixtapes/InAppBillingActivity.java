/*
 * Builds one pager page per subscription plan, then connects a BillingClient with this activity as
 * the purchase listener. After a good connection it asks the store to describe every SKU, fills
 * each page's price and keeps the details in productDetailsMap. A Subscribe tap launches the
 * store's purchase flow with that product's first offer, asking for the product first if it hasn't
 * been described. Purchase results, and owned purchases re-read after an "already owned" reply, go
 * through handlePurchases, which acknowledges when needed before subscribed stores the flag and
 * disables every buy button.
 */
package com.ixlalia.mixtapes;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixlalia.mixtapes.Adapters.PaymentSliderAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Certified Premium": one pager page per subscription (the SKUs MainActivity names), bought
 * through Google Play Billing. Only a purchase the store reports as PURCHASED (and acknowledged)
 * sets "Subscriptions"/"EXPIRE" to false; without a store a purchase can't start and the screen
 * says so.
 */
public class InAppBillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * SKUS and PLAN_NAMES are parallel: onCreate walks SKUS and reads PLAN_NAMES at the same
     * index, so both must keep the same length and order.
     */
    static final String[] SKUS = {MainActivity.ITEM_SKU, MainActivity.ITEM_SKU1, MainActivity.ITEM_SKU2, MainActivity.ITEM_SKU3};
    static final String[] PLAN_NAMES = {"Weekly Access", "Monthly Access", "Yearly Access", "Free Trial"};

    private BillingClient billingClient;
    TextView statusText;
    ViewPager paymentPager;
    List<LinearLayout> pages = new ArrayList<LinearLayout>();
    /**
     * Keyed by SKU and filled in createPage; buyButtons also serves as the set of SKUs this screen
     * counts as its own.
     */
    Map<String, TextView> priceViews = new HashMap<String, TextView>();
    Map<String, Button> buyButtons = new HashMap<String, Button>();
    /**
     * Holds only products that have an offer token, so any entry here can be passed to
     * launchPurchase.
     */
    Map<String, ProductDetails> productDetailsMap = new HashMap<String, ProductDetails>();
    /**
     * Lets late billing callbacks skip writing to the status text of a destroyed screen.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Certified Premium");

        statusText = (TextView) findViewById(R.id.billingStatusText);
        paymentPager = (ViewPager) findViewById(R.id.paymentPager);
        // Pages are built before the connection starts, so every price view and buy button is in
        // the maps before any store reply arrives.
        for (int i = 0; i < SKUS.length; i++) {
            pages.add(createPage(SKUS[i], PLAN_NAMES[i]));
        }
        paymentPager.setAdapter(new PaymentSliderAdapter(this, pages, "Certified Premium"));

        // enablePendingPurchases lets the store report purchases still awaiting payment, which
        // handlePurchases shows as pending.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                // Billing callbacks may arrive off the main thread, so every view or status change
                // here and below is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            showStatus("Choose a plan: ads are removed while you are subscribed.");
                            queryProducts();
                        } else {
                            // After a failed setup no products are queried, so the prices stay
                            // "-".
                            showUnavailable();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUnavailable();
                    }
                });
            }
        });
    }

    /**
     * One plan page: name, price (filled from the store) and a buy button.
     */
    private LinearLayout createPage(final String sku, String planName) {
        // Density turns dp into pixels: with a scale of 2.0, the 24 dp padding becomes 48 px and
        // the 12 dp price gap becomes 24 px.
        float scale = getResources().getDisplayMetrics().density;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setPadding((int) (24 * scale), (int) (24 * scale), (int) (24 * scale), (int) (24 * scale));
        page.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(this);
        title.setText(planName);
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        page.addView(title);

        TextView price = new TextView(this);
        // "-" stays until the store describes this SKU with an offer.
        price.setText("-");
        price.setTextColor(Color.parseColor("#00c8ff"));
        price.setTextSize(18);
        price.setGravity(Gravity.CENTER);
        price.setPadding(0, (int) (12 * scale), 0, (int) (12 * scale));
        page.addView(price);
        priceViews.put(sku, price);

        Button buy = new Button(this);
        buy.setText("Subscribe");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sku is captured per page, so each button buys its own plan.
                buy(sku);
            }
        });
        page.addView(buy);
        buyButtons.put(sku, buy);
        return page;
    }

    private void queryProducts() {
        // A null buySku means this query only fills prices and starts no purchase.
        queryProducts(Arrays.asList(SKUS), null);
    }

    /**
     * Asks the store to describe the products and shows their prices; then, if buySku is one of
     * them, starts its purchase. A store that can't describe buySku means it can't be bought.
     */
    private void queryProducts(List<String> skus, final String buySku) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> list) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-OK result or a null list adds nothing, and the checks
                                // below then report the plans as unavailable or the purchase as
                                // not bought.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                    for (ProductDetails details : list) {
                                        // Products without an offer token can't be launched, and
                                        // only SKUs with a page are kept, so priceViews.get never
                                        // returns null here.
                                        if (offerToken(details) != null && buyButtons.containsKey(details.getProductId())) {
                                            productDetailsMap.put(details.getProductId(), details);
                                            priceViews.get(details.getProductId()).setText(formattedPrice(details));
                                        }
                                    }
                                }
                                // Only the price query reports an empty store, and entries are
                                // never removed, so prices from an earlier reply remain.
                                if (buySku == null) {
                                    if (productDetailsMap.isEmpty()) {
                                        showStatus("The subscriptions are not available right now. Please try again later.");
                                    }
                                } else if (productDetailsMap.containsKey(buySku)) {
                                    launchPurchase(productDetailsMap.get(buySku));
                                } else {
                                    showNotBought(billingResult);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Token of the first offer, or null when the product has no subscription offers; queryProducts
     * skips such products, so launchPurchase only gets products with a token.
     */
    private static String offerToken(ProductDetails details) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        return offers.get(0).getOfferToken();
    }

    /**
     * Price of the offer's first phase, which is the trial or intro price when there is one.
     */
    private static String formattedPrice(ProductDetails details) {
        try {
            // A missing offer, phase list or phase throws, and the page gets an empty price
            // instead of a crash.
            List<ProductDetails.PricingPhase> phases = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
            return phases.get(0).getFormattedPrice();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Starts the purchase through the billing client; a product the store hasn't described yet is
     * asked for first.
     */
    private void buy(String sku) {
        ProductDetails details = productDetailsMap.get(sku);
        if (details == null) {
            // The single-SKU query carries the SKU as buySku, so its reply goes straight on to
            // launchPurchase.
            queryProducts(Arrays.asList(sku), sku);
        } else {
            launchPurchase(details);
        }
    }

    private void launchPurchase(ProductDetails details) {
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .setOfferToken(offerToken(details))
                .build();
        // The returned code only says whether the store's purchase sheet could open; the outcome
        // of the purchase arrives later in onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Arrays.asList(params))
                .build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showNotBought(result);
        }
    }

    private void showNotBought(BillingResult result) {
        // The raw code is shown so this failure reads differently from a cancel or a missing
        // store.
        showStatus("The subscription could not be bought (billing response " + result.getResponseCode() + ").");
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int code = billingResult.getResponseCode();
                // OK with a null list falls through to the last branch and counts as a failed
                // purchase.
                if (code == BillingClient.BillingResponseCode.OK && list != null) {
                    handlePurchases(list);
                } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    showStatus("Purchase cancelled.");
                } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // the store still has to show the owned purchase before it counts
                    queryOwnedPurchases();
                } else {
                    showStatus("The purchase did not go through. Please try again later.");
                }
            }
        });
    }

    private void queryOwnedPurchases() {
        // Reads the subscriptions the store lists for this account; a failed query leaves the
        // status as it was.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> list) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                    handlePurchases(list);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Counts only purchases of these SKUs in state PURCHASED; they are acknowledged first, as the
     * store refunds unacknowledged ones.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // A purchase counts as this screen's when any of its products is one of the page SKUs.
            boolean ours = false;
            for (String product : purchase.getProducts()) {
                if (buyButtons.containsKey(product)) {
                    ours = true;
                }
            }
            if (!ours) {
                continue;
            }
            // A pending purchase stores nothing; premium is only set once the store reports the
            // purchase as PURCHASED.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                showStatus("Your purchase is pending. Premium starts once the payment is complete.");
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // An already acknowledged purchase, such as one re-read after ITEM_ALREADY_OWNED,
                // counts at once.
                if (purchase.isAcknowledged()) {
                    subscribed();
                } else {
                    // Acknowledgement is asynchronous, so the subscription is only stored from its
                    // callback.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).build(),
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A failed acknowledgement stores nothing, so this
                                            // attempt does not unlock premium.
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                subscribed();
                                            } else {
                                                showStatus("Your purchase could not be confirmed yet. Please open this screen again later.");
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        }
    }

    /**
     * EXPIRE false = subscribed (no ads, no play limit), as the screens reading it expect.
     */
    private void subscribed() {
        // commit writes synchronously, so the flag is saved before the status says the
        // subscription is active; several matching purchases in one list only rewrite the same
        // value.
        SharedPreferences.Editor editor = getSharedPreferences("Subscriptions", MODE_PRIVATE).edit();
        editor.putBoolean("EXPIRE", false);
        editor.commit();
        // Disabling every plan's button keeps a second subscription from being started on this
        // screen.
        for (Button button : buyButtons.values()) {
            button.setEnabled(false);
        }
        showStatus("Thank you! Your premium subscription is active.");
    }

    private void showUnavailable() {
        showStatus("Billing is not available on this device, so subscriptions cannot be bought here.");
    }

    private void showStatus(String message) {
        // Skips the write once onDestroy has run, because callbacks posted earlier can still
        // arrive.
        if (!destroyed) {
            statusText.setText(message);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Set before the connection ends, so UI-thread callbacks already posted see the flag and
        // leave the status text alone.
        destroyed = true;
        billingClient.endConnection();
        super.onDestroy();
    }
}
