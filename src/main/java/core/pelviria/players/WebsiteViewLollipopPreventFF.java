package core.pelviria.players;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.course.EndStepTask;
import app.course.ProgressTracker;
import app.course.StepProgress;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.PelviriaActivity;

import miraro.pelviria.R;

public class WebsiteViewLollipopPreventFF extends PelviriaActivity {
    private SharedPreferences prefs;
    private WebView webView;
    private String initScript;
    private RelativeLayout container;
    private ProgressBar progressBar;
    private Activity activity;
    private String url;
    private  String lectureType;
    private String noLectureMessage;
    private String  noLectureFallback;
    private int lectureId;
    private int courseId;
    String backScript = "javascript: alert(\"ajax:\"+iPad_Back());";
    private int currentTime;
    private int previousTime;
    private int maxTime;
    private int duration;

    Handler handler;
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    private void evaluate(String script, ValueCallback callback) {
        webView.evaluateJavascript(script, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        prefs = getSharedPreferences("pelviriaAuth", MODE_PRIVATE);
        setContentView(R.layout.lollipop_player);

        getOnBackPressedDispatcher().addCallback(this, backCallback);


        if (savedInstanceState == null) {
            url = getIntent().getExtras().getString("url");
            courseId = getIntent().getExtras().getInt("course_id");
            lectureId = getIntent().getExtras().getInt("lecture_id");
            noLectureMessage = getIntent().getExtras().getString("nolecture");
            maxTime = getIntent().getExtras().getInt("progress");
            lectureType = getIntent().getExtras().getString("lecture_type");
            noLectureFallback = getIntent().getExtras().getString("nolecture");
        } else {
            url = savedInstanceState.getString("url");
            courseId = savedInstanceState.getInt("course_id");
            lectureId = savedInstanceState.getInt("lecture_id");
            noLectureMessage = savedInstanceState.getString("nolecture");
            maxTime = savedInstanceState.getInt("progress");
            lectureType = savedInstanceState.getString("lecture_type");
            noLectureFallback = savedInstanceState.getString("nolecture");
        }
        setToolbarTitle(noLectureFallback);

        if (lectureType == null){
            AppUtils.log("lecture_type is null");
        }else if (lectureType.equals("brightcove") || lectureType.equals("limelight") || lectureType.equals("youtube")){
            AppUtils.log("lecture video 3rd party");
        }else if (lectureType.equals("scorm")){
            AppUtils.log("lecture scorm");
        }else if (lectureType.equals("website") || lectureType.equals("vimeo") || lectureType.equals("ted")){
            AppUtils.log("lecture website");
        }else if (lectureType.equals("document")){
            AppUtils.log("lecture document");
        }

        AppUtils.log("max time:"+maxTime);
        initScript = "function limelightPlayerCallback(playerId, eventName, data) {"+
                "var id = \"limelight_player_156792\";"+
                "if (eventName == 'onPlayerLoad' && (LimelightPlayer.getPlayers() == null || LimelightPlayer.getPlayers().length == 0)){"+
                "LimelightPlayer.registerPlayer(id);"+
                "}"+
                "switch (eventName){"+
                "case 'onMediaLoad':"+
                "Android.handleMessage(\"duration:\"+LimelightPlayer.doGetCurrentMedia().durationInMilliseconds);"+
                "doOnMediaLoad(data);"+
                "break;"+
                "case 'onPlayStateChanged':"+
                "doOnPlayStateChanged(data);"+
                "break;"+
                "case 'onPlayheadUpdate':"+
                "Android.handleMessage(\"time:\"+LimelightPlayer.doGetPlayheadPositionInMilliseconds());"+
                "break;}" +
                "}"+
                "function check() {Android.handleMessage(\"check\");if(ajax_finished) return 'true';setTimeout(check,1000);}";

        if (maxTime > 0){
            initScript += "try{ LimelightPlayer.doSeekToSecond("+(maxTime/1000)+"); }catch(_pelviria_err8){}";
        }

        container = (RelativeLayout) findViewById(R.id.hybridPlayer);
        progressBar = (ProgressBar) findViewById(R.id.platform_player_progress);
        progressBar.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.lollipop_webview);
    }

