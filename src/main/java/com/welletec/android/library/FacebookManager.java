package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapper of the Facebook SDK classes, providing a simple interface to
 * native code.
 */

public class FacebookManager
{
	private boolean loginPending;
	private boolean logoutPending;
	private String appId;

	private static FacebookManager instance = null;
	
	private FacebookManager()
	{
		// prevent creation of objects.
	}
		
	 public static FacebookManager getInstance()
	 {
         if (instance == null)    
        	 instance = new FacebookManager();
         return instance;
	 }
	 
	 private Session openSession(boolean fromCacheOnly)
	 {
		Session session =  new Session.Builder(Gateway.getActivity()).setApplicationId(appId).build();
		// With fromCacheOnly, only a session built in CREATED_TOKEN_LOADED state, meaning a cached
		// token was found, goes on to open; otherwise null is returned and no login UI is started.
		if ((!SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) && (fromCacheOnly))
		{
			// Ensure no session is returned.
			return null;
		}
		
		List<String> permissions = new ArrayList<String>(2);
		permissions.add("user_games_activity");
		permissions.add("friends_games_activity");
		Session.OpenRequest request = new Session.OpenRequest(Gateway.getActivity()).setPermissions(permissions).setRequestCode(65547).setCallback(new SessionCallback(this));
		// The session is made active before openForRead so the callback and onActivityResult2
		// reach this same session.
		Session.setActiveSession(session);
		
		session.openForRead(request);
		
		return session;
	}
	 
	 private static boolean isSessionOpen()
	 {
		return (Session.getActiveSession() != null) && (Session.getActiveSession().isOpened());
	}
	
	private void restoreSavedToken()
	{ 
		// Check what session credentials (if any) the app has saved.
		// If they have not expired, load them into the session.
		SharedPreferences prefs = Gateway.getActivity().getPreferences(Context.MODE_PRIVATE);
		String token = prefs.getString("FBAccessTokenKey", null);
		long expiry = prefs.getLong("FBExpirationDateKey", 0);
		// An expiry of 0 is the getLong default, so both keys must have been stored for the token
		// to be used.
		if ((token != null) && (expiry != 0))
		{
			// have values stored.
			Date expiration = new Date(expiry);
			Date now = new Date(System.currentTimeMillis());
			if (expiration.compareTo(now) > 0)
			{
				// token has not expired.
				Bundle newSessionBundle = new Bundle(3);
				TokenCachingStrategy.putToken(newSessionBundle, token);
				TokenCachingStrategy.putExpirationDate(newSessionBundle, expiration);
				TokenCachingStrategy.putLastRefreshDate(newSessionBundle, now);
				// The stored token is copied into the SDK's own token cache so the Session built
				// next in openSession loads it as CREATED_TOKEN_LOADED.
				new SharedPreferencesTokenCachingStrategy(Gateway.getActivity().getApplicationContext()).save(newSessionBundle);
				openSession(true);
			}
			// The old keys are removed whether or not the token had expired, so this migration
			// runs at most once per stored token.
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("FBAccessTokenKey");
			editor.remove("FBExpirationDateKey");
			editor.commit();
		}
	}
	
