/*
 * Connects the app to the Play Store in-app billing service and handles its broadcast intents.
 * dispatchIntent routes each intent by action, either to a request object or to sendPurchaseState.
 * sendPurchaseState posts the signed purchase data to the app's server, and the server's reply
 * comes back through the handler, which confirms the returned notification ids and closes the
 * purchase activity. Requests wait in a static queue until the binder connects, and then
 * runPendingRequests drains the finished ones. All state here is static, so every instance shares
 * the bound interface, the request map, the activity and the queue.
 */
package com.renrino.appviewer.billing;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.billing.market.service.BillingInterface;
import com.billing.market.service.BillingStub;
import com.renrino.appviewer.network.ServerRequest;
import com.renrino.appviewer.util.AppUtils;
import com.renrino.appviewer.util.Store;
import com.renrino.appviewer.controller.AppController;
import com.renrino.photon.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends android.app.Service implements ServiceConnection {
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so null means the Market
     * service is not currently bound.
     */
    static BillingInterface billingService;
    /**
     * Keys are Long request ids; completeRequest looks up and removes entries using the id carried
     * by RESPONSE_CODE intents.
     */
    static HashMap requestsById;
    /**
     * Static, so the constructor that takes an Activity replaces the activity seen by every
     * instance and by the handler.
     */
    static Activity activity;
    static LinkedList pendingRequests = new LinkedList();

    static {
        requestsById = new HashMap();
    }

    /**
     * The no-argument Handler constructor ties it to the looper of the thread that builds the
     * service, so ServerRequest results are handled on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            BillingActivity ba = null;
            String[] result;
            // Only for the Google Play store is the activity used; for any other store ba stays
            // null and the next line drops the message.
            if(AppUtils.getStore()==Store.GOOGLEPLAY){
                ba = (BillingActivity)activity;
            }
            if(ba==null) return;
            if(msg==null) return;
            switch(msg.what){
                case 1: // request failed, obj is the exception
                    Exception e = (Exception)msg.obj;
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error 1 - "+getApplicationContext().getResources().getString(R.string.billingerror)+". "+e.getMessage(),Toast.LENGTH_LONG).show();
                    if(ba!=null) ba.showIdleState();
                    break;
                case 2: // server response, obj is the response text
                    String s = (String)msg.obj;
                    AppUtils.log(s);
                    // A null, "0" or "None" reply means there is nothing to confirm, and the
                    // method returns without calling showIdleState.
                    if(s==null || s.equals("0") || s.equals("None")){
                        return;
                    }
                    String notificationIds = null;
                    int startId = 0;
                    try{
                        JSONObject json = new JSONObject(s);
                        if(json!=null){
                            // startid arrives as a string, e.g. {"startid":"3",...} gives 3; a
                            // non-numeric value goes to the NumberFormatException branch, which
                            // only resets the UI.
                            startId = Integer.parseInt(json.getString("startid"));
                            notificationIds = json.getString("notificationids");
                        }
                        if(notificationIds==null){
                            return;
                        }
                    }catch(NumberFormatException ex){
                        if(ba!=null) ba.showIdleState();
                        return;
                    } catch (JSONException ex) {
                        Toast.makeText(getApplicationContext(),"Error 2 - "+getApplicationContext().getResources().getString(R.string.billingerror),Toast.LENGTH_LONG).show();
                        if(ba!=null) ba.showIdleState();
                        AppUtils.log("JSON Exception:"+ex.getMessage());
                        return;
                    }

                    // The whole reply text is split using the notificationids value as the
                    // separator pattern, and each piece becomes a candidate id.
                    result=s.split(notificationIds);
                    if(result!=null){
                        ArrayList<String> ids = new ArrayList<String>();
                        for(String id:result){
                            if(id!=null) ids.add(id);
                        }
                        if(!ids.isEmpty()){
                            String[] finalResult = (String[]) ids.toArray(new String[ids.size()]);
                            // Confirms with the server's start id and then reports success: a
                            // toast, two tracking events (one naming AppController.itemName) and
                            // finishing the purchase activity.
                            confirmNotifications(startId,finalResult);
                            Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.billingsuccess),Toast.LENGTH_LONG).show();
                            AppUtils.trackEvent(AppUtils.getTracker(activity),"Upgrade","Buy_Success",1);
                            AppUtils.trackEvent(AppUtils.getTracker(activity),"Upgrade","Buy_"+AppController.itemName+"_Success",1);
                            activity.finish();
                        }
                        else{
                            AppUtils.log("Error in getting notification IDs...");
                            Toast.makeText(getApplicationContext(),"Error 3 - "+getApplicationContext().getResources().getString(R.string.billingerror),Toast.LENGTH_LONG).show();
                            if(ba!=null) ba.showIdleState();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"Error 4 - "+getApplicationContext().getResources().getString(R.string.billingerror),Toast.LENGTH_LONG).show();
                        if(ba!=null) ba.showIdleState();
                    }
                    break;
            }
        }
    };

    public BillingService(){

    }

    public BillingService(Activity activity) {
        this.activity = activity;
    }

    private void sendPurchaseState(int paramInt, String purchaseData, String sig) {
        try{
            //Create an URL for posting to server
            //d: purchaseData, s: signature
            AppUtils.log("Sending:"+purchaseData+" Signature:"+sig);
            // Purchase data, signature, start id, device id and Google id are each URL-encoded
            // into one GET URL, so characters such as & or = in the signed data cannot break the
            // query.
            String serverPost = AppUtils.baseUrl+"/GooglePlayV2?d="+URLEncoder.encode(purchaseData,"UTF-8")+"&s="+URLEncoder.encode(sig,"UTF-8")+"&sid="+paramInt+"&did="+URLEncoder.encode(AppUtils.getDeviceId(),"UTF-8")+"&gid="+URLEncoder.encode(AppUtils.getGoogleId(),"UTF-8");
            AppUtils.log(serverPost);
            // Runs asynchronously; the reply reaches handleMessage as a message with what 1
            // (exception) or what 2 (response text).
            new ServerRequest(handler).execute(serverPost);
            if(serverPost!=null) return;
        }catch(Exception e){
            return;
        }
        ArrayList<NotificationData> arrayList = PurchaseParser.parse(purchaseData, sig);
        if(arrayList!=null){
            ArrayList<String> localNotification = new ArrayList<String>();
            for(NotificationData notificationData:arrayList){
                if(notificationData.notificationId!=null)
                    localNotification.add(notificationData.notificationId);
                NotificationNotifier.show(this,notificationData.purchaseState, notificationData.productId, notificationData.orderId, notificationData.purchaseTime, notificationData.developerPayload);
            }
            if(!localNotification.isEmpty())
                confirmNotifications(paramInt, (String[])localNotification.toArray(new String[localNotification.size()]));
            return;
        }
    }

    /**
     * Calls handleResponse on the matching request and then removes the id either way, so an
     * unknown id, such as the default -1, is a no-op.
     */
    private void completeRequest(long paramLong,ResponseCode paramResponseCode)
    {
        BillingRequest billingReq = (BillingRequest) requestsById.get(Long.valueOf(paramLong));
        if (billingReq != null)
            billingReq.handleResponse(paramResponseCode);
        requestsById.remove(Long.valueOf(paramLong));
    }

    private boolean confirmNotifications(int paramInt, String[] paramArrayOfString)
    {
        // The request object gets this service and the start id; the boolean from execute is
        // passed back to the caller.
        return new ConfirmNotificationsRequest(this, paramInt, paramArrayOfString).execute();
    }

    private boolean getPurchaseInformation(int paramInt, String[] paramArrayOfString)
    {
        return new GetPurchaseInformationRequest(this, paramInt, paramArrayOfString).execute();
    }

    final boolean bindToMarketService()
    {
        try
        {
            // Setting the package limits the bind to the Play Store app; returns false, after
            // logging, if the bind is refused or raises a SecurityException.
            Intent bindIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            bindIntent.setPackage("com.android.vending");
            boolean b = bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
            if (b) {
                return true;
            }
            Log.e("BillingService", "Could not bind to service.");
        }
        catch (SecurityException localSecurityException)
        {
            Log.e("BillingService", "Security exception: " + localSecurityException);
        }
        return false;
    }

    /**
     * Walks the queue from its head, removing finished requests and tracking the highest start id
     * among them; it stops at the first unfinished request.
     */
    private void runPendingRequests()
    {
        int maxStartId = -1;
        BillingRequest billingReq;
        while (true) {
            billingReq = (BillingRequest)pendingRequests.peek();
            if (billingReq == null) {
                break;
            }
            if (!billingReq.isFinished()) {
                // The unfinished request keeps its place; once the bind succeeds,
                // onServiceConnected calls this method again.
                bindToMarketService();
                return;
            }
            pendingRequests.remove();
            if (maxStartId < billingReq.getStartId()) {
                maxStartId = billingReq.getStartId();
            }
        }
        // Example: finished requests with start ids 2 and 5, then an empty queue, call
        // stopSelf(5); if nothing finished, maxStartId stays -1 and the service keeps running.
        if (maxStartId >= 0) {
            stopSelf(maxStartId);
        }
    }

    /**
     * Lets an instance created with new rather than by the system receive a base Context, which
     * bindService, the toasts and resource lookups need.
     */
    public void attachContext(Context context){
        attachBaseContext(context);
    }

    /**
     * paramInt is the start id and is passed on to each request; a null intent is ignored.
     */
    public void dispatchIntent(Intent paramIntent,int paramInt){
        if (paramIntent != null) {
            String s = paramIntent.getAction();
            if ("com.example.subscriptions.CONFIRM_NOTIFICATION".equals(s)) {
                // The intent carries an array of ids, while the purchase-information branch wraps
                // its single id in an array.
                confirmNotifications(paramInt, paramIntent.getStringArrayExtra("notification_id"));
            } else if ("com.example.subscriptions.GET_PURCHASE_INFORMATION".equals(s)) {
                String str = paramIntent.getStringExtra("notification_id");
                getPurchaseInformation(paramInt, new String[] { str });
            } else {
                String str,signature;
                if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(s)) {
                    str = paramIntent.getStringExtra("inapp_signed_data");
                    signature = paramIntent.getStringExtra("inapp_signature");
                    sendPurchaseState(paramInt,str,signature);
                } else if ("com.android.vending.billing.RESPONSE_CODE".equals(s)) {
                    long l = paramIntent.getLongExtra("request_id", -1L);
                    // If the response_code extra is missing, it defaults to the ordinal of
                    // RESULT_ERROR, which fromCode then resolves.
                    int i = paramIntent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
                    completeRequest(l, ResponseCode.fromCode(i));
                }
            }
        }
    }

    @Deprecated
    public boolean restoreTransactions(){
        return new RestoreTransactionsRequest(this).execute();
    }

    public boolean requestPurchase(String requestStr){
        return new RestoreTransactionsRequest(this,requestStr).execute();
    }

    public boolean sendPurchaseRequest(String packageName,String productId,String developerPayload){
        return new com.renrino.appviewer.billing.PurchaseRequest(this, packageName, productId, developerPayload).execute();
    }

    public boolean checkBillingSupported(){
        return new CheckBillingSupportedRequest(this).execute();
    }

    /**
     * unbindService throws IllegalArgumentException when the service is not bound, so catching it
     * makes repeated or early calls harmless.
     */
    public void unbindFromMarketService() {
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Returning null means clients cannot bind to this service; it is driven only through start
     * intents and direct calls.
     */
    public IBinder onBind(Intent paramIntent){
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the raw binder in the billing interface before draining the queue, because queued
        // requests use billingService.
        billingService = BillingStub.asInterface(service);
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        billingService = null;
    }

    /**
     * The platform's start callback hands each intent and its start id to dispatchIntent.
     */
    public void onStart(Intent paramIntent,int paramInt){
        dispatchIntent(paramIntent, paramInt);
    }
}
