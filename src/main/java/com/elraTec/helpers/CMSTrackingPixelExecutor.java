/*
 * The constructor starts an inner AsyncTask on the shared thread pool. The task reads the link
 * from the outer field, sends a GET with a new Apache client, and then shuts down that client's
 * connection manager.
 */
package com.elraTec.helpers;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one GET to the link in the background on construction and ignores the response. A null,
 * empty or malformed link sends nothing.
 */
public class CMSTrackingPixelExecutor {
	String trackingPixelLink = "";

	public CMSTrackingPixelExecutor(String trackingPixelLink) {
		this.trackingPixelLink = trackingPixelLink;
		if (this.trackingPixelLink != null && this.trackingPixelLink.length() > 0) {
			WorkTaskExecuteLink worker = new WorkTaskExecuteLink();
			// THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting in the default
			// serial queue.
			worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	class WorkTaskExecuteLink extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			URI trackingPixel = null;
			try {
				// The link comes from the outer field, not from params, which are empty. A syntax
				// error ends the task before any request is sent.
				trackingPixel = new URI(trackingPixelLink);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
				return 1;
			}
			request.setURI(trackingPixel);
			try {
				// Network errors are only logged, and the connection manager is still shut down
				// afterwards. The task returns 1 on every path.
				client.execute(request);
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();
			return 1;
		}
	}
}
