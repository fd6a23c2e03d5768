// Stand-in for the Facebook Android SDK's RequestAsyncTask (the SDK is served by no registry
// here): runs a request off the main thread and hands its response to the request's callback on
// the main thread.
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
	
	final Request request;
	
	public RequestAsyncTask(Request request) {
		this.request = request;
	}
	
	@Override
	protected Response doInBackground(Void... nothing) {
		return request.executeAndWait();
	}
	
	@Override
	protected void onPostExecute(Response response) {
		if (request.callback != null) {
			request.callback.onCompleted(response);
		}
	}
}
