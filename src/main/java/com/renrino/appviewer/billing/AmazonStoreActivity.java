/*
 * Purchase screen for the PurchasingManager in-app library: a spinner offers the entries of items,
 * and the buy button asks PurchasingManager to purchase the sku of the last selected entry.
 * onStart registers a new AmazonPurchaseObserver for this activity, and onResume requests the user
 * id, which is held through the package-private getUserId and setUserId. The owned-items list is
 * bound to a cursor from ItemStore. The cloud time label shows AppController.cloudTime and is
 * refreshed when updateHandler receives message 1. Dialog ids 1 to 3 map to connection, billing
 * and subscription warnings built by one shared builder.
 */
package com.renrino.appviewer.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.renrino.appviewer.controller.AppController;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.Store;
import com.renrino.photon.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AmazonStoreActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * onItemSelected uses the spinner position as an index into this array, and the adapter is
     * built from the same array, so their orders must stay in step.
     */
    private static AmazonItem[] items = {
        new AmazonItem("1yearpass", R.string.flash1yearpass, AmazonPurchaseType.UNMANAGED)
    };
    private Handler handler;
    private BillingService billingService;
    private TextView logView;
    private TextView freePassMessage;
    private Spinner itemSpinner;
    private AmazonItemAdapter spinnerAdapter;
    private Button buyButton;
    private Button payloadEditButton;
    private Button subscriptionsEditButton;
    private ItemStore itemStore;
    private ListView ownedItemsList;
    private SimpleCursorAdapter ownedItemsAdapter;
    private Cursor ownedItemsCursor;
    private String itemLabel;
    private String itemSku;
    private AmazonPurchaseType itemType;
    private String userId;
    private Set ownedSkus = new HashSet();
    private String payload = null;
    private Button earnTimeButton;
    TextView cloudTimeView;

    // A handler object to facilitate communication between the update thread
    // and the UI thread.
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // cloudTimeView is assigned in onCreate, so message 1 must not arrive before
                    // then.
                    cloudTimeView.setText(AppUtils.formatTime(AppController.cloudTime));
                    break;
            }
        }
    };

    private Dialog createAlertDialog(int titleId, int messageId) {
        // The help link is built when the dialog is created, so it uses the locale current at that
        // time.
        final Uri uri_for_url_billing_supported = Uri.parse(localizeUrl(getString(R.string.help_url)));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed with back; OK closes it with no action, and the negative
        // button opens the help link.
        builder.setTitle(titleId)
            .setIcon(android.R.drawable.stat_sys_warning)
            .setMessage(messageId)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri_for_url_billing_supported);
                    startActivity(intent);
                }
            });
        return builder.create();
    }

    private String localizeUrl(String url) {
        // Replaces %lang% and %region% with the lowercase language and country of the default
        // locale, e.g. en_US turns /%lang%-%region%/ into /en-us/; a URL with neither token is
        // returned unchanged.
        if (url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase())
                .replace("%region%", locale.getCountry().toLowerCase());
        }

        return url;
    }

    /**
     * Called when this activity is created. Initializes the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        handler = new Handler();
        billingService = new BillingService(this);
        billingService.attachContext(this);
        itemStore = new ItemStore(this);
        initViews();
        // The label is filled at once, so it shows the current cloud time before any update
        // message arrives.
        cloudTimeView = (TextView) findViewById(R.id.cloudtime);
        cloudTimeView.setText(AppUtils.formatTime(AppController.cloudTime));
    }

    private void initViews() {
        logView = (TextView) findViewById(R.id.log);
        buyButton = (Button) findViewById(R.id.buy_button);
        buyButton.setOnClickListener(this);
        freePassMessage = (TextView) findViewById(R.id.freepassmessage);
        // The free-pass message is hidden only when AppUtils.getStore reports the AMAZON store;
        // otherwise it stays visible.
        if (AppUtils.getStore() == Store.AMAZON) {
            freePassMessage.setVisibility(View.INVISIBLE);
        }

        payloadEditButton = (Button) findViewById(R.id.payload_edit_button);
        payloadEditButton.setEnabled(false);
        payloadEditButton.setOnClickListener(this);

        subscriptionsEditButton = (Button) findViewById(R.id.subscriptions_edit_button);
        subscriptionsEditButton.setVisibility(View.INVISIBLE);
        subscriptionsEditButton.setOnClickListener(this);

        earnTimeButton = (Button) findViewById(R.id.earn_time);
        earnTimeButton.setOnClickListener(this);
        earnTimeButton.setVisibility(View.GONE);

        itemSpinner = (Spinner) findViewById(R.id.item_choices);
        spinnerAdapter = new AmazonItemAdapter(this, items);
        itemSpinner.setAdapter(spinnerAdapter);
        itemSpinner.setOnItemSelectedListener(this);

        // startManagingCursor ties the cursor to the activity lifecycle, so it is not closed here.
        ownedItemsCursor = itemStore.queryOwnedItems();
        startManagingCursor(ownedItemsCursor);
        // SimpleCursorAdapter needs an _id column; its value fills item_name and quantity fills
        // item_quantity.
        String[] from = new String[] { "_id", "quantity" };
        int[] to = new int[] { R.id.item_name, R.id.item_quantity };
        ownedItemsAdapter = new SimpleCursorAdapter(this, R.layout.item_row, ownedItemsCursor, from, to);
        ownedItemsList = (ListView) findViewById(R.id.owned_items);
        ownedItemsList.setAdapter(ownedItemsAdapter);
    }

    /**
     * Called when this activity comes to the foreground. Requests the user id.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A user id is requested every time the screen returns to the foreground.
        PurchasingManager.initiateGetUserIdRequest();
    }

    /**
     * Called when this activity goes into the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called when the activity is no longer needed and will be destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when the user clicks one of the buttons.
     */
    public void onClick(View v) {
        if (v == buyButton) {
            // itemSku holds the sku from the last spinner selection and is null until
            // onItemSelected has run.
            PurchasingManager.initiatePurchaseRequest(itemSku);
        } else if (v == subscriptionsEditButton) {
            openStorePage();
        }
    }

    /**
     * Opens the market page for this app.
     */
    private void openStorePage() {
        String packageName = this.getPackageName();
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(marketIntent);
    }

    /**
     * Ids 1, 2 and 3 pick the cannot-connect, billing-unsupported and subscriptions-unsupported
     * dialogs; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = createAlertDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;
            case 2:
                dialog = createAlertDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                break;
            case 3:
                dialog = createAlertDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * This is called when a Spinner's item is selected.
     * Implementation of the OnItemSelectedListener.
     */
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Copies the label, sku and purchase type of the chosen entry, so onClick can use them
        // without reading the spinner.
        itemLabel = getString(items[position].labelResId);
        itemSku = items[position].sku;
        itemType = items[position].type;
    }

    /**
     * This is called when a Spinner no longer has a selection. Not in use.
     * Implementation of the OnItemSelectedListener.
     */
    public void onNothingSelected(AdapterView arg0) {
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The log is saved as HTML so bold labels survive recreation; plain text is wrapped first.
        outState.putString("DUNGEONS_LOG_TEXT",
                Html.toHtml(SpannableString.valueOf(logView.getText())));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The log is read back with Html.fromHtml, undoing the conversion done in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            logView.setText(Html.fromHtml(savedInstanceState
                    .getString("DUNGEONS_LOG_TEXT")));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new observer is created and registered on every start, each one bound to this
        // activity.
        AmazonPurchaseObserver purchaseObserver = new AmazonPurchaseObserver(this);
        PurchasingManager.registerObserver(purchaseObserver);
    }

    /**
     * @return the userId
     */
    String getUserId() {
        // Package-private, so only classes in the billing package can read or set the id.
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    void setUserId(String userId) {
        this.userId = userId;
    }
}
