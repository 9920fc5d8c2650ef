/*
 * Runs one HTTP request off the calling thread and reports back through a Handler. send stores the
 * method code, URL and body and queues the object on RequestQueue, which later calls run on a new
 * thread. run posts onStart, executes the request with a fresh client, then posts the text, the
 * bitmap or an error through the Notify runnables. Afterwards it shuts the client down and tells
 * the queue it has finished, so another request can start.
 */
package com.renrino.appviewer.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import com.renrino.appviewer.utils.AppUtils;

@SuppressWarnings("ALL")
public class AsyncHttpRequest implements Runnable {

    private String url;
    private String body;
    /**
     * Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 GET decoded as a bitmap.
     */
    private int method;

    private HttpClient client;
    private Handler handler;
    AsyncHttpCallback callback;

    public AsyncHttpRequest(Handler handler, AsyncHttpCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    private void decodeBitmap(HttpEntity entity) throws IOException {
        // BufferedHttpEntity reads the whole body into memory before decoding; the bitmap is null
        // if the bytes cannot be decoded.
        Bitmap bmp = BitmapFactory.decodeStream(new BufferedHttpEntity(entity).getContent());
        handler.post(new NotifyBitmapRunnable(this, bmp));
    }

    private void readBody(HttpEntity entity) throws IOException {
        String line = null;
        String data = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()))) {
            // Lines are joined without separators, so the text loses its line breaks; the reader
            // is closed before the result is posted.
            while ((line = reader.readLine()) != null) {
                data += line;
            }
        }
        handler.post(new NotifyStringRunnable(this, data));
    }

    /**
     * Returns at once; the request runs later when the queue has a free slot, and body is used
     * only by POST and PUT.
     */
    public void send(int method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
        RequestQueue.getInstance().enqueue(this);
    }

    public void get(String url) {
      send(0, url, null);
    }

    @Override
    public void run() {

        AppUtils.log("Running Async HTTP...");

        try {

            handler.post(new NotifyStartRunnable(this));

            HttpResponse response = null;

            client = new DefaultHttpClient();

            // Socket read timeout of 25 seconds; a longer wait raises an exception that is
            // reported through onError.
            HttpConnectionParams.setSoTimeout(client.getParams(), 25 * 1000); // Timeout

            try {

                switch (method) {
                    case 1: { // post
                        HttpPost postRequest = new HttpPost(url);
                        postRequest.setEntity(new StringEntity(body));
                        response = client.execute(postRequest);
                    }
                    break;
                    case 2: { // put
                        HttpPut putRequest = new HttpPut(url);
                        putRequest.setEntity(new StringEntity(body));
                        response = client.execute(putRequest);
                    }
                    break;
                    case 3: { // delete
                        HttpDelete deleteRequest = new HttpDelete(url);
                        response = client.execute(deleteRequest);
                    }
                    break;
                    case 4: { // get bitmap
                        HttpGet getRequest = new HttpGet(url);
                        response = client.execute(getRequest);
                        // Method 4 delivers a bitmap only and skips the text read below.
                        decodeBitmap(response.getEntity());
                    }
                    break;
                    case 0: { // get
                        HttpGet getRequest = new HttpGet(url);
                        response = client.execute(getRequest);
                    }
                    break;
                }
                // Methods 0 to 3 also read the body as text. An exception while reading reaches
                // onError.
                if (method<4) {
                    try {
                        readBody(response.getEntity());
                    } catch (Exception e) {
                        handler.post(new NotifyErrorRunnable(this, e));
                    }
                }
            } catch (Exception e) {
                handler.post(new NotifyErrorRunnable(this, e));
            }

            // Runs after either outcome of the inner try, so the connection is released and the
            // queue slot is freed before the next pending request starts.
            client.getConnectionManager().shutdown();
            RequestQueue.getInstance().finish(this);
        } catch (Exception cause) {
            AppUtils.log("Unexpected exception in asyncconnection - "+cause.getMessage());
            handler.post(new NotifyExceptionRunnable(this, cause));
        }
    }


}
