package vile.facebook;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.haxe.extension.Extension;
import org.haxe.lime.HaxeObject;
import org.json.JSONObject;

/**
 * Haxe-facing Facebook bridge. Public snake_case methods are the entry points, and results go back
 * to the HaxeObject set with set_haxe_object. All state is static, so every instance shares one
 * UiLifecycleHelper and one Haxe target.
 */
public class VileFacebook extends Extension
{
    static HaxeObject haxeObject;

    /**
     * The request codes let onActivityResult tell permission and share-dialog results apart. They
     * must stay distinct from each other and from other extensions' codes, such as VileSpeech's
     * 201.
     */
    static final int PERMISSION_REQUEST_CODE = 101;
    static final int SHARE_DIALOG_REQUEST_CODE = 102;

    static UiLifecycleHelper uiHelper;
    static boolean debug = false;

    /**
     * Constructor for VileFacebook Android extension.
     */
    public VileFacebook()
    {
        // This turns off HTTP keep-alive for the whole process, not only for Facebook requests,
        // because System properties are global.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Get the key hash of the Android app.
     *
     * @return String The android keyhash.
     */
    public static String get_key_hash(String packageName)
    {
        String keyHash = null;

        try
        {
            PackageInfo info = mainContext.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        }
        catch (PackageManager.NameNotFoundException e) {}
        catch (NoSuchAlgorithmException e) {}

        return keyHash;
    }

    /**
     * Set trace mode.
     */
    public static void set_debug(boolean flag)
    {
        debug = flag;
    }

    /**
     * Open Facebook Session.
     */
    public static void open_session(String permissionsString)
    {
        close_session();

        if (permissionsString != null)
        {
            // Arrays.asList on a single String gives a one-element list. The whole string is
            // passed as one permission name and is not split on commas.
            List<String> permissions = Arrays.asList(permissionsString);
            Session.openActiveSession(mainActivity, true, permissions, sessionCallback);
        }
        else
        {
            Session.openActiveSession(mainActivity, true, sessionCallback);
        }
    }

    /**
     * Closes the active Facebook Session.
     */
    public static void close_session()
    {
        Session session = Session.getActiveSession();

        // Only opened sessions are closed. The callback is removed before close() so this
        // deliberate close is not reported to Haxe as a state change.
        if (session != null && session.getState().isOpened())
        {
            session.removeCallback(sessionCallback);
            session.close();
        }
    }

    /**
      * Sets the Haxe object from which to emit results to.
      */
    public static void set_haxe_object(HaxeObject ho)
    {
        VileFacebook.haxeObject = ho;
    }

    /**
     * Make a request to the Facebook Graph API.
     * @param graphPath The Graph API path.
     * @param parametersString The request parameters ("{key => value, key => value, ...}" String format).
     * @param httpMethodName The name of the HTTP method HttpMethod.valueOf() understands. 'GET' and 'POST' are commonly used.
     * @return Whether the request will be made.
     */
    public static boolean graph_path_request(String graphPath, String parametersString, String httpMethodName)
    {
        trace("graph_path_request(): graphPath = " + graphPath + " & parametersString = " + parametersString + " & httpMethodName = " + httpMethodName);

        boolean willMakeRequest = false;
        Session session = Session.getActiveSession();

        if (session != null && session.getState().isOpened())
        {
            Bundle parameters = parseStringToBundle(parametersString);
            // The request runs asynchronously. Its result reaches Haxe through
            // onGraphPathResponse, not through this return value.
            HttpMethod httpMethod = HttpMethod.valueOf(httpMethodName);

            executeRequest(graphPath, parameters, httpMethod);

            willMakeRequest = true;
        }

        return willMakeRequest;
    }

    /**
     * Parses a String into a Bundle (key-value pair) set.
     *
     * @param string The String to parse, in form {key1 => value1, key2 => value2, ...}.
     * @return Bundle The parsed parameters, or null if given string was null or of length 0.
     */
    static Bundle parseStringToBundle(String string)
    {
        Bundle bundle = null;

        if (string != null && string.length() > 0)
        {
            bundle = new Bundle();
            // An empty body, as "{}" gives, has no parameters.
            string = string.substring(1, string.length() - 1); // Strip {}.
            String[] parameters = string.isEmpty() ? new String[0] : string.split(",");

            for (String parameter : parameters)
            {
                String[] keyValue = parameter.split(" => ");
                bundle.putString(keyValue[0].trim(), keyValue[1]);
            }
        }

        return bundle;
    }

    /**
     * Wrapper for making a request to the Facebook Graph API.
     * Programmer needs to make sure there's an active open session.
     * @param graphPath The Graph API path.
     * @param parameters The parameters.
     * @param httpMethod The method that is used for Request.
     */
    static void executeRequest(final String graphPath, final Bundle parameters, final HttpMethod httpMethod)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Session session = Session.getActiveSession();

                Request request = new Request(
                        session,
                        graphPath,
                        parameters,
                        httpMethod,
                        graphPathRequestCallback);

                RequestAsyncTask task = new RequestAsyncTask(request);
                task.execute();
            }
        });
    }

    /**
     * Request new permissions needed for the app
     * @param permissionsString The permissions, passed on as a single String.
     * @param isPublishPermission Where these new permissions 'read' or 'publish'?
     */
    public static void request_permissions(String permissionsString, boolean isPublishPermission)
    {
        Session session = Session.getActiveSession();

        if (session != null && session.getState().isOpened())
        {
            // As in open_session, the whole string becomes a single permission entry.
            List<String> permissions = Arrays.asList(permissionsString);
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mainActivity, permissions);
            newPermissionsRequest.setRequestCode(PERMISSION_REQUEST_CODE);

            if (isPublishPermission)
            {
                session.requestNewPublishPermissions(newPermissionsRequest);
            }
            else
            {
                session.requestNewReadPermissions(newPermissionsRequest);
            }
        }
    }

    /**
     * The current session state.
     */
    public static String get_session_state()
    {
        String sessionState;

        // With no active session this reports "CLOSED" rather than null, so Haxe always gets a
        // state name.
        Session session = Session.getActiveSession();

        if (session != null)
        {
            sessionState = session.getState().toString();
        }
        else
        {
            sessionState = SessionState.CLOSED.toString();
        }

        return sessionState;
    }

    /**
     * Which permissions have been granted for this Facebook app.
     */
    public static String get_granted_permissions()
    {
        String permissionsString;
        Session session = Session.getActiveSession();

        if (session != null)
        {
            permissionsString = session.getPermissions().toString();
        }
        else
        {
            permissionsString = null;
        }

        return permissionsString;
    }

    /**
     * Which permissions have been declined for this Facebook app.
     */
    public static String get_declined_permissions()
    {
        String permissionsString;
        Session session = Session.getActiveSession();

        if (session != null)
        {
            permissionsString = session.getDeclinedPermissions().toString();
        }
        else
        {
            permissionsString = null;
        }

        return permissionsString;
    }

    /**
     * Shows a share dialog.
     */
    public static boolean show_share_dialog(
            String name,
            String caption,
            String description,
            String link,
            String picture)
    {
        boolean canShow = false;
        Session session = Session.getActiveSession();

        if (session != null && session.getState().isOpened())
        {
            // Uses the installed Facebook app's share dialog when it supports it. Otherwise it
            // falls back to a web feed dialog with the same fields.
            if (FacebookDialog.canPresentShareDialog(mainContext, FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
            {
                trace("canPresentShareDialog");

                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mainActivity)
                        .setName(name)
                        .setCaption(caption)
                        .setApplicationName("Vile Minion")
                        .setDescription(description)
                        .setLink(link)
                        .setPicture(picture)
                        .setRequestCode(SHARE_DIALOG_REQUEST_CODE)
                        .build();

                // Tracking the pending call lets uiHelper route the dialog's result to
                // onShareDialogCallback in onActivityResult.
                uiHelper.trackPendingDialogCall(shareDialog.present());
            }
            else
            {
                Bundle params = new Bundle();
                params.putString("name", name);
                params.putString("caption", caption);
                params.putString("description", description);
                params.putString("link", link);
                params.putString("picture", picture);

                trace("showing feed dialog");

                WebDialog feedDialog = new WebDialog.FeedDialogBuilder(mainActivity, session, params)
                        .setOnCompleteListener(onFeedDialogComplete)
                        .build();

                feedDialog.show();
            }

            canShow = true;
        }

        return canShow;
    }

    /**
     * Helper method for executing some task on UI thread.
     */
    static void runOnUiThread(Runnable runnable)
    {
        mainActivity.runOnUiThread(runnable);
    }

    /**
     * Send trace.
     */
    static void trace(String msg)
    {
        if (debug)
            Log.i("VileFacebook", "hx: " + msg);
    }

    /**
     * Send event to Haxe object.
     */
    static void callHaxe(final String method, final Object... args)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                haxeObject.call(method, args);
            }
        });
    }

    /**
     * Called when activity receives results from another one started by current app.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        trace("onActivityResult: requestCode = '" + requestCode + "' & resultCode = '" + resultCode + "' & data = '" + data);

        // Only share-dialog results get the share callback. All others go to uiHelper without one.
        if (requestCode == SHARE_DIALOG_REQUEST_CODE) {
            uiHelper.onActivityResult(requestCode, resultCode, data, onShareDialogCallback);
        } else {
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }

        Session session = Session.getActiveSession();

        if (session != null)
        {
            session.onActivityResult(mainActivity, requestCode, resultCode, data);

            if (requestCode == PERMISSION_REQUEST_CODE)
            {
                String grantedPermissions = get_granted_permissions();
                String declinedPermissions = get_declined_permissions();

                callHaxe("onPermissionsChanged", grantedPermissions, declinedPermissions);
            }
        }

        return true;
    }

    static Request.Callback graphPathRequestCallback = new Request.Callback()
    {
        @Override
        public void onCompleted(Response response)
        {
            String graphPath = null;
            String rawResponse = null;
            String error = null;

            if (response != null)
            {
                Request request = response.getRequest();

                if (request != null)
                {
                    graphPath = request.getGraphPath();
                }

                rawResponse = response.getRawResponse();

                FacebookRequestError requestError = response.getError();

                if (requestError != null)
                {
                    // The message is quoted as JSON, so a quote in it keeps the JSON valid.
                    error = "{\"code\": " + requestError.getErrorCode() + "," +
                            "\"message\": " + JSONObject.quote(requestError.getErrorMessage()) +
                            "}";
                }
            }

            trace("graphPathRequestCallback.onCompleted: rawGraphPath = " + graphPath + " & rawResponse = " + rawResponse + " & error = " + error);

            // graphPath, rawResponse and error may each be null, e.g. when response is null.
            callHaxe("onGraphPathResponse", graphPath, rawResponse, error);
        }
    };

    static FacebookDialog.Callback onShareDialogCallback = new FacebookDialog.Callback()
    {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
        {
            trace("onShareDialogCallback.onError: pendingCall = " + pendingCall + " & error = " + error + " & data = " + data);
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
        {
            trace("onShareDialogCallback.onComplete: pendingCall = " + pendingCall + " & data = " + data);
        }
    };

    static WebDialog.OnCompleteListener onFeedDialogComplete  = new WebDialog.OnCompleteListener()
    {
        @Override
        public void onComplete(Bundle values, FacebookException error)
        {
            trace("onFeedDialogComplete.onComplete: values = " + values + " & error = " + error);
        }
    };

    static Session.StatusCallback sessionCallback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            onSessionStateChange(session, state, exception);
        }
    };

    static void onSessionStateChange(final Session session, final SessionState state, final Exception exception)
    {
        trace("onSessionStateChange: state = '" + state + "' & exception = '" + exception + "'");

        // A null state or exception is sent to Haxe as null rather than as the text "null".
        String stateString = (state == null) ? null : state.toString();
        String exceptionString = (exception != null) ? exception.toString() : null;

        callHaxe("onSessionStateChange", stateString, exceptionString);
    }

    /**
     * Called when the activity is created.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        // No status callback is given to the helper. Session changes reach Haxe only through
        // sessionCallback, which open_session registers.
        uiHelper = new UiLifecycleHelper(mainActivity, null);
        uiHelper.onCreate(bundle);
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    public void onDestroy()
    {
        uiHelper.onDestroy();
    }

    /**
     * Called as part of the activity lifecycle when an activity is going into the background, but has not (yet) been killed.
     */
    @Override
    public void onPause()
    {
        uiHelper.onPause();
    }

    /**
     * Called after your activity has been stopped, prior to it being started again.
     */
    @Override
    public void onRestart()
    {
    }

    /**
     * Called after onRestoreInstanceState.
     */
    @Override
    public void onResume()
    {
        // When the activity resumes, it reports a session that is already open or closed. A state
        // change made while the app was in the background, such as the end of a login, then
        // reaches Haxe. Sessions still opening are left to their own callback.
        Session session = Session.getActiveSession();

        if (session != null && (session.isOpened() || session.isClosed()) )
        {
            onSessionStateChange(session, session.getState(), null);
        }

        uiHelper.onResume();
    }

    /**
     * Called when the activity is starting.
     */
    @Override
    public void onStart()
    {
    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    public void onStop()
    {
        uiHelper.onStop();
    }
}