	 	 protected void onSessionStateChanged(Session session, SessionState state, Exception exception) {
			String result = null;
			boolean shouldNotifyLogin = false;
			boolean shouldNotifyLogout = false;

			// cycle through the state updates.
			switch(state)
			{
				case OPENED:
				case OPENED_TOKEN_UPDATED:
					// in either opened state we are logged in.
					Session.setActiveSession(session);
					// Login succeeded.
					sli();
					// Native code is told of a login only when login() started it; a token refresh
					// with no pending login only calls sli().
					shouldNotifyLogin = loginPending;
					break;
				case CLOSED:
				case CLOSED_LOGIN_FAILED:
					// Log out.
					if(logoutPending == false)
					{
						// The app has closed the session, so clear down.
						// Ensures token information is deleted for closed session.
						Session.getActiveSession().closeAndClearTokenInformation();
					}					slo();
					// A failed or closed open while a login is pending still reports through clia,
					// so native code is never left waiting.
					shouldNotifyLogin = loginPending;
					shouldNotifyLogout = logoutPending;
					break;
				default:
					break;
			}
			
			if(exception != null)
			{
				// The state change failed.	
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Gateway.getActivity());
				AlertDialog alert = alertBuilder.create();
				alert.setTitle("Error");
				alert.setMessage("An error has occured and you can not be logged into Facebook.");
				alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogClickListener(this));
				alert.show();
				// result stays null on success; native callbacks take null to mean no error.
				result = exception.getLocalizedMessage();
				logException(exception);
			}
			
			if(shouldNotifyLogin == true)
			{
				clia(result);
				// Pending flags are cleared only after the callback, so each request is reported
				// at most once.
				loginPending = false;
			}
			if(shouldNotifyLogout == true)
			{
				cloa(result);
				logoutPending = false;
			}
		}
	 
	 protected void logRequestError(FacebookRequestError error)
	 {
		 // Do something with the error if not null.
		 final String Tag = "FacebookManager";
		 Log.e(Tag, "Failed Request");
		 Log.e(Tag, "Err message: " + error.getErrorMessage());
		 Log.e(Tag, "Err code: " + error.getErrorCode()+ "."+ error.getSubErrorCode());
		 Log.e(Tag, "Err category: " + error.getCategory());
		 Log.e(Tag, "Err type: "+ error.getErrorType());
	 }
	 
	 protected void logException(Exception ex)
	 {
		 final String Tag = "FacebookManager";
		 Log.e(Tag, "Failed Request");
		 Log.e(Tag, "Err message: " + ex.getMessage());
		 Log.e(Tag, String.valueOf(ex.getLocalizedMessage()));
		 if(ex.getCause() != null)
		 {
			 Log.e(Tag, "Err cause: " + ex.getCause());
		 }
	 }
	 
	 protected void handleFqlResult(GraphObject obj, String[] querycolumns) throws JSONException
	 {
	 	 final String Tag = "FacebookManager";
		 Log.i(Tag, "FQL Query Success");
		 JSONArray rows = null;
		 if(obj != null){
			 JSONObject jsonObj = obj.getInnerJSONObject();
			 rows = jsonObj.getJSONArray("data");
		 }
		
		 // Now we extract the results into a more manageable form.
		 if(rows != null)
		 {		
			// frs and fre bracket the rows passed through fr; the finally makes sure fre follows
			// frs even if reading a row throws.
			frs();
			try{
				final int nRows = rows.length();
				if(nRows > 0)
				{
					int column = 0;
					int row = 0;
					// The first query column is the row identifier; rows without it are skipped
					// entirely.
					final String rowIdentifierKey = querycolumns[column];
					// One array is reused for every row, so fr must copy the values before
					// returning.
					String[] valueArray = new String[querycolumns.length];
					
					Log.i(Tag, "Facebook returned " + nRows + " rows...");
					
					// Handle and forward the found rows.
					while(row != nRows)
					{
						// iterate though the returned rows, expanding each into a row (which contains an array of values).
						JSONObject queryEntry = rows.getJSONObject(row);
						/// check there is a row id... (JSONexception if not present)
						// If a key is present
						String rowId;
						try
						{
							rowId = queryEntry.getString(rowIdentifierKey);
						}
						catch (JSONException ex)
						{
							rowId = null;
							// This is not a valid row.
							++row;
							continue;
						}
						
						// Add in the search fields into the values array.
						for(column = 0; column < querycolumns.length; ++column)
						{
							try{
								// A missing column becomes null instead of dropping the row,
								// keeping values aligned with querycolumns.
								valueArray[column] = queryEntry.getString(querycolumns[column]);
							}
							catch(JSONException ex)
							{
								// Column not included in Json Object.
								valueArray[column] = null;
							}
						}
						
						// Now pass the entire result set to native code.
						fr(valueArray); 
						++row;
					}
				}
			}
			finally
			{
				fre();				
			}
		 }
	 }

	 public void onActivityResult2(FatAppActivity activityHost, int requestCode, int resultCode, Intent data)
	 {
		 // forward onactivity results to facebook for handling.
		if(Session.getActiveSession() != null){
			Session.getActiveSession().onActivityResult(activityHost, requestCode, resultCode, data);
		}
	 }
	 
    @NativeUse
    protected String getAccessToken()
    {
		return isSessionOpen() ? Session.getActiveSession().getAccessToken() : null;	
    }

    @NativeUse
    protected String getAppID()
    {
		return isSessionOpen() ? Session.getActiveSession().getApplicationId() : null;
    }

	@NativeUse
	protected boolean handleOpenURL(String url)
	{
		return false;
	}

	@NativeUse
	protected void handleSessionBecomeActive()
	{
		// Nothing to do here.
	}

	@NativeUse
	protected void handleSessionClose()
	{
		if(isSessionOpen() == true)
		{
			Session.getActiveSession().close();
		}
	}

    @NativeUse
	protected void initialise(String appId)
	{
		this.appId = appId;
		loginPending = false;
		logoutPending = false;
	}

    @NativeUse
	protected void login(boolean fromCacheOnly)
	{
		if(isSessionOpen() == false)
		{
			// See if any details for a previous session can be recovered.
			restoreSavedToken();
			// loginPending is set before openSession because the state callback may run during
			// openForRead and reads it.
			loginPending = true;
			
			Session session = openSession(fromCacheOnly);
			// If no cached session could be opened, report the failure straight away.
			if((session == null) && (fromCacheOnly))
			{
				clia(null);
				loginPending = false;
			}
		}
		else
		{
			// Already logged in: native code gets the login state and a success callback at once.
			sli();
			clia(null);
		}
	}


    @NativeUse
	protected void logout()
	{
		if(isSessionOpen() == true)
		{
			// The flag tells onSessionStateChanged that this close was asked for, so it reports
			// through cloa and skips a second token clear.
			logoutPending = true;

			// Close the session and clear down access token information.
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		else
		{
			slo();
			cloa(null);
		}
	}
	
	@NativeUse
	protected void presentDialog(String dialogType, String message, Bundle params)
	{
		WebDialog dialog = null;

		DialogCompleteListener listener = new DialogCompleteListener(this);
		if(message != null)
		{
			// The message is written into the caller's params bundle, which the dialog builders
			// then read.
			params.putString("message", message);
		}

		/* First we build the dialog of the wanted type, then display it.
		 */
		if(dialogType.equals("feed"))
		{
			dialog = (new WebDialog.FeedDialogBuilder(Gateway.getActivity(),
					Session.getActiveSession(), params)).setOnCompleteListener(listener).build();
		}
		else if(dialogType.equals("request"))
		{
			// The builder takes its settings from params.
			dialog = (new WebDialog.RequestsDialogBuilder(Gateway.getActivity(),
					Session.getActiveSession(), params)).setOnCompleteListener(listener).build();
		}

		// Display the dialog
		if (dialog != null)
		{
			dialog.show();
		}
		else
		{
			// Only "feed" and "request" are recognised; any other type is reported through cdip
			// and no dialog is shown.
			cdip( "Error in FacebookManager: unrecognised dialog type.");
		}
	}

	@NativeUse	
	protected void startDeletionRequest(String path)
	{
		if(isSessionOpen() == true)
		{
			Request request = new Request(Session.getActiveSession(), path, new Bundle(), HttpMethod.DELETE, new DeleteRequestCallback(this));
			new RequestAsyncTask(request).execute();
		}
		else
		{
			cder("Error in FacebookWrapper: no active session for delete request");
		}
	}

	@NativeUse
	protected void startFQLQuery(String[] querycolumns, String query)
	{
		String fullFQLQuery = "";
		 
		// Extract the requested column names into a single string
		int column = 0;
		if(querycolumns.length > 0)
		{
			fullFQLQuery += querycolumns[column];
		}
		// Columns are joined with ", ", e.g. {"uid","name"} gives "SELECT uid, name FROM "
		// followed by query.
		for(column = 1; column < querycolumns.length; ++column)
		{
			fullFQLQuery += ", "+ querycolumns[column];
		}
		// Complete the query string
		fullFQLQuery = "SELECT "+ fullFQLQuery +" FROM "+ query;
		
		// Create a request to run the fql query API
		Bundle params = new Bundle();
		 params.putString("q", fullFQLQuery);
		Request fqlRequest = new Request(Session.getActiveSession(),
				"/fql", 
				params, 
				HttpMethod.GET, 
				new FqlCallback(this, querycolumns));
		// Launch the request
		new RequestAsyncTask(fqlRequest).execute();
	}

	static native void cder(String error);
	static native void cdip(String error);
	static native void des();
	static native void dis();
	static native void fre();
	static native void cfq(String error);
	static native void fr(String[] row);
	static native void frs();
	static native void clia(String error);
	static native void cloa(String error);
	static native void dir(Bundle result);
	static native void sli();
	static native void slo();
}
