/*
 * Sends the app's HTTP requests through one lazily built OkHttp client that Firebase Performance
 * instruments, and returns each response body as a raw string, or null on failure. The doGet,
 * doPost, doPut and doDelete methods check the shared logged-out flag and send the request. On a
 * 401 they call sendRefreshTokenRequest, which stores new tokens in prefs, then rebuild the
 * request and send it once more. If the refresh fails, clearPrefs logs the user out. The WithToken
 * variants use a caller-supplied AuthToken instead and stop at a 401. JsonCallbackTask runs a
 * request off the main thread and hands parsed JSON to a ResponseCallback.
 */
package core.schoox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import okio.Buffer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import core.pelviria.utils.AppUtils;
import core.schoox.NotificationRouter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The enum has a single constant, so INSTANCE is the only object. Every caller therefore shares
 * its client and startTime fields.
 */
public enum HttpHelper {
	INSTANCE;
	
	//Request methods
	public static final String REQUEST_METHOD_GET = "GET";
	public static final String REQUEST_METHOD_POST = "POST";
	public static final String REQUEST_METHOD_PUT = "PUT";
	public static final String REQUEST_METHOD_DELETE = "DELETE";
    /**
     * Media type given to every JSON request body built from a non-null jsonBody string, and to
     * the body that revokeTokens builds.
     */
    private static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

	//Request body types
	public static final int TYPE_FORM = 1;
	/**
	 * The request methods compare bodyType only against TYPE_JSON. Any other int, TYPE_FORM
	 * included, makes them build a form body from params.
	 */
	public static final int TYPE_JSON = 0;
	
	public static final int ERROR_JSON_FORMAT = -1000;
	/**
	 * Written at the start of most request methods and read when ServiceTIME is logged. It is a
	 * field on the shared instance, not a local, so every request running through INSTANCE uses
	 * the same value.
	 */
	private long startTime;
	
	/**
	 * JsonCallbackTask calls onStart before the background work. Afterwards it calls onFinish,
	 * then exactly one of onSuccess or onError. onFinish and onNoConnection default to no-ops, so
	 * an implementer only has to supply the first three.
	 */
	public interface ResponseCallback {
		void onStart();
		void onSuccess(JSONObject responseJson);
		void onError(String responseJson);
		default void onFinish() { }
		default void onNoConnection() { }
	}

	/**
	 * Stays null until the first call to getClient builds it. After that, every request reuses the
	 * same client, connection pool included.
	 */
	private OkHttpClient client = null;

	/**
	 * The body type is JSON and jsonBody is null, so the DELETE goes out with a zero-length body
	 * that has no content type.
	 */
	public String doDeleteRequest(String url, boolean token){
		return doDeleteRequest(url, TYPE_JSON, null, null, token);
	}

	/**
	 * Sends a POST with an empty, type-less body. Useful for endpoints that need only the URL.
	 */
	public String doPostRequest(String url, boolean token){
		return doPostRequest(url, TYPE_JSON, null, null, token);
	}

	/**
	 * Sends a PUT with an empty, type-less body through the same path as the full doPutRequest.
	 */
	public String doPutRequest(String url, boolean token){
		return doPutRequest(url, TYPE_JSON, null, null, token);
	}

	/**
	 * Returns the headers for a WebView load, with the Authorization entry included.
	 */
	public static HashMap<String, String> getWebViewHeaders(Context c) {
		return getWebViewHeaders(c, false);
	}
	
	/**
	 * Builds a new map on each call, so the caller may change it freely. The device and app
	 * headers go in first. The bearer Authorization entry is added only when ignoreOldJWT is
	 * false.
	 */
	public static HashMap<String, String> getWebViewHeaders(Context c, boolean ignoreOldJWT) {
		HashMap<String, String> headers = new HashMap<String, String>();
		
		headers.putAll(getExtraHeaders());
		
		if (!ignoreOldJWT) {
			headers.putAll(getAuthHeaders(c));
		}
		return headers;
	}

	/**
	 * Returns the response body text for any status code, error codes included. It returns null in
	 * four cases: the user is logged out and a token is needed; a form value has an unsupported
	 * type; the token refresh fails; or any exception is thrown.
	 */
	public String doDeleteRequest(String url, int bodyType, HashMap<String, Object> params, String jsonBody, boolean tokenRequired) {
        Application_Pelviria context = Application_Pelviria.getInstance();
        AppUtils.logDebug("ServiceURL:" + url);

        AppUtils.logDebug("Request Method:" + REQUEST_METHOD_DELETE);
        // If logged out, abort requests that need a token
        if (AppUtils.loggedOut && tokenRequired) {
            AppUtils.logDebug("User is already logged out.. abording request");
            return null;
        }
        startTime = System.currentTimeMillis();
        String responseText = "";
        Response response;
        try {
            RequestBody body;

            if (bodyType == TYPE_JSON) {
                if (jsonBody != null) {
                    body = RequestBody.create(JSON, jsonBody);
                } else {
                    // A null jsonBody becomes a zero-length body with no media type, so
                    // buildRequest always receives a non-null body for DELETE.
                    body = RequestBody.create(null, new byte[0]);
                }
            } else {
                FormBody.Builder formBuilder = new FormBody.Builder();
                // With form encoding, params must be non-null. A null map throws
                // NullPointerException here, and the catch below turns it into null. A String[]
                // value repeats its key: {"ids": ["3","7"]} is sent as ids=3&ids=7.
                for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() instanceof String) {
                        formBuilder.add(entry.getKey(), (String) entry.getValue());
                    } else if (entry.getValue() instanceof String[]) {
                        for (String str : (String[]) entry.getValue()) {
                            formBuilder.add(entry.getKey(), str);
                        }
                    } else {
                        // A value that is neither a String nor a String[], such as an Integer,
                        // stops the whole request before anything is sent.
                        AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                        return null;
                    }
                }
                body = formBuilder.build();
            }
            // Upgrades the scheme by replacing the text "http:" with "https:". A URL that already
            // starts with https is unchanged, because "https:" does not contain "http:".
            Request okHttpRequest = buildRequest(context, url.replace("http:", "https:"), tokenRequired, body, REQUEST_METHOD_DELETE);

            AppUtils.logDebug("ServiceREQUEST:" + bodyToString(okHttpRequest));
            // The call runs synchronously on the calling thread. Android rejects network calls on
            // the main thread, so callers run these methods from background work such as
            // JsonCallbackTask.runInBackground.
            response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

