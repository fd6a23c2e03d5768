// Stand-in for the Facebook Android SDK's Session (the SDK is served by no registry here; no
// sign-in service is called). Opening, and each request for more permissions, starts LoginActivity
// for a result on the activity; the result, handed back through onActivityResult, opens the session
// or adds the permissions (RESULT_OK), or fails the login or declines them (anything else).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
	
	public static class NewPermissionsRequest {
		
		final Activity activity;
		final List<String> permissions;
		int requestCode = LOGIN_REQUEST_CODE;
		
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
		
		public NewPermissionsRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}
	}
	
	static final int LOGIN_REQUEST_CODE = 100;
	
	static Session activeSession;
	
	SessionState state = SessionState.CREATED;
	String accessToken;
	NewPermissionsRequest pendingRequest;
	final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	final List<String> permissions = new ArrayList<String>();
	final List<String> declinedPermissions = new ArrayList<String>();
	
	public static Session getActiveSession() {
		return activeSession;
	}
	
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return openActiveSession(activity, allowLoginUI, Collections.<String>emptyList(), callback);
	}
	
	/**
	 * allowLoginUI is ignored in this stub, which always makes a new active session and starts the
	 * login screen; the SDK, given false, opens only from a cached token and otherwise shows no
	 * login.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		activeSession = new Session();
		activeSession.callbacks.add(callback);
		activeSession.setState(SessionState.OPENING, null);
		activeSession.startLogin(new NewPermissionsRequest(activity, permissions));
		return activeSession;
	}
	
	public SessionState getState() {
		return state;
	}
	
	public boolean isOpened() {
		return state.isOpened();
	}
	
	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}
	
	public List<String> getPermissions() {
		return permissions;
	}
	
	public List<String> getDeclinedPermissions() {
		return declinedPermissions;
	}
	
	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}
	
	public void close() {
		setState(SessionState.CLOSED, null);
	}
	
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		startLogin(request);
	}
	
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		startLogin(request);
	}
	
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		NewPermissionsRequest request = pendingRequest;
		if (request == null || request.requestCode != requestCode) {
			return false;
		}
		pendingRequest = null;
		boolean granted = resultCode == Activity.RESULT_OK;
		if (state == SessionState.OPENING) {
			if (granted) {
				permissions.addAll(request.permissions);
				accessToken = data == null ? null : data.getStringExtra(LoginActivity.ACCESS_TOKEN);
				setState(SessionState.OPENED, null);
			} else {
				setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Login was not completed"));
			}
		} else if (granted) {
			permissions.addAll(request.permissions);
			setState(SessionState.OPENED_TOKEN_UPDATED, null);
		} else {
			declinedPermissions.addAll(request.permissions);
		}
		return true;
	}
	
	void startLogin(NewPermissionsRequest request) {
		pendingRequest = request;
		Intent intent = new Intent(request.activity, LoginActivity.class);
		intent.putExtra(LoginActivity.PERMISSIONS, request.permissions.toString());
		request.activity.startActivityForResult(intent, request.requestCode);
	}
	
	void setState(SessionState state, Exception exception) {
		this.state = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, exception);
		}
	}
}