    @Override
    public void onDestroy() {
        AppUtils.log("ON DESTROY");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            backCallback.setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        AppUtils.log("on pause load");
        saveProgress(maxTime, duration);

        evaluate(backScript, new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                String value = (String) o;
                AppUtils.log("received value:" + value);
                ProgressTracker.postProgress(courseId);
            }
        });
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putInt("lecture_id", lectureId);
        outState.putInt("course_id", courseId);
        outState.putString("nolecture", noLectureMessage);
        outState.putInt("progress", maxTime);
        outState.putString("lecture_type", lectureType);
    }

    @Override
    public void onStart() {
        super.onStart();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        try {
            webView.getSettings().setDisplayZoomControls(false);
        } catch (NoSuchMethodError e) {
            AppUtils.log(e.toString());
        }


        webView.setWebViewClient(new PlayerWebViewClient());
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        AppUtils.log(url);
        webView.loadUrl(url, HttpHelper.getWebViewHeaders(activity));
    }

    @Override
    public void onStop() {
        AppUtils.log("on STOP");
        saveProgress(maxTime, duration);

        evaluate(backScript, new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                String value = (String) o;
                AppUtils.log("received value:" + value);
                ProgressTracker.postProgress(courseId);
                webView.loadUrl("about:blank");
                try{
                    webView.stopLoading();
                    container.removeView(webView);
                    webView.removeAllViews();
                    webView.destroy();
                }catch(NullPointerException e){}
        if (!(lectureId == 0 || courseId == 0)) {
            new EndStepTask(activity, courseId, lectureId).execute();
        }
            }
        });
        super.onStop();
    }


    private class PlayerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    evaluate(initScript, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            String value = (String) o;
                            AppUtils.log("received:" + value);
                            AppUtils.log("Did execute FIRST JS");
                        }
                    });
                }
            });

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            AppUtils.log("challenge accepted!!");
            AppUtils.showMessage(activity,AppUtils.translate("This page requires authentication"));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            view.loadUrl(url, HttpHelper.getWebViewHeaders(activity));
            return true;
        }

    }

    @JavascriptInterface
    public void handleJS(String message) {
        AppUtils.log(message);
        if (message.startsWith("ajax:")) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.log("ipad back returned");
                    ProgressTracker.postProgress(courseId);
                    webView.loadUrl("about:blank");
                }
            }, 2000);

        }else {
            if (message.startsWith("time")) {
                currentTime =(int)Double.parseDouble(message.split(":")[1]);
            } else if (message.startsWith("duration")) {
                duration = (int)Double.parseDouble(message.split(":")[1]);
            }
            AppUtils.log("time:"+currentTime+" previous:"+previousTime+" max:"+maxTime);
            // Seeking beyond the furthest watched position jumps back to it
            if (currentTime > maxTime + 2500){

                AppUtils.log("do seek to:"+maxTime/1000);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        evaluate("try{ LimelightPlayer.doSeekToSecond("+(maxTime/1000)+"); }catch(_pelviria_err8){}", new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object o) {
                                String value = (String) o;
                                AppUtils.log("received:" + value);
                            }
                        });
                    }
                });
            }
            if (currentTime > maxTime && currentTime < maxTime + 2500){
                maxTime = currentTime;
            }
            if (maxTime + 1500 > duration){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        evaluate("updateProgress('ended',"+(duration/1000.0)+");", new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object o) {
                                String value = (String) o;
                                AppUtils.log("received:" + value);
                            }
                        });
                    }
                });
            }
            previousTime = currentTime;

        }
    }

    private class JsBridge {
        Context context;
        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void handleMessage(String message) {
            handleJS(message);
        }
    }

    private void saveProgress(double time, double duration){
        AppUtils.log("time:"+time+" duration:"+duration);
        if (time > 0 && duration > 0 && duration >= time+2000){
            double percentage;
            time *= 1.0;
            duration *= 1.0;
            percentage = (time/duration)*100;
            percentage = percentage < 0 ? 0 : percentage;
            percentage = percentage > 100 ? 100 : percentage;

            String[] urlParts = new String[2];
            urlParts[0] = AppUtils.baseUrl + "mobile/course_card.php";
            urlParts[1] = "?action=set_lecture_progress&lectureId=" + lectureId + "&courseId=" + courseId + "&time=" + (time/1000.0) + "&duration=" + (duration/1000.0) + "&percentage=" + percentage + "&real_time=0";

            new ProgressSyncTask().execute(urlParts);
        }
    }

    private class ProgressSyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return sendProgressRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            publishResult((StepProgress) result);
        }
        protected StepProgress sendProgressRequest(String... url){
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("start-sync"));
            String jsonString;
            try {
                jsonString = HttpHelper.INSTANCE.doGetRequest(url[0]+url[1],true);
                AppUtils.log("RESPONSE:"+jsonString);
                return StepProgress.parse(jsonString);
            }catch (NullPointerException e){
                AppUtils.logException(e);
            }
            return null;
        }
        protected void publishResult(StepProgress progressObject){
            if (progressObject == null){
                AppUtils.showErrorMessage(activity);
            }else {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("end-sync"));
                Intent intent = new Intent("update-lecture");
                intent.putExtra("progressObject",progressObject);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }

}