            int statusCode = response.code();
            // The first response is closed before the refresh so its connection is released. Only
            // one refresh and one retry are made. If the retry also fails, its body is returned
            // like any other.
            if (statusCode == 401) {
                response.close();
                // If the refresh fails, clearPrefs sets the logged-out flag and opens the login
                // screen. Later requests that need a token then stop at the guard at the top.
                if (!sendRefreshTokenRequest(context)) {
                    clearPrefs(context);
                    return null;
                }

                //Refresh Token success, so now recreate/repeat the previous request with new tokens

                if (bodyType == TYPE_JSON) {
                    if (jsonBody != null) {
                        body = RequestBody.create(JSON, jsonBody);
                    } else {
                        body = RequestBody.create(null, new byte[0]);
                    }
                } else {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                        if (entry.getValue() instanceof String) {
                            formBuilder.add(entry.getKey(), (String) entry.getValue());
                        } else if (entry.getValue() instanceof String[]) {
                            for (String str : (String[]) entry.getValue()) {
                                formBuilder.add(entry.getKey(), str);
                            }
                        } else {
                            AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                            return null;
                        }
                    }
                    body = formBuilder.build();
                }
                // The retry calls buildRequest again so that getAuthHeaders re-reads the stored
                // access token, which the refresh has just replaced.
                okHttpRequest = buildRequest(context, url.replace("http:", "https:"), tokenRequired, body, REQUEST_METHOD_DELETE);

