package core.pelviria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.amazonaws.regions.Regions;

import core.schoox.emails.Activity_EmailAcademyBadges;
import core.schoox.emails.Activity_EmailCoachingCard;
import core.schoox.emails.Activity_EmailConfirm;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCourseDashboard;
import core.schoox.emails.Activity_EmailCreditsPendingRequests;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.emails.Activity_EmailDiscussion;
import core.schoox.emails.Activity_EmailEvent;
import core.schoox.emails.Activity_EmailGoalCard;
import core.schoox.emails.Activity_EmailGroupCard;
import core.schoox.emails.Activity_EmailGroupRequests;
import core.schoox.emails.Activity_EmailGroups;
import core.schoox.emails.Activity_EmailHomeMenuOptions;
import core.schoox.emails.Activity_EmailJobTraining;
import core.schoox.emails.Activity_EmailJoinAcademy;
import core.schoox.emails.Activity_EmailLeaderboardDashboard;
import core.schoox.utils.Application_Pelviria;

import miraro.pelviria.R;

import org.json.JSONTokener;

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

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(Application_Pelviria.getInstance());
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

    /** The text trimmed, or null when it is null or blank. */
    public static String cleanString(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    public static String nullIfEmpty(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    public static String emptyToNull(String text) {
        return nullIfEmpty(text);
    }

    /** Shows the text, or hides the view when the text is null or empty. */
    public static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(nullIfEmpty(text) == null ? View.GONE : View.VISIBLE);
    }

    public static void setHtmlText(TextView view, String html) {
        view.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    //endregion

    //region ----------------- LOOK ---------------------

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getThemeColor() {
        return ContextCompat.getColor(Application_Pelviria.getInstance(), R.color.colorPrimary);
    }

    public static Drawable tintedDrawable(Context context, int drawableId, int color) {
        Drawable icon = ContextCompat.getDrawable(context, drawableId).mutate();
        icon.setTint(color);
        return icon;
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Tells the user that no installed app can open what they chose. */
    public static void showNoAppDialog(Activity activity) {
        new AlertDialog.Builder(activity).setMessage(translate("No app found to open this"))
                .setPositiveButton(translate("OK"), null).show();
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

    /** Shows the message where no screen is at hand. */
    public static void showError(String message) {
        showMessage(Application_Pelviria.getInstance(), message);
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

    //region ----------------- EMAIL LINKS ---------------------

    /** A link opened while signed out keeps its state in its slot, to be resumed after login. */
    private static Bundle courseBundle;
    private static Bundle curriculumBundle;
    private static Bundle eventBundle;
    private static Bundle examBundle;
    private static Bundle skillBundle;
    private static Bundle jobBundle;
    private static Bundle groupBundle;
    private static Bundle assignmentBundle;
    private static Bundle certificateBundle;
    private static Bundle discussionBundle;
    private static Bundle commentBundle;
    private static Bundle evaluationBundle;
    private static Bundle challengeBundle;
    private static Bundle feedbackBundle;
    private static Bundle confirmBundle;
    private static Bundle academyBadgesBundle;
    private static Bundle lectureBundle;
    private static Bundle dashboardBundle;
    private static Bundle messageBundle;
    private static Bundle coachingCardBundle;

    public static void setCourseBundle(Bundle bundle) {
        courseBundle = bundle;
    }

    public static void setCurriculumBundle(Bundle bundle) {
        curriculumBundle = bundle;
    }

    public static void setEventBundle(Bundle bundle) {
        eventBundle = bundle;
    }

    public static void setExamBundle(Bundle bundle) {
        examBundle = bundle;
    }

    public static void setSkillBundle(Bundle bundle) {
        skillBundle = bundle;
    }

    public static void setJobBundle(Bundle bundle) {
        jobBundle = bundle;
    }

    public static void setGroupBundle(Bundle bundle) {
        groupBundle = bundle;
    }

    public static void setAssignmentBundle(Bundle bundle) {
        assignmentBundle = bundle;
    }

    public static void setCertificateBundle(Bundle bundle) {
        certificateBundle = bundle;
    }

    public static void setDiscussionBundle(Bundle bundle) {
        discussionBundle = bundle;
    }

    public static void setCommentBundle(Bundle bundle) {
        commentBundle = bundle;
    }

    public static void setEvaluationBundle(Bundle bundle) {
        evaluationBundle = bundle;
    }

    public static void setChallengeBundle(Bundle bundle) {
        challengeBundle = bundle;
    }

    public static void setFeedbackBundle(Bundle bundle) {
        feedbackBundle = bundle;
    }

    public static void setConfirmBundle(Bundle bundle) {
        confirmBundle = bundle;
    }

    public static void setAcademyBadgesBundle(Bundle bundle) {
        academyBadgesBundle = bundle;
    }

    public static void setLectureBundle(Bundle bundle) {
        lectureBundle = bundle;
    }

    public static void setDashboardBundle(Bundle bundle) {
        dashboardBundle = bundle;
    }

    public static void setMessageBundle(Bundle bundle) {
        messageBundle = bundle;
    }

    public static void setCoachingCardBundle(Bundle bundle) {
        coachingCardBundle = bundle;
    }

    //endregion

    //region ----------------- EVENT CARD ---------------------

    /** A reply's message when it tells of an error, else null. */
    public static String getErrorMessage(String message) {
        return nullIfEmpty(message);
    }

    /** The JSON value the text holds, or null when it holds none. */
    public static Object parseJson(String text) {
        try {
            return new JSONTokener(text).nextValue();
        } catch (Exception e) {
            return null;
        }
    }

    /** Hands the file to the device's download manager: title, "title.extension" with addExtension. */
    public static void downloadFile(Context context, String url, String title, String extension, boolean addExtension) {
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, addExtension ? title + "." + extension : title);
        ((android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }

    public static void tintImage(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }

    /** A themed academy shows the icon in the theme colour. */
    public static void setIconColor(ImageView imageView, boolean themed) {
        if (themed) {
            tintImage(imageView, getThemeColor());
        }
    }

    public static Drawable getBackIcon() {
        return ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.ic_back);
    }

    public static Drawable getFilterIcon() {
        return ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.ic_filter);
    }

    /** The filter icon in the theme colour, while a filter is applied. */
    public static Drawable getActiveFilterIcon() {
        return tintedDrawable(Application_Pelviria.getInstance(), R.drawable.ic_filter, getThemeColor());
    }

    //endregion

    //region ----------------- EXAMS ---------------------

    /** The url as a URL, or null when it does not parse (null included). */
    public static java.net.URL parseUrl(String url) {
        try {
            return new java.net.URL(url);
        } catch (java.net.MalformedURLException e) {
            return null;
        }
    }

    //endregion

    //region ----------------- CONTENT LIBRARY ---------------------

    /** The device's Android version (API level). */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    //endregion

    //region ----------------- COURSES ---------------------

    /** The object that saveToCache kept under the key in the app's cache folder, or null. */
    public static Object loadFromCache(Context context, String key) {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                new java.io.FileInputStream(new java.io.File(context.getCacheDir(), key)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveToCache(Context context, String key, java.io.Serializable value) {
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                new java.io.FileOutputStream(new java.io.File(context.getCacheDir(), key)))) {
            out.writeObject(value);
        } catch (java.io.IOException e) {
            logException(e);
        }
    }

    //endregion

    //region ----------------- CURRICULA ---------------------

    public static void showError(Activity activity) {
        showErrorMessage(activity, null);
    }

    /** The date of a "yyyy-MM-dd" text (a time after it is ignored), or null when it holds none. */
    public static java.util.Date parseDate(String text) {
        if (text == null) return null;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        format.setLenient(false);
        return format.parse(text, new java.text.ParsePosition(0));
    }

    //endregion

    //region ----------------- JOB TRAINING ---------------------

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the file at its URL in an app that shows its type (from the file type, an extension,
     * else the name); tells the user when no app can. Both callers pass remote true: the file is
     * at its URL.
     */
    public static void openFile(Context context, String url, String fileName, String fileType, boolean remote) {
        String extension = fileType != null ? fileType : files.PathUtils.getExtension(fileName);
        String mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(url), mimeType != null ? mimeType : "*/*")
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            showToast(context, translate("No app found to open this"));
        }
    }

    //endregion

    //region ----------------- PLAYERS AND SEARCH ---------------------

    /** The server's answer as a JSON object, or null when it is not one. */
    public static org.json.JSONObject parseResponse(String response) {
        try {
            return new org.json.JSONObject(response);
        } catch (org.json.JSONException | NullPointerException e) {
            return null;
        }
    }

    //endregion

    //region ----------------- SKILLS AND GOALS ---------------------

    /** Tells the user that a request failed; the server's reply goes to the log. */
    public static void handleError(String response) {
        log(response);
        showError(translate("Something went wrong. Please try again."));
    }

    /** The look the user picked (6: the themed look); none saved reads 0. */
    public static int getThemeId(Context context) {
        return getPrefs(context).getInt("theme_id", 0);
    }

    //endregion

    //region ----------------- COACHING ---------------------

    public static int dpToPx(int dp) {
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    //endregion

    //region ----------------- EVENTS LIST ---------------------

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

    //region ----------------- EMAILS ---------------------

    /** More links' slots, as in EMAIL LINKS: the state kept for a resume after login. */
    private static Bundle creditsBundle;
    private static Bundle groupsBundle;
    private static Bundle homeMenuBundle;
    private static Bundle joinAcademyBundle;
    private static Bundle leaderboardBundle;

    public static void putCreditsRetry(Bundle bundle) {
        creditsBundle = bundle;
    }

    public static void saveGroupsEmailState(Bundle bundle) {
        groupsBundle = bundle;
    }

    public static void saveHomeMenuEmailState(Bundle bundle) {
        homeMenuBundle = bundle;
    }

    public static void saveJoinAcademyEmailState(Bundle bundle) {
        joinAcademyBundle = bundle;
    }

    public static void saveLeaderboardEmailState(Bundle bundle) {
        leaderboardBundle = bundle;
    }

    //endregion

    //region ----------------- LIBRARY LIST ---------------------

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The app's type, a build setting (integer resource app_type). */
    public static int getAppType(Context context) {
        return context.getResources().getInteger(R.integer.app_type);
    }

    //endregion

    //region ----------------- WALL, FEED, ADMIN MENU, TEAM CARD ---------------------

    /** The message of a text field as the server takes it: its text, mentions as they show. */
    public static String getMessageText(android.widget.EditText editText) {
        return editText.getText().toString();
    }

    /** The kind of academy the user is in (preference academy_type); 5 is a transitions academy. */
    public static int getAcademyType(Context context) {
        return getPrefs(context).getInt("academy_type", 0);
    }

    /** A whole number as the user's locale writes it, e.g. 1234 gives "1,234". */
    public static String formatNumber(int number) {
        return java.text.NumberFormat.getIntegerInstance().format(number);
    }

    /** The app's drawable that a feed post's icon class names, or null when there is none. */
    public static Integer iconForClass(String iconClass) {
        Context app = Application_Pelviria.getInstance();
        int id = app.getResources().getIdentifier(iconClass, "drawable", app.getPackageName());
        return id == 0 ? null : id;
    }

    //endregion

    //region ----------------- GROUP CARD ---------------------

    /** The group requests link's slot, as in EMAIL LINKS. */
    private static Bundle groupRequestsBundle;

    public static void saveGroupRequestsRetryBundle(Bundle bundle) {
        groupRequestsBundle = bundle;
    }

    //endregion

    //region ----------------- LIBRARY CARDS ---------------------

    /** Loads the icon at iconUrl beside the text: at its start, or at its end when atStart is false. */
    public static void applyStatusIcon(TextView view, String iconUrl, boolean atStart) {
        com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(android.graphics.Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                Drawable icon = new android.graphics.drawable.BitmapDrawable(view.getResources(), bitmap);
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(atStart ? icon : null, null, atStart ? null : icon, null);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps its targets weakly: the view keeps this one until the icon is in.
        view.setTag(target);
        com.squareup.picasso.Picasso.get().load(iconUrl).into(target);
    }

    //endregion

    //region ----------------- EMAILS 2 ---------------------

    /** The goal card link's slot, as in EMAIL LINKS: the state kept for a resume after login. */
    private static Bundle goalBundle;

    public static void saveGoalRetryBundle(Bundle bundle) {
        goalBundle = bundle;
    }

    /**
     * The link kept for a resume after login: the screen of the first slot that holds a bundle,
     * with that bundle as its extras and "retry" true, or null. Every slot is emptied, so an older
     * link does not come back at a later login.
     */
    public static Intent takeRetryLink(Context context) {
        Object[][] links = {{courseBundle, Activity_EmailCourseCard.class}, {curriculumBundle, Activity_EmailCurriculum.class},
                {eventBundle, Activity_EmailEvent.class}, {jobBundle, Activity_EmailJobTraining.class},
                {groupBundle, Activity_EmailGroupCard.class}, {discussionBundle, Activity_EmailDiscussion.class},
                {confirmBundle, Activity_EmailConfirm.class}, {academyBadgesBundle, Activity_EmailAcademyBadges.class},
                {dashboardBundle, Activity_EmailCourseDashboard.class}, {coachingCardBundle, Activity_EmailCoachingCard.class},
                {creditsBundle, Activity_EmailCreditsPendingRequests.class}, {groupsBundle, Activity_EmailGroups.class},
                {homeMenuBundle, Activity_EmailHomeMenuOptions.class}, {joinAcademyBundle, Activity_EmailJoinAcademy.class},
                {leaderboardBundle, Activity_EmailLeaderboardDashboard.class},
                {groupRequestsBundle, Activity_EmailGroupRequests.class}, {goalBundle, Activity_EmailGoalCard.class}};
        courseBundle = curriculumBundle = eventBundle = jobBundle = groupBundle = discussionBundle = confirmBundle = null;
        academyBadgesBundle = dashboardBundle = coachingCardBundle = creditsBundle = groupsBundle = homeMenuBundle = null;
        joinAcademyBundle = leaderboardBundle = groupRequestsBundle = goalBundle = null;
        for (Object[] link : links) {
            if (link[0] != null) {
                return new Intent(context, (Class<?>) link[1]).putExtras((Bundle) link[0]).putExtra("retry", true);
            }
        }
        return null;
    }

    //endregion
}
