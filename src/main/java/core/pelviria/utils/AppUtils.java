package core.pelviria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.amazonaws.regions.Regions;

import core.schoox.utils.Application_Pelviria;

import miraro.pelviria.R;

import qa.CourseFilter;

import session.SessionInfo;

/**
 * The app's shared helpers: the server's base URL, the saved session, preferences, logging and
 * messages.
 */
public class AppUtils {

    private static final String TAG = "Pelviria";

    /** The server's base URL, ending in "/": read from the string resource base_url at start. */
    public static String baseUrl;
    public static boolean loggedOut = true;
    public static boolean forceRelogin = false;
    public static boolean loginScreenShown = false;
    public static Typeface typeface = Typeface.DEFAULT;
    public static Typeface defaultTypeface = Typeface.DEFAULT;

    //region ----------------- ENVIRONMENT ---------------------

    public static void setEnvironment(String environmentUrl) {
        baseUrl = environmentUrl;
    }

    /** The scheme and host of a URL, ending in "/". */
    public static String getBaseUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority() + "/";
    }

    public static int getAppId(Context context) {
        return getPrefs(context).getInt("server_id", 0);
    }

    public static String getIdentityPoolId() {
        return Application_Pelviria.getInstance().getString(R.string.aws_identity_pool_id);
    }

    public static Regions getAwsRegion() {
        return Regions.valueOf(Application_Pelviria.getInstance().getString(R.string.aws_region));
    }

    //endregion

    //region ----------------- SESSION ---------------------

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pelviriaAuth", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }

    private static SharedPreferences prefs() {
        return getPrefs(Application_Pelviria.getInstance());
    }

    public static void setLoginType(Context context, int loginType) {
        getPrefs(context).edit().putInt("login_type", loginType).apply();
    }

    public static int getLoginWay(Context context) {
        return getPrefs(context).getInt("login_type", 0);
    }

    public static String getAccessToken(Context context) {
        return getPrefs(context).getString("jwttoken", "");
    }

    public static String getRefreshToken(Context context) {
        return getPrefs(context).getString("jwtrefresh", "");
    }

    /** A session can be restored while its refresh token is saved. */
    public static boolean canRestoreSession(Context context) {
        return !getRefreshToken(context).isEmpty();
    }

    public static SessionInfo getSessionInfo(Context context) {
        CourseFilter academy = ((Application_Pelviria) context.getApplicationContext()).getAcademy();
        return new SessionInfo(academy == null ? -1 : academy.getId());
    }

    public static String getAccount() {
        return prefs().getString("email", null);
    }

    /** Drops the saved session: user, tokens, academies and translations. */
    public static void clearSession(Context context) {
        getPrefs(context).edit().remove("userid").remove("lastlogin").remove("jwttoken").remove("jwtrefresh")
                .remove("newAcademiesJson").remove("translations").apply();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    public static void logout(Context context) {
        loggedOut = true;
        clearSession(context);
    }

    public static boolean isBiometricLogin() {
        return prefs().getBoolean("biometric_login", false);
    }

    public static boolean isQuickLoginEnabled() {
        return prefs().getBoolean("quick_login", false);
    }

    /** This device has no biometric reader. */
    public static boolean isBiometricAvailable() {
        return false;
    }

    public static boolean isLogoutRequired() {
        return prefs().getBoolean("logout_required", false);
    }

    public static void saveBackgroundTime() {
        prefs().edit().putLong("background_time", DateUtils.currentTimeSeconds()).apply();
    }

    public static long getBackgroundTime() {
        return prefs().getLong("background_time", 0);
    }

    public static boolean hasInstallationId() {
        return prefs().contains("installation_id");
    }

    public static void saveInstallationId(String installationId) {
        prefs().edit().putString("installation_id", installationId).apply();
    }

    public static String getDeviceId() {
        return prefs().getString("installation_id",
                Settings.Secure.getString(Application_Pelviria.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getDeviceBrand(Context context) {
        return android.os.Build.BRAND;
    }

    public static String getBrandName(Context context) {
        return context.getString(R.string.app_name);
    }

    //endregion

    //region ----------------- TEXT ---------------------

    public static String translate(String term) {
        String translated = Application_Pelviria.getInstance().translate(term);
        return translated == null ? term : translated;
    }

    public static String nullIfEmpty(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    public static String emptyToNull(String text) {
        return nullIfEmpty(text);
    }

    //endregion

    //region ----------------- LOOK ---------------------

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getThemeColor() {
        return ContextCompat.getColor(Application_Pelviria.getInstance(), R.color.colorPrimary);
    }

    public static Drawable getTintedIcon(Context context, int drawableId, int color) {
        Drawable icon = ContextCompat.getDrawable(context, drawableId).mutate();
        icon.setTint(color);
        return icon;
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showErrorMessage(Activity activity, String message) {
        showMessage(activity, message == null ? translate("Something went wrong. Please try again.") : message);
    }

    public static void showErrorMessage(Activity activity) {
        showErrorMessage(activity, null);
    }

    public static void showGenericError(Activity activity) {
        showErrorMessage(activity, null);
    }

    //endregion

    //region ----------------- LOG ---------------------

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logError(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void logException(Throwable error) {
        logError(error);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        log("EVENT " + category + "/" + action + "/" + label);
    }

    //endregion

    //region ----------------- EVENTS LIST ---------------------

    public static int dpToPx(int dp) {
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    /** The app's theme (preference theme_mode); 6 is the alternate one. */
    public static int getThemeMode(Context context) {
        return getPrefs(context).getInt("theme_mode", 0);
    }

    /** Loads the image at url into view; an empty url leaves the view as it is. */
    public static void loadAcademyLogo(android.widget.ImageView view, String url) {
        if (nullIfEmpty(url) != null) {
            com.squareup.picasso.Picasso.get().load(url).into(view);
        }
    }

    //endregion
}