                AppUtils.logDebug("ServiceREQUEST:" + bodyToString(okHttpRequest));
                response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

            }

            // A non-200 status is only logged. The body is still read and returned, so callers
            // must check the JSON content themselves.
            if (statusCode != 200) {
                AppUtils.logDebug("ServicePROBLEM:" + statusCode + " - " + response.message());
            }
            long end = System.currentTimeMillis();
            // The elapsed time is in milliseconds and is divided by 1000 for the log. For example,
            // a start at 10,000 and an end at 11,530 logs "ServiceTIME:1.53s".
            double sec = (end - startTime);
            AppUtils.logDebug("ServiceTIME:" + (sec / 1000) + "s");
            // string() reads the whole body into memory and closes it, which releases the
            // connection.
            responseText = response.body().string();
            AppUtils.logDebug("ServiceRESPONSE:" + responseText);

            return responseText;
        } catch (Exception ex) {
            AppUtils.logError(ex);
            return null;
        }
    }

    /**
     * Follows the same flow as doDeleteRequest with POST: the logged-out guard, then the JSON or
     * form body, one send, and on a 401 a refresh and one retry. It returns the body text, or
     * null.
     */
    public String doPostRequest(String url, int bodyType, HashMap<String, Object> params, String jsonBody, boolean tokenRequired) {
        Application_Pelviria context = Application_Pelviria.getInstance();
        AppUtils.logDebug("ServiceURL:" + url);

        AppUtils.logDebug("Request Method:" + REQUEST_METHOD_POST);
        // If logged out, abort requests that need a token
        if (AppUtils.loggedOut && tokenRequired) {
            AppUtils.logDebug("User is already logged out.. abording request");
            return null;
        }
        startTime = System.currentTimeMillis();
        String responseText = "";
        Response response;
        try {
            RequestBody body;

            if (bodyType == TYPE_JSON) {
                if (jsonBody != null) {
                    body = RequestBody.create(JSON, jsonBody);
                } else {
                    body = RequestBody.create(null, new byte[0]);
                }
            } else {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() instanceof String) {
                        formBuilder.add(entry.getKey(), (String) entry.getValue());
                    } else if (entry.getValue() instanceof String[]) {
                        for (String str : (String[]) entry.getValue()) {
                            formBuilder.add(entry.getKey(), str);
                        }
                    } else {
                        AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                        return null;
                    }
                }
                body = formBuilder.build();
            }
            // A POST needs a body. The zero-length body built for a null jsonBody is what keeps
            // requestBuilder.post from receiving null.
            Request okHttpRequest = buildRequest(context, url.replace("http:", "https:"), tokenRequired, body, REQUEST_METHOD_POST);

            AppUtils.logDebug("ServiceREQUEST:" + bodyToString(okHttpRequest));

            response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

            int statusCode = response.code();
            // After a 401, the body is built again from the same jsonBody or params, so the
            // retried POST carries the same payload as the first attempt.
            if (statusCode == 401) {
                response.close();
                if (!sendRefreshTokenRequest(context)) {
                    clearPrefs(context);
                    return null;
                }

                //Refresh Token success, so now recreate/repeat the previous request with new tokens

                if (bodyType == TYPE_JSON) {
                    if (jsonBody != null) {
                        body = RequestBody.create(JSON, jsonBody);
                    } else {
                        body = RequestBody.create(null, new byte[0]);
                    }
                } else {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                        if (entry.getValue() instanceof String) {
                            formBuilder.add(entry.getKey(), (String) entry.getValue());
                        } else if (entry.getValue() instanceof String[]) {
                            for (String str : (String[]) entry.getValue()) {
                                formBuilder.add(entry.getKey(), str);
                            }
                        } else {
                            AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                            return null;
                        }
                    }
                    body = formBuilder.build();
                }
                okHttpRequest = buildRequest(context, url.replace("http:", "https:"), tokenRequired, body, REQUEST_METHOD_POST);

                AppUtils.logDebug("ServiceREQUEST:" + bodyToString(okHttpRequest));
                response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

            }

            if (statusCode != 200) {
                AppUtils.logDebug("ServicePROBLEM:" + statusCode + " - " + response.message());
            }
            long end = System.currentTimeMillis();
            double sec = (end - startTime);
            AppUtils.logDebug("ServiceTIME:" + (sec / 1000) + "s");
            responseText = response.body().string();
            AppUtils.logDebug("ServiceRESPONSE:" + responseText);

            return responseText;
        } catch (Exception ex) {
            AppUtils.logError(ex);
            return null;
        }
    }

    /**
     * Follows the same flow as doPostRequest with PUT. Here requiresAuth does the job of
     * tokenRequired: it decides both the logged-out guard and whether the Authorization header is
     * added.
     */
    public String doPutRequest(String url, int bodyType, HashMap<String, Object> params, String jsonBody, boolean requiresAuth) {
        Application_Pelviria context = Application_Pelviria.getInstance();
        AppUtils.logDebug("ServiceURL:" + url);

        AppUtils.logDebug("Request Method:" + REQUEST_METHOD_PUT);
        // If logged out, abort requests that need a token
        if (AppUtils.loggedOut && requiresAuth) {
            AppUtils.logDebug("User is already logged out.. abording request");
            return null;
        }
        startTime = System.currentTimeMillis();
        String responseText = "";
        Response response;
        try {
            RequestBody body;

            if (bodyType == TYPE_JSON) {
                if (jsonBody != null) {
                    body = RequestBody.create(JSON, jsonBody);
                } else {
                    body = RequestBody.create(null, new byte[0]);
                }
            } else {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() instanceof String) {
                        formBuilder.add(entry.getKey(), (String) entry.getValue());
                    } else if (entry.getValue() instanceof String[]) {
                        for (String str : (String[]) entry.getValue()) {
                            formBuilder.add(entry.getKey(), str);
                        }
                    } else {
                        AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                        return null;
                    }
                }
                body = formBuilder.build();
            }
            Request okHttpRequest = buildRequest(context, url.replace("http:", "https:"), requiresAuth, body, REQUEST_METHOD_PUT);

            AppUtils.logDebug("ServiceREQUEST:" + bodyToString(okHttpRequest));

            response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

            int statusCode = response.code();
            // Same 401 handling as the other verbs. A failed refresh logs the user out even if
            // clearPrefs has already run.
            if (statusCode == 401) {
                response.close();
                if (!sendRefreshTokenRequest(context)) {
                    clearPrefs(context);
                    return null;
                }

                //Refresh Token success, so now recreate/repeat the previous request with new tokens

                if (bodyType == TYPE_JSON) {
                    if (jsonBody != null) {
                        body = RequestBody.create(JSON, jsonBody);
                    } else {
                        body = RequestBody.create(null, new byte[0]);
                    }
                } else {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                        if (entry.getValue() instanceof String) {
                            formBuilder.add(entry.getKey(), (String) entry.getValue());
                        } else if (entry.getValue() instanceof String[]) {
                            for (String str : (String[]) entry.getValue()) {
                                formBuilder.add(entry.getKey(), str);
                            }
                        } else {
                            AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                            return null;
                        }
                    }
                    body = formBuilder.build();
                }
                okHttpRequest = buildRequest(context, url.replace("http:", "https:"), requiresAuth, body, REQUEST_METHOD_PUT);

                AppUtils.logDebug("ServiceREQUEST:" + bodyToString(okHttpRequest));
                response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

            }

            if (statusCode != 200) {
                AppUtils.logDebug("ServicePROBLEM:" + statusCode + " - " + response.message());
            }
            long end = System.currentTimeMillis();
            double sec = (end - startTime);
            AppUtils.logDebug("ServiceTIME:" + (sec / 1000) + "s");
            responseText = response.body().string();
            AppUtils.logDebug("ServiceRESPONSE:" + responseText);

            return responseText;
        } catch (Exception ex) {
            AppUtils.logError(ex);
            return null;
        }

    }


	/**
	 * addHeader appends rather than replaces. Two sources that give the same header name therefore
	 * send that name twice.
	 */
	public static void addHeadersToRequest(Request.Builder request, HashMap<String, String> headers) {
		for (String key : headers.keySet()) {
			request.addHeader(key, headers.get(key));
		}
	}
	
	/**
	 * Copies the request and writes its body into an okio Buffer, then decodes it as UTF-8 for the
	 * debug log. The shown callers use it only on requests that carry a body. An IOException gives
	 * a fixed text instead of an exception.
	 */
	private static String bodyToString( final Request request ) {
		try {
		    final Request copy = request.newBuilder().build();
		    final Buffer buffer = new Buffer();
		    copy.body().writeTo( buffer );
		    return buffer.readUtf8();
		} catch( final IOException e ) {
			return "did not work";
		}
	 }
	
	/**
	 * The Authorization header is added only when requiresAuth is true. The device headers from
	 * getExtraHeaders and the JSON Accept and Content-type headers are always added.
	 */
	private Request buildRequest(Context c, String url, boolean requiresAuth, RequestBody formBody, String type) {
		Request.Builder requestBuilder = new Request.Builder().url(url);
		
		if (requiresAuth) {
			addHeadersToRequest(requestBuilder,getAuthHeaders(c));
		} 
		
		addHeadersToRequest(requestBuilder,getExtraHeaders());
		requestBuilder.addHeader("Accept", "application/json");
		requestBuilder.addHeader("Content-type", "application/json");
		
		// The method string picks the verb. GET ignores formBody. An unknown method string becomes
		// a POST when a body is given and a GET when it is not.
		switch(type) {
		case REQUEST_METHOD_GET:
			requestBuilder.get();
			break;
		case REQUEST_METHOD_POST:
			requestBuilder.post(formBody);
			break;
		case REQUEST_METHOD_PUT:
			requestBuilder.put(formBody);
			break;
		case REQUEST_METHOD_DELETE:
			// A null body sends DELETE without a body. A non-null body, even a zero-length one, is
			// attached.
			if (formBody != null) {
				requestBuilder.delete(formBody);
			} else {
				requestBuilder.delete();
			}
			break;
		default:
			if (formBody != null) {
				requestBuilder.post(formBody);
			} else {
				requestBuilder.get();
			}
			break;
		}
		
		Request okHttpRequest = requestBuilder.build();
		
		return okHttpRequest;
	}

	/**
	 * Works like buildRequest, but the bearer value comes from the given AuthToken, not from
	 * stored prefs. It is always added, so token must be non-null.
	 */
	private Request buildRequestWithToken(String url, AuthToken token, RequestBody formBody, String type) {
		Request.Builder requestBuilder = new Request.Builder().url(url);

		requestBuilder.addHeader("Authorization", "Bearer " + token.getAccessToken());

		addHeadersToRequest(requestBuilder, getExtraHeaders());
		requestBuilder.addHeader("Accept", "application/json");
		requestBuilder.addHeader("Content-type", "application/json");
		switch (type) {
			case REQUEST_METHOD_GET:
				requestBuilder.get();
				break;
			case REQUEST_METHOD_POST:
				requestBuilder.post(formBody);
				break;
			case REQUEST_METHOD_PUT:
				requestBuilder.put(formBody);
				break;
			case REQUEST_METHOD_DELETE:
				if (formBody != null) {
					requestBuilder.delete(formBody);
				} else {
					requestBuilder.delete();
				}
				break;
			default:
				if (formBody != null) {
					requestBuilder.post(formBody);
				} else {
					requestBuilder.get();
				}
				break;
		}

		Request okHttpRequest = requestBuilder.build();

		return okHttpRequest;
	}

	/**
	 * Logs the elapsed time and, for a logged-in request that needed a token, starts a refresh on
	 * a 401. The refresh result is not used and the request is not repeated: the body of the
	 * response passed in is returned. It returns null if reading fails.
	 */
	private String checkForNoAuth(Context c, boolean tokenRequired, Response response) {
		String responseText = null;
		try {


			long end = System.currentTimeMillis();
			double sec = (end - startTime);
			AppUtils.logDebug("ServiceTIME:"+(sec / 1000) + "s");
			if (!AppUtils.loggedOut && tokenRequired) {
				if (response.code() == 401) {
					this.sendRefreshTokenRequest(c);
				}
			}
			responseText = response.body().string();
		} catch (IOException ex) {
			AppUtils.logError(ex);
		} catch (Exception ex) {
			AppUtils.logError(ex);
		}
		return responseText;
	}


	
	/**
	 * Sets the logged-out flag first, so requests on other threads stop at their guards while the
	 * session is cleared. The login screen opens with showloginfailed set to true.
	 */
	private void clearPrefs(Context c) {
		AppUtils.loggedOut = true;
		
		AppUtils.clearSession(c);
		
		Bundle b = new Bundle();
		b.putBoolean("showloginfailed", true);
		NotificationRouter.openLoginScreen(Application_Pelviria.getInstance(), b);
	}

	/**
	 * The token is joined to "Bearer " by plain string concatenation. If AppUtils.getAccessToken
	 * returns null, the header value is "Bearer null".
	 */
	public static HashMap<String, String> getAuthHeaders(Context c) {
		HashMap<String, String> authHeaders = new HashMap<String, String>();
		String accessToken = AppUtils.getAccessToken(c);
		authHeaders.put("Authorization", "Bearer " + accessToken);

		return authHeaders;
	}

	/**
	 * Builds a new map on each call. If the package lookup throws, versionName stays empty,
	 * User-Agent is left out and Mobile-Version is sent as an empty string. User-ID falls back to
	 * "0" when no userid pref is stored.
	 */
	public static HashMap<String, String> getExtraHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Mobile-OS", "Android");
		
		String versionName = "";
		try {
			PackageInfo pInfo = Application_Pelviria.getInstance().getPackageManager().getPackageInfo(Application_Pelviria.getInstance().getPackageName(), 0);
			versionName = pInfo.versionName;
			headers.put("User-Agent", "Pelviria-Mobile(" + AppUtils.getDeviceBrand(Application_Pelviria.getInstance()) + "; " + versionName + "; " + pInfo.versionCode + ") device(" + android.os.Build.MANUFACTURER + "; " + android.os.Build.MODEL + "; " + "Android; " + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + ")");
		} catch (PackageManager.NameNotFoundException e) {
			AppUtils.logError(e);
		}
		headers.put("Mobile-Version", versionName);
		
		String infoString = "Android " + Build.VERSION.RELEASE + "/" + 
									Build.MANUFACTURER + " " +
									Build.PRODUCT + " " +
									Build.MODEL + "/" +
									"App Version " + versionName + "/" +
									"Brand " + AppUtils.getBrandName(Application_Pelviria.getInstance());
		// URLEncoder turns spaces into '+' and '/' into "%2F". For example, "Android 13/App
		// Version 2.1" is sent as "Android+13%2FApp+Version+2.1".
		try {
			infoString = URLEncoder.encode(infoString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback is not expected to run.
			infoString = "Unsupported";
		}
		headers.put("Mobile-Info", infoString);

		headers.put("Mobile-Brand", AppUtils.getDeviceBrand(Application_Pelviria.getInstance()));
		headers.put("User-ID", AppUtils.getPrefs(Application_Pelviria.getInstance()).getString("userid", "0"));
		headers.put("Mobile-Login-Way", getLoginWayString());
		return headers;
	}
	
	/**
	 * Maps the stored login way to the form fields that sendLoginRequest posts, and tags crash
	 * reports with a grant_type key. A login way not listed here gives an empty map. Way 5 sends
	 * grant_type "sso" but tags the report "autosaml" and reads the autosamltoken pref. Way 10
	 * sends the same fields as way 0.
	 */
	public static HashMap<String, String> getLoginParams(Context c) {
		HashMap<String, String> loginParams = new HashMap<String, String>();
		int loginWay = AppUtils.getLoginWay(c);
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

		switch (loginWay) {
		case 0:
			loginParams.put("grant_type", "password");
			crashlytics.setCustomKey("grant_type", "password");
			loginParams.put("username", AppUtils.getPrefs(c).getString("email", ""));
			loginParams.put("password", AppUtils.getPrefs(c).getString("password", ""));
			loginParams.put("deviceId", AppUtils.getDeviceId());
			break;
		case 1:
			loginParams.put("grant_type", "sso");
			crashlytics.setCustomKey("grant_type", "sso");
			loginParams.put("token", AppUtils.getPrefs(c).getString("ssotoken", ""));
			break;
		case 4:
			loginParams.put("grant_type", "autosso");
			crashlytics.setCustomKey("grant_type", "autosso");
			loginParams.put("token", AppUtils.getPrefs(c).getString("autossotoken", ""));
			loginParams.put("academyId", AppUtils.getPrefs(c).getString("autossoacademyid", ""));
			break;
		case 5:
			loginParams.put("grant_type", "sso");
			crashlytics.setCustomKey("grant_type", "autosaml");
			loginParams.put("token", AppUtils.getPrefs(c).getString("autosamltoken", ""));
			loginParams.put("academyId", AppUtils.getPrefs(c).getString("autossoacademyid", ""));
			break;
		case 3:
			loginParams.put("grant_type", "facebook");
			crashlytics.setCustomKey("grant_type", "facebook");
			loginParams.put("facebook_token", AppUtils.getPrefs(c).getString("facebooktoken", ""));
			break;
		case 6:
			loginParams.put("grant_type", "google");
			crashlytics.setCustomKey("grant_type", "google");
			loginParams.put("google_token", AppUtils.getPrefs(c).getString("googletoken", ""));
			break;
		case 2:
			loginParams.put("grant_type", "hotschedules");
			crashlytics.setCustomKey("grant_type", "hotschedules");
			loginParams.put("hs_code", AppUtils.getPrefs(c).getString("hs_code", ""));
			break;
		case 10:
			loginParams.put("grant_type", "password");
			crashlytics.setCustomKey("grant_type", "password");
			loginParams.put("username", AppUtils.getPrefs(c).getString("email", ""));
			loginParams.put("password", AppUtils.getPrefs(c).getString("password", ""));
			loginParams.put("deviceId", AppUtils.getDeviceId());
			break;
		}
		
		return loginParams;
	}
	
	/**
	 * Supplies the Mobile-Login-Way header. Way 5 has no case here and reports "other". Way 10
	 * reports "loginForTesting", although getLoginParams sends it as a password grant.
	 */
	public static String getLoginWayString() {
		int loginWay = AppUtils.getLoginWay(Application_Pelviria.getInstance());
		switch (loginWay) {
		case 0:
			return "password";
		case 1:
			return "sso";
		case 4:
			return "autosso";
		case 3:
			return "facebook";
		case 6:
			return "google";
		case 2:
			return "hotschedules";
		case 10:
			return "loginForTesting";
		default:
			return "other";
		}
	}
	
	/**
	 * The returned entries are posted as form fields in the refresh request body, not sent as HTTP
	 * headers.
	 */
	public static HashMap<String, String> getRefreshHeaders(Context c) {
		HashMap<String, String> refreshHeaders = new HashMap<String, String>();
		refreshHeaders.put("grant_type", "refresh_token");
		refreshHeaders.put("refresh_token", AppUtils.getRefreshToken(c));
		return refreshHeaders;
	}

	/**
	 * For a biometric login this hands off to hasRefreshedTokenBiometrics. Otherwise it posts the
	 * refresh form to AppUtils.baseUrl with the device headers but no Authorization header. It
	 * returns true only when the JSON reply has both token and refresh_token, and saves them to
	 * the jwttoken and jwtrefresh prefs.
	 */
	private boolean sendRefreshTokenRequest(Context c) {
		if (AppUtils.isBiometricLogin()) {
			return hasRefreshedTokenBiometrics(c);
		} else {
			AppUtils.logDebug("ServiceREFRESHINGTOKEN:START");

			String finalUrl = AppUtils.baseUrl;

			Response response;
			try {
				HashMap<String, String> headers = getRefreshHeaders(c);

				FormBody.Builder formBuilder = new FormBody.Builder();
				for (HashMap.Entry<String, String> entry : headers.entrySet()) {
					formBuilder.add(entry.getKey(), entry.getValue());
				}
				RequestBody formBody = formBuilder.build();

				Request.Builder requestBuilder = new Request.Builder().url(finalUrl);
				addHeadersToRequest(requestBuilder, getExtraHeaders());
				requestBuilder.addHeader("Accept", "application/json");
				requestBuilder.addHeader("Content-type", "application/json");
				requestBuilder.post(formBody);

				Request okHttpRequest = requestBuilder.build();

				response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

				String responseText = response.body().string();

				// A reply that is not JSON throws JSONException, and the general catch turns it
				// into false. A JSON reply without both keys also gives false.
				if (responseText != null) {
					JSONObject json = new JSONObject(responseText);
					if (json.has("token") && json.has("refresh_token")) {
						// The two tokens are saved by two separate edits. Each apply() writes to
						// memory at once and to disk in the background.
						AppUtils.getPrefs(c).edit().putString("jwttoken", json.getString("token")).apply();
						AppUtils.getPrefs(c).edit().putString("jwtrefresh", json.getString("refresh_token")).apply();

						AppUtils.logDebug("ServiceREFRESHINGTOKEN:REFRESHED");

						return true;
					}
					AppUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(1)");
				} else {
					AppUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(2)");
				}
			} catch (IOException e) {
				AppUtils.logError(e);
				AppUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(3)");
			} catch (Exception e) {
				AppUtils.logError(e);
				AppUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(4)");
			}
		}
		return false;
	}


	//This is just the version of doDeleteRequest that takes an AuthToken parameter

	public String doDeleteRequestWithToken(String url,AuthToken token){
		// There is no logged-out guard and no token refresh. The caller's AuthToken is used as
		// given, and the DELETE is sent without a body.
		startTime = System.currentTimeMillis();

		AppUtils.logDebug("ServiceURL:" + url);

		Response response;
		try {
			Request okHttpRequest = buildRequestWithToken(url.replace("http:", "https:"), token, null, REQUEST_METHOD_DELETE);

			response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

			int statusCode = response.code();
			// A 401 ends the call with null. Nothing is refreshed and the user is not logged out.
			if (statusCode == 401) {
				AppUtils.logDebug("REFRESHING TOKEN ISNT SUPPORTED FOR TESTS");
				response.close();
				return null;
			}

			if (statusCode != 200) {
				AppUtils.logDebug("ServicePROBLEM: " + statusCode + " - " + response.message());
			}
			long end = System.currentTimeMillis();
			double sec = (end - startTime);
			AppUtils.logDebug("ServiceTIME:" + (sec / 1000) + "s");
			String responseText = response.body().string();
			AppUtils.logDebug("ServiceRESPONSE:" + responseText);

			return responseText;
		} catch (IOException ex) {
			AppUtils.logError(ex);
			return null;
		} catch (Exception ex) {
			AppUtils.logError(ex);
			return null;
		}
	}


	/**
	 * Has the same guard, refresh and single retry as the other verbs, but sends no body. A 401
	 * starts a refresh even when requiresAuth is false.
	 */
	public String doGetRequest(String url, boolean requiresAuth) {
        Application_Pelviria context = Application_Pelviria.getInstance();
        AppUtils.logDebug("ServiceURL:" + url);

        AppUtils.logDebug("Request Method:" + REQUEST_METHOD_GET);
        // If logged out, abort requests that need a token
        if (AppUtils.loggedOut && requiresAuth) {
            AppUtils.logDebug("User is already logged out.. aborting request");
            return null;
        }
        startTime = System.currentTimeMillis();

        String responseText = "";
        Response response;
        try {
            Request okHttpRequest = buildRequest(context, url.replace("http:", "https:"), requiresAuth, null, REQUEST_METHOD_GET);

            response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

            int statusCode = response.code();
            if (statusCode == 401) {
                response.close();
                if (!sendRefreshTokenRequest(context)) {
                    // clearPrefs runs only if the logged-out flag is still false. If another
                    // request has already logged the user out, the login screen does not open a
                    // second time.
                    if (!AppUtils.loggedOut) {
                        clearPrefs(context);
                    }
                    return null;
                }


                //Refresh Token success, so now recreate/repeat the previous request with new tokens
                okHttpRequest = buildRequest(context, url.replace("http:", "https:"), requiresAuth, null, REQUEST_METHOD_GET);

                response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

                AppUtils.logDebug("REFRESH Reponse " + response + " request: " + okHttpRequest.toString());
            }
            if (statusCode != 200) {
                AppUtils.logDebug("ServicePROBLEM: " + statusCode + " - " + response.message());
            }
            long end = System.currentTimeMillis();
            double sec = (end - startTime);
            AppUtils.logDebug("ServiceTIME:" + (sec / 1000) + "s");
            responseText = response.body().string();
            AppUtils.logDebug("ServiceRESPONSE:" + responseText);

            return responseText;
        } catch (IOException ex) {
            AppUtils.logError(ex);
            return null;
        } catch (Exception ex) {
            AppUtils.logError(ex);
            return null;
        }
    }

	/**
	 * Sends a GET that carries the given AuthToken. A 401 gives null, and any other status returns
	 * its body.
	 */
	public String doGetRequestWithToken(String url, AuthToken token) {
		startTime = System.currentTimeMillis();

		AppUtils.logDebug("ServiceURL:" + url);

		Response response;
		try {
			Request okHttpRequest = buildRequestWithToken(url.replace("http:", "https:"), token, null, REQUEST_METHOD_GET);

			response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

			int statusCode = response.code();
			if (statusCode == 401) {
				AppUtils.logDebug("REFRESHING TOKEN ISNT SUPPORTED FOR TESTS");
				response.close();
				return null;
			}

			if (statusCode != 200) {
				AppUtils.logDebug("ServicePROBLEM: " + statusCode + " - " + response.message());
			}
			long end = System.currentTimeMillis();
			double sec = (end - startTime);
			AppUtils.logDebug("ServiceTIME:" + (sec / 1000) + "s");
			String responseText = response.body().string();
			AppUtils.logDebug("ServiceRESPONSE:" + responseText);

			return responseText;
		} catch (IOException ex) {
			AppUtils.logError(ex);
			return null;
		} catch (Exception ex) {
			AppUtils.logError(ex);
			return null;
		}
	}

	/**
	 * params holds only String values, so each entry becomes exactly one form field. With form
	 * encoding, a null params map throws, and the catch turns that into null.
	 */
	public String doPostRequestWithToken(String url, int bodyType, HashMap<String, String> params, String jsonBody, AuthToken token) {
		startTime = System.currentTimeMillis();

		AppUtils.logDebug("ServiceURL:" + url);

		String responseText = "";
		Response response;
		try {
			RequestBody body;

			if (bodyType == TYPE_JSON) {
				if (jsonBody != null) {
					body = RequestBody.create(JSON, jsonBody);
				} else {
					body = RequestBody.create(null, new byte[0]);
				}
			} else {
				FormBody.Builder formBuilder = new FormBody.Builder();
				for(HashMap.Entry<String, String> entry : params.entrySet()) {
					formBuilder.add(entry.getKey(), entry.getValue());
				}
				body = formBuilder.build();
			}
			Request okHttpRequest = buildRequestWithToken(url.replace("http:", "https:"), token, body, REQUEST_METHOD_POST);

			AppUtils.logDebug("ServiceREQUEST:" + bodyToString(okHttpRequest));

			response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

			int statusCode = response.code();
			if (statusCode == 401) {
				AppUtils.logDebug("REFRESHING TOKEN ISNT SUPPORTED FOR TESTS");
				response.close();
				return null;
			}

			if (statusCode != 200) {
				AppUtils.logDebug("ServicePROBLEM:" + statusCode + " - " + response.message());
			}
			long end = System.currentTimeMillis();
			double sec = (end - startTime);
			AppUtils.logDebug("ServiceTIME:" + (sec / 1000) + "s");
			responseText = response.body().string();
			AppUtils.logDebug("ServiceRESPONSE:" + responseText);

			return responseText;
		} catch (Exception ex) {
			AppUtils.logError(ex);
			return null;
		}
	}

	/**
	 * Sends a PUT with the same body choice as doPostRequestWithToken. A 401 returns null without
	 * a refresh.
	 */
	public String doPutRequestWithToken(String url, int bodyType, HashMap<String, String> params, String jsonBody, AuthToken token) {
		startTime = System.currentTimeMillis();

		AppUtils.logDebug("ServiceURL:" + url);

		String responseText = "";
		Response response;
		try {
			RequestBody body;

			if (bodyType == TYPE_JSON) {
				if (jsonBody != null) {
					body = RequestBody.create(JSON, jsonBody);
				} else {
					body = RequestBody.create(null, new byte[0]);
				}
			} else {
				FormBody.Builder formBuilder = new FormBody.Builder();
				for(HashMap.Entry<String, String> entry : params.entrySet()) {
					formBuilder.add(entry.getKey(), entry.getValue());
				}
				body = formBuilder.build();
			}
			Request okHttpRequest = buildRequestWithToken(url.replace("http:", "https:"), token, body, REQUEST_METHOD_PUT);

			AppUtils.logDebug("ServiceREQUEST:" + bodyToString(okHttpRequest));

			response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

			int statusCode = response.code();


			if (statusCode == 401) {
				AppUtils.logDebug("REFRESHING TOKEN ISNT SUPPORTED FOR TESTS");
				response.close();
				return null;
			}

			if (statusCode != 200) {
				AppUtils.logDebug("ServicePROBLEM:" + statusCode + " - " + response.message());
			}
			long end = System.currentTimeMillis();
			double sec = (end - startTime);
			AppUtils.logDebug("ServiceTIME:" + (sec / 1000) + "s");
			responseText = response.body().string();
			AppUtils.logDebug("ServiceRESPONSE:" + responseText);

			return responseText;
		} catch (Exception ex) {
			AppUtils.logError(ex);
			return null;
		}
	}

	/**
	 * Deletes any existing file and creates an empty one, then fetches the URL without the auth
	 * and device headers added elsewhere. A non-2xx status returns null and leaves the empty file
	 * in place. On success the bytes are copied in 5 KB chunks and filePath is returned.
	 */
	public String downloadBinary(Application_Pelviria context, String url, String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			final Request request = new Request.Builder().url(url).build();
			Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
			if (!response.isSuccessful()) {
				response.close();
				return null;
			}

			InputStream in = response.body().byteStream();
			try (BufferedInputStream bis = new BufferedInputStream(in,5*1024);
				 FileOutputStream fos = new FileOutputStream(file);
				 BufferedOutputStream bos = new BufferedOutputStream(fos)) {

				byte[] buffer = new byte[5*1024];
				int n;
				while ((n=bis.read(buffer))!=-1) {
					bos.write(buffer, 0, n);
				}

				bos.flush();
			}


			// Closing the body after the copy releases the connection. The try-with-resources
			// above closes only the wrapping streams.
			response.body().close();

			return filePath;
		} catch (Exception e) {
			AppUtils.logError(e);
		}
		return null;
	}


	/**
	 * The target is filePath + fileName joined with nothing between them, so filePath needs a
	 * trailing separator: "/data/app/" plus "cfg.js" gives "/data/app/cfg.js". It returns a small
	 * JSON string with filePath, or null on failure.
	 */
	public String downloadBinaryPlayerConfiguration(String url, String filePath, String fileName) {
		AppUtils.logDebug("ServiceURL:" + url);

            try {
               	File file = new File(filePath+fileName);
				if (file.exists()) {
					// If the delete fails, no new file is created. The existing file is then
					// appended to, because the writer below opens it in append mode.
					if(file.delete()){
						file.createNewFile();
					}
				} else {
					file.createNewFile();
				}

				Request.Builder requestBuilder = new Request.Builder().url(url).method(REQUEST_METHOD_GET, null);
				requestBuilder.addHeader("Content-Type", "application/json");
				requestBuilder.addHeader("Accept", "application/json");
				HashMap<String, String> authHeaders = getAuthHeaders(Application_Pelviria.getInstance());
				for (String key : authHeaders.keySet()) {
					requestBuilder.addHeader(key, authHeaders.get(key));
				}
				Request okHttpRequest = requestBuilder.build();
				Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

				if (response.body()!=null) {
					JSONObject jsonObject = new JSONObject(response.body().string());

						AppUtils.logDebug("ServiceRESPONSE:"+ jsonObject.toString());

					// optString returns "" when legacyData is missing, so an empty string is
					// written in that case. In the text, the customization-script line is emptied
					// and the path placeholder becomes filePath.
					String string_response = jsonObject.optString("legacyData");
					string_response = string_response.replace("RSCP_CFG.clientCustomizationScript = '{rscpRelativePathToCourseFromPlayer}/courseCustomization.js';", "RSCP_CFG.clientCustomizationScript = '';");
					string_response = string_response.replace("{rscpRelativePathToCourseFromPlayer}",filePath);
					try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file,true))) {
						outputStreamWriter.write(string_response);
					}

					response.body().close();

					AppUtils.logDebug(filePath);

					return "{\"filePath\":\""+filePath+"\"}";
				}

				return null;


			} catch (Exception e) {
                AppUtils.logError(e);
            }
        return null;
    }

	/**
	 * Uses HttpURLConnection with the auth header. A non-200 status is only logged, but
	 * HttpURLConnection's getInputStream throws for 4xx and 5xx codes, and the catch turns that
	 * into null. An existing file is truncated, not appended to.
	 */
	public String downloadBinaryScormPlayer(String url, String filePath, String fileName) {
		AppUtils.logDebug("ServiceURL:" + url);
		try {
			URL download = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(download.openConnection());
			connection.setRequestMethod(REQUEST_METHOD_GET);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-type", "application/json");

			HashMap<String, String> authHeaders = getAuthHeaders(Application_Pelviria.getInstance());
			for (String key : authHeaders.keySet()) {
				connection.setRequestProperty(key, authHeaders.get(key));
			}

			connection.connect();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				AppUtils.logDebug("Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage());

			File file = new File(filePath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			try (FileOutputStream fos = new FileOutputStream(file);
				 InputStream is = connection.getInputStream()) {
				byte[] buffer = new byte[1024];
				int read = 0;
				while ((read = is.read(buffer)) != -1) {
					fos.write(buffer, 0, read);
				}
			} finally {
				// disconnect runs in finally, so the connection is released whether or not the
				// copy succeeds.
				connection.disconnect();
			}
			AppUtils.logDebug("Download scorm player");
			return filePath + fileName;

		} catch (Exception e) {
			AppUtils.logError(e);
		}
		return null;
	}

	/**
	 * A plain connection with no added headers. It overwrites targetFile and returns the path, or
	 * returns null after any exception.
	 */
	public String downloadFile(String sourceUrl, String targetFile) {

		try {
			URL url = new URL(sourceUrl);

			URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.connect();
			// input/output stream
			try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
				 OutputStream output = new FileOutputStream(targetFile)) {

				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
			}
		} catch (Exception e) {
			AppUtils.logError(e);
			return null;
		}
		return targetFile;
	}

	/**
	 * Builds the client on the first call and caches it. Each of the three timeouts is 60 seconds.
	 * Every OkHttp request in this enum goes through it, so the two interceptors apply to all of
	 * them.
	 */
	OkHttpClient getClient() {

		if (client == null) {
			client = new OkHttpClient.Builder().addInterceptor(new AppInterceptor()).connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).addNetworkInterceptor(new NetworkInterceptor()).build();
		}

		return client;
	}

	/**
	 * Works like the non-biometric branch of sendRefreshTokenRequest, with scope=biometrics added
	 * to the form. On success it saves the same two prefs. It returns false on any missing key,
	 * parse error or I/O error.
	 */
	public boolean hasRefreshedTokenBiometrics(Context c) {
			AppUtils.logDebug("ServiceREFRESHINGTOKEN:START");
			
			String finalUrl = AppUtils.baseUrl;
			
			Response response;
			try {
				FormBody.Builder formBuilder = new FormBody.Builder();
				formBuilder.add("grant_type", "refresh_token");
				formBuilder.add("refresh_token", AppUtils.getRefreshToken(c));
				formBuilder.add("scope","biometrics");

				RequestBody formBody = formBuilder.build();

				Request.Builder requestBuilder = new Request.Builder().url(finalUrl);
				addHeadersToRequest(requestBuilder,getExtraHeaders());
				requestBuilder.addHeader("Accept", "application/json");
				requestBuilder.addHeader("Content-type", "application/json");
				requestBuilder.post(formBody);

				Request okHttpRequest = requestBuilder.build();

				response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

				String responseText = response.body().string();

				if (responseText != null) {
					JSONObject json = new JSONObject(responseText);
					if (json.has("token") && json.has("refresh_token")) {
						AppUtils.getPrefs(c).edit().putString("jwttoken", json.getString("token")).apply();
						AppUtils.getPrefs(c).edit().putString("jwtrefresh", json.getString("refresh_token")).apply();

						AppUtils.logDebug("ServiceREFRESHINGTOKEN:REFRESHED");

						return true;
					}
					AppUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(1)");
				} else {
					AppUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(2)");
				}
			} catch (IOException e) {
				AppUtils.logError(e);
				AppUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(3)");
			} catch (Exception e) {
				AppUtils.logError(e);
				AppUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(4)");
			}
		return false;
	}

	public String postScormResults(String url, String jsonScormData) {
		   AppUtils.logDebug("ServiceURL:" + url);

			try {
				StringBuilder stringBuilder = new StringBuilder();
				// JSONObject.quote escapes the text and wraps it in quotes, and substring removes
				// those outer quotes. For example, {"a":1} is sent as {\"a\":1} in the legacyData
				// multipart field.
				String jsonQuoted = JSONObject.quote(jsonScormData);
				stringBuilder.append(jsonQuoted.substring(1, jsonQuoted.length() - 1));

				RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("legacyData", stringBuilder.toString()).build();

				// Only the Authorization header is added; the device headers are not. There is no
				// 401 handling, and the body text is returned whatever the status.
				Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
				HashMap<String, String> authHeaders = getAuthHeaders(Application_Pelviria.getInstance());
				for (String key : authHeaders.keySet()) {
					requestBuilder.addHeader(key, authHeaders.get(key));
				}

				Request okHttpRequest = requestBuilder.build();

				String responseText = null;

				AppUtils.logDebug("ServiceREQUEST:" + bodyToString(okHttpRequest));
				Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

				if (response.body() != null) {
					responseText = response.body().string();
					AppUtils.logDebug("ServiceRESPONSE:" + responseText);
				}


				return responseText;
			} catch (Exception e) {
				AppUtils.logError(e);
			}

			return null;
		}

	/**
	 * Sends a DELETE to AppUtils.baseUrl whose JSON body holds the stored access and refresh
	 * tokens, with the device headers but no Authorization header. It returns true only for a 200.
	 * Stored tokens and the logged-out flag are left unchanged.
	 */
	public boolean revokeTokens() {

		final Request.Builder requestBuilder = new Request.Builder().url(AppUtils.baseUrl);
		addHeadersToRequest(requestBuilder,getExtraHeaders());

		requestBuilder.addHeader("Accept", "application/json");
		requestBuilder.addHeader("Content-type", "application/json");

		String aToken = AppUtils.getAccessToken(Application_Pelviria.getInstance());
		String rToken = AppUtils.getRefreshToken(Application_Pelviria.getInstance());

		JSONObject json = new JSONObject();
		try {
			json.put("token", aToken);
			json.put("refresh_token", rToken);
		} catch (JSONException e) {
			AppUtils.logError(e);
			return false;
		}
		RequestBody jsonForm = RequestBody.create(JSON, json.toString());

		requestBuilder.delete(jsonForm);
		Request okHttpRequest = requestBuilder.build();
		Response response;
		try {
			response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

		} catch (Exception e) {
			AppUtils.logError(e);
			return false;
		}
		boolean didRevoke = response.code() == 200;
		response.close();
		AppUtils.logDebug("ServiceREVOKETOKENS:" + didRevoke);

		return didRevoke;
	}



    /**
     * Posts the form fields from getLoginParams, which may be an empty map for an unlisted login
     * way. It returns true only when both tokens come back; they are saved and the logged-out flag
     * is cleared.
     */
    public boolean sendLoginRequest(Context context) {
	    String finalUrl = AppUtils.baseUrl;
        AppUtils.logDebug("ServiceURL:" + finalUrl);

        HashMap<String, String> headers = getLoginParams(context);

        Response response;
        try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			for(HashMap.Entry<String, String> entry : headers.entrySet()) {
				formBuilder.add(entry.getKey(), entry.getValue());
			}
			RequestBody formBody = formBuilder.build();

			Request.Builder requestBuilder = new Request.Builder().url(finalUrl);
			requestBuilder.addHeader("Accept", "application/json");
			requestBuilder.addHeader("Content-type", "application/json");

			addHeadersToRequest(requestBuilder,getExtraHeaders());
			requestBuilder.post(formBody);

			Request okHttpRequest = requestBuilder.build();

			response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

			String responseText = response.body().string();

			if (responseText != null) {
				// Checks case-insensitively, so a reply containing "Please Wait" anywhere counts.
				// The RuntimeException it throws, and the one for a server message below, are not
				// caught here and reach the caller.
				if (responseText.toLowerCase().contains("please wait")) {
					throw new RuntimeException("deploying");
				}
				JSONObject json = new JSONObject(responseText);
				if (json.has("token") && json.has("refresh_token")) {
					AppUtils.getPrefs(context).edit().putString("jwttoken", json.getString("token")).apply();
					AppUtils.getPrefs(context).edit().putString("jwtrefresh", json.getString("refresh_token")).apply();

					AppUtils.logDebug("ServiceLOGIN:SUCCESS");

					AppUtils.loggedOut = false;
					
					return true;
				}
				if (json.has("message")) {
					throw new RuntimeException(json.optString("message"));
				}
			}
		} catch (IOException e) {
			AppUtils.logError(e);
		} catch (JSONException e) {
			AppUtils.logError(e);
		}
        return false;
	}


	// Logs in with the given credentials and returns the tokens without storing them

	public AuthToken sendLoginRequestWithCredentials(String username, String password) {
		// Posts a password grant with the given credentials only; no deviceId is sent. It returns
		// a filled AuthToken only when both keys are present, and nothing is written to prefs or
		// to the logged-out flag. A "please wait" reply throws out of the method.
		AuthToken token = new AuthToken();
		String finalUrl = AppUtils.baseUrl;
		AppUtils.logDebug("ServiceURL:" + finalUrl);

		Response response;
		try {
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("grant_type", "password");
			formBuilder.add("username", username);
			formBuilder.add("password", password);
			RequestBody formBody = formBuilder.build();

			Request.Builder requestBuilder = new Request.Builder().url(finalUrl);
			requestBuilder.addHeader("Accept", "application/json");
			requestBuilder.addHeader("Content-type", "application/json");

			addHeadersToRequest(requestBuilder,getExtraHeaders());
			requestBuilder.post(formBody);

			Request okHttpRequest = requestBuilder.build();

			response = FirebasePerfOkHttpClient.execute(getClient().newCall(okHttpRequest));

			String responseText = response.body().string();

			if (responseText != null) {
				if (responseText.toLowerCase().contains("please wait")) {
					throw new RuntimeException("deploying");
				}
				JSONObject json = new JSONObject(responseText);
				if (json.has("token") && json.has("refresh_token")) {
					token.setAccessToken(json.getString("token"));
					token.setRefreshToken(json.getString("refresh_token"));

					AppUtils.logDebug("ServiceLOGIN:SUCCESS");

					return token;
				}
			}
		} catch (IOException e) {
			AppUtils.logError(e);
		} catch (JSONException e) {
			AppUtils.logError(e);
		}
		return null;
	}



	/**
	 * A subclass overrides runInBackground to perform the request and return its text. The base
	 * version returns null, which ends in onError(null). onPreExecute and onPostExecute run on the
	 * main thread, so the callback's methods are called there.
	 */
	public static abstract class JsonCallbackTask extends AsyncTask<Void, Integer/*Progress*/, String/*Result*/> {
		private ResponseCallback callback;
		public JsonCallbackTask(ResponseCallback callback) {
			super();
			this.callback = callback;
		}

		protected String runInBackground(Void... params) {
			return null;
		}

		@Override
		protected String doInBackground(Void... params) {
			return runInBackground(params);
		}

		protected void handleResult(String responseString){
			super.onPostExecute(responseString);

			callback.onFinish();

			if (responseString != null) {

				try {
					// An empty string counts as success with an empty JSONObject, which suits
					// bodiless replies. A JSON array such as "[1,2]" fails to parse as an object
					// and is passed to onError as the raw text.
					JSONObject returnedJSON = (!responseString.isEmpty()) ? new JSONObject(responseString) : new JSONObject();
					callback.onSuccess(returnedJSON);
				} catch (JSONException e) {
					AppUtils.logError(e);
					callback.onError(responseString);
				}
			} else {
				callback.onError(responseString);
			}

		}

		@Override
		protected void onPostExecute(String responseString) {
			handleResult(responseString);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			callback.onStart();
		}
	}

}
