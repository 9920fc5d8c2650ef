/*
 * Purchase screen for the in-app billing service: a spinner offers purchaseItems, and the buy
 * button sends the selected sku as an inapp or subs request. onCreate wires a local broadcast
 * receiver, a PurchaseObserver given handler, the BillingService and the ItemStore. It then calls
 * restoreTransactions and requestPurchase("subs"), showing warning dialog 1 or 3 when either
 * returns false. onStart and onStop register and unregister the observer with
 * NotificationNotifier, and onStart also reloads owned skus on a worker thread that hands its
 * result back through handler. onResume reads intent extras to set the restoring flag and to pick
 * the regular or discounted yearly sku, and onDestroy closes the store, unbinds the service and
 * drops the receiver.
 */
package com.renrino.appviewer.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrino.appviewer.controller.AppController;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.photon.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class BillingActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Static, so every instance shares it; onResume may replace entry 0, and the change persists
     * until a later onResume with intent extras resets it.
     */
    static PurchaseItem[] purchaseItems = {
        new PurchaseItem("com.renrino.photon.yearlypass", R.string.flash1yearpass, PurchaseType.MANAGED)
    };
    private Handler handler;
    private PurchaseObserver purchaseObserver;
    private BillingService billingService;
    private TextView logView;
    private TextView freePassMessage;
    private TextView purchasingMessage;
    private Spinner itemSpinner;
    BillingItemAdapter itemAdapter;
    public Button buyButton;
    Button payloadEditButton;
    Button subscriptionsEditButton;
    private ItemStore itemStore;
    private ListView ownedItemsList;
    private SimpleCursorAdapter ownedItemsAdapter;
    Cursor ownedItemsCursor;
    String itemLabel;
    String itemSku;
    PurchaseType itemType;
    /**
     * Accumulates skus from every owned-items load; entries are only ever added.
     */
    Set ownedSkus = new HashSet();
    Activity currentActivity;
    /**
     * Set from the RESTORATION extra in onResume and read by restorePurchases to decide whether to
     * show the waiting state.
     */
    boolean restoring = false;
    String payload = null;
    public Button earnTimeButton;
    TextView cloudTimeView;

    // A handler object to facilitate communication between the update thread
    // and the UI thread.
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // cloudTimeView is assigned at the end of onCreate, so messages that arrive
                    // earlier are skipped rather than failing.
                    if (cloudTimeView != null) {
                        cloudTimeView.setText(AppUtils.formatTime(AppController.cloudTime));
                    }
                    break;
            }
        }
    };

    private Dialog createAlertDialog(int titleId, int messageId) {
        // The help URL is localized each time a dialog is built; the learn-more button opens it,
        // OK only closes, and back cannot cancel.
        final Uri uri_for_url_billing_supported = Uri.parse(localizeUrl(getString(R.string.help_url)));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
        // Swaps %lang% and %region% for the lowercase language and country of the default locale,
        // e.g. fr_CA gives fr and ca; a URL with neither token is returned unchanged.
        if (url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase())
                .replace("%region%", locale.getCountry().toLowerCase());
        }

        return url;
    }

    /**
     * Prepends a line of text to the log view.
     *
     * @param cs the text to add
     */
    private void appendLog(CharSequence cs) {
        // The newest text goes first: with the log holding B, appendLog of A leaves A, a newline,
        // then B.
        SpannableStringBuilder sb = new SpannableStringBuilder(cs);
        sb.append('\n');
        sb.append(logView.getText());
        logView.setText(sb);
    }

    /**
     * Prepends a labeled line of text to the log view.
     *
     * @param label the bold label
     * @param value the text after the label
     */
    private void appendLabeledLog(String label, String value) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Only the label passes through Html.fromHtml, so the label is bold while value is
        // appended as plain text.
        sb.append(Html.fromHtml("<b>" + label + "</b>: "));
        sb.append(value);
        appendLog(sb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.log("Billing Activity destroyed...");
        // Releases what onCreate set up: the item store, the service binding and the receiver
        // registered there.
        itemStore.close();
        billingService.unbindFromMarketService();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(messageReceiver);
    }

    /**
     * Called when this activity is created. Initializes the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // subscribe a receiver to internal messages
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messageReceiver,
                new IntentFilter("showBillingMessage"));
        // To receive asynchronous responses, a PurchaseObserver is
        // instantiated and registered to receive billing callbacks on the
        // main (UI) thread. The PurchaseObserver is unregistered in onStop();

        handler = new Handler();
        // handler must exist before the observer is built, because the observer receives it.
        purchaseObserver = new PurchaseObserver(this, handler);
        billingService = new BillingService(this);
        billingService.attachContext(this);
        itemStore = new ItemStore(this);
        initViews();
        // The observer is registered here and again in onStart, while onStop unregisters it.
        NotificationNotifier.register(purchaseObserver);
        // Check if billing is supported.
        if (!billingService.restoreTransactions()) {
            // Dialog 1 is the cannot-connect warning, shown when restoreTransactions returns
            // false.
            showDialog(1);
        }

        if (!billingService.requestPurchase("subs")) {
            // Dialog 3 warns that subscriptions are unsupported and is shown when
            // requestPurchase("subs") returns false.
            showDialog(3);
        }
        cloudTimeView = (TextView) findViewById(R.id.cloudtime);
        cloudTimeView.setText(AppUtils.formatTime(AppController.cloudTime));
    }

    // Create a message handling object as an anonymous class.
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        // The receiver is a field initializer, so it exists before onCreate registers it for
        // showBillingMessage broadcasts. Broadcasts without extras are ignored, and any other
        // broadcast shows its message extra in a one-button dialog.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            Bundle extras = intent.getExtras();
            if (extras != null) {

                // Received message here
                String message = extras.getString("message");

                // show the received message in an alert dialog
                new AlertDialog.Builder(BillingActivity.this).setTitle(R.string.billingtitle).setMessage(message)
                .setPositiveButton(BillingActivity.this.getResources().getString(R.string.buttondismiss), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing, just dismiss
                    }
                }).show();
            }
        }
    };

    public void initViews() {
        logView = (TextView) findViewById(R.id.log);
        buyButton = (Button) findViewById(R.id.buy_button);
        buyButton.setOnClickListener(this);

        payloadEditButton = (Button) findViewById(R.id.payload_edit_button);
        payloadEditButton.setEnabled(false);
        payloadEditButton.setOnClickListener(this);

        subscriptionsEditButton = (Button) findViewById(R.id.subscriptions_edit_button);
        subscriptionsEditButton.setVisibility(View.INVISIBLE);
        subscriptionsEditButton.setOnClickListener(this);

        earnTimeButton = (Button) findViewById(R.id.earn_time);
        earnTimeButton.setOnClickListener(this);
        freePassMessage = (TextView) findViewById(R.id.freepassmessage);
        purchasingMessage = (TextView) findViewById(R.id.purchasingmessage);
        earnTimeButton.setVisibility(View.GONE);
        // The earn-time button and the free-pass message both start hidden; showIdleState makes
        // the message visible again.
        freePassMessage.setVisibility(View.GONE);
        itemSpinner = (Spinner) findViewById(R.id.item_choices);
        itemAdapter = new BillingItemAdapter(this, purchaseItems);
        itemSpinner.setAdapter(itemAdapter);
        itemSpinner.setOnItemSelectedListener(this);
        // This cursor only feeds the visible list; loadOwnedItems queries ItemStore separately to
        // build the sku set.
        ownedItemsCursor = itemStore.queryOwnedItems();
        startManagingCursor(ownedItemsCursor);
        String[] from = new String[] { "_id", "quantity" };
        // SimpleCursorAdapter requires the _id column; its value fills item_name and quantity
        // fills item_quantity.
        int[] to = new int[] { R.id.item_name, R.id.item_quantity };
        ownedItemsAdapter = new SimpleCursorAdapter(this, R.layout.item_row, ownedItemsCursor, from, to);
        ownedItemsList = (ListView) findViewById(R.id.owned_items);
        ownedItemsList.setAdapter(ownedItemsAdapter);
    }

    /**
     * Called when this activity comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.log("Billing Activity resumed...");
        // Extras of the launching intent drive the sku choice; with no extras, purchaseItems keeps
        // whatever entry it already held.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("RESTORATION") != null) {
                restoring = true;
            }
            // Entry 0 is first reset to the regular yearly sku, so only a DISCOUNT extra equal to
            // "true" switches to the discounted sku; "false" or any other value keeps the regular
            // one.
            purchaseItems[0] = new PurchaseItem("com.renrino.photon.yearlypass", R.string.flash1yearpass, PurchaseType.MANAGED);

            if (bundle.getString("DISCOUNT") != null) {
                if (bundle.getString("DISCOUNT").equals("true")) {
                    purchaseItems[0] = new PurchaseItem("com.renrino.photon.yeardisc", R.string.flash1yearpass, PurchaseType.MANAGED);
                    AppUtils.log("Using discounted...");
                }
            }
        }
    }

    /**
     * Called when this activity goes into the background. Unregisters this
     * activity's observer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.log("Billing Activity stopped...");
        NotificationNotifier.unregister(purchaseObserver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.log("Billing Activity started...");
        currentActivity = this;
        NotificationNotifier.register(purchaseObserver);
        // Each start spawns a fresh load, so the spinner adapter learns of owned skus without
        // blocking the UI thread.
        startOwnedItemsLoad();
    }

    /**
     * Disables earn-time and swaps the free-pass message for the purchasing message; showIdleState
     * reverses this and also enables the buy button.
     */
    public void showPurchasingState() {
        earnTimeButton.setEnabled(false);
        freePassMessage.setVisibility(View.INVISIBLE);
        purchasingMessage.setVisibility(View.VISIBLE);
    }

    public void showIdleState() {
        buyButton.setEnabled(true);
        earnTimeButton.setEnabled(true);
        freePassMessage.setVisibility(View.VISIBLE);
        purchasingMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when the user clicks one of the buttons.
     */
    public void onClick(View v) {
        if (v == buyButton) {
            // A fresh payload is made on every buy click, replacing any value set through the
            // payload editor.
            payload = AppUtils.createPayload();
            // Non-subscription items go out as inapp requests, and a failed send shows dialog 2.
            // When that send succeeds, the else branch is still checked, but its type test is
            // false, so no second request is sent.
            if (itemType != PurchaseType.SUBSCRIPTION && !billingService.sendPurchaseRequest(itemSku, "inapp", payload)) {
                showDialog(2);
            } else if (itemType == PurchaseType.SUBSCRIPTION && !billingService.sendPurchaseRequest(itemSku, "subs", payload)) {
                showDialog(3);
            }
        } else if (v == payloadEditButton) {
            showPayloadEditor();
        } else if (v == subscriptionsEditButton) {
            openStorePage();
        }
    }

    private void startOwnedItemsLoad() {
        // The query runs off the UI thread, and loadOwnedItems posts its result back.
        new Thread(new Runnable() {
            public void run() {
                loadOwnedItems();
            }
        }).start();
    }

    final void loadOwnedItems() {
        // Runs on the worker thread; a null cursor means nothing is posted and the adapter stays
        // as it was.
        Cursor c = itemStore.queryOwnedItems();
        if (c != null) {
            // Duplicate skus collapse because the rows are gathered into a set.
            final Set ownedItems = new HashSet();
            try {
                // getColumnIndexOrThrow fails when the _id column is missing, and the finally
                // block still closes the cursor.
                int skuIndex = c.getColumnIndexOrThrow("_id");
                while (c.moveToNext()) {
                    ownedItems.add(c.getString(skuIndex));
                }
            } finally {
                c.close();
            }
            // ownedSkus and the adapter are touched only inside this posted runnable, which runs
            // on the thread that created handler in onCreate.
            handler.post(new Runnable() {
                public void run() {
                    ownedSkus.addAll(ownedItems);
                    itemAdapter.setOwnedItems(ownedSkus);
                }
            });
        }
    }

    final void restorePurchases() {
        // Restores previous transactions while the database has not been initialized yet.
        SharedPreferences p = getPreferences(0);
        // getPreferences(0) opens this activity's private preferences; while db_initialized is not
        // true, every call repeats the billing check and the toast.
        boolean initialized = p.getBoolean("db_initialized", false);
        if (!initialized) {
            AppUtils.log("Restoring transactions...");
            // The waiting text appears only when the activity was opened with the RESTORATION
            // extra.
            if (restoring) {
                this.showPurchasingState();
                purchasingMessage.setText("Please wait...Searching for previous purchases...");
            }
            billingService.checkBillingSupported();
            Toast.makeText(this, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This is called when a Spinner's item is selected.
     * Implementation of the OnItemSelectedListener.
     */
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Reads purchaseItems at selection time, so the buy button uses the sku that was in the
        // array when the spinner last reported a selection, even if onResume later replaced the
        // entry.
        itemLabel = getString(purchaseItems[position].labelResId);
        itemSku = purchaseItems[position].sku;
        itemType = purchaseItems[position].type;
    }

    /**
     * This is called when a Spinner no longer has a selection. Not in use.
     * Implementation of the OnItemSelectedListener.
     */
    public void onNothingSelected(AdapterView arg0) {
    }

    /**
     * Prompts the user with a dialog for a developer-specified payload.
     */
    @SuppressWarnings("deprecation")
    private void showPayloadEditor() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.edit_payload, null);
        final TextView payloadText = (TextView) view.findViewById(R.id.payload_text);
        // The editor starts with the current payload, or empty when there is none.
        if (payload != null) {
            payloadText.setText(payload);
        }
        dialog.setView(view);
        dialog.setPositiveButton(R.string.edit_payload_accept,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Accept stores the typed text as the payload; clear sets it back to null.
                payload = payloadText.getText().toString();
            }
        });
        dialog.setNegativeButton(R.string.edit_payload_clear,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    payload = null;
                    dialog.cancel();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        dialog.show();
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Ids 1 to 3 select the cannot-connect, billing-unsupported and subscriptions-unsupported
        // warnings; any other id gives null.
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

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The log is saved as HTML under this key and rebuilt with Html.fromHtml in
        // onRestoreInstanceState.
        outState.putString("DUNGEONS_LOG_TEXT",
                Html.toHtml((Spanned) logView.getText()));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            logView.setText(Html.fromHtml(savedInstanceState
                    .getString("DUNGEONS_LOG_TEXT")));
        }
    }
}
