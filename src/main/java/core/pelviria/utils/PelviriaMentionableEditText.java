/*
 * Edit text with @-mentions, built on Spyglass's MentionsEditText. Typed words become query
 * tokens; explicit ones trigger a delayed server search, and the results appear in a popup window
 * anchored to a separate view. initialize must be called first, because it stores the context,
 * search type, id and anchor and then builds the tokenizer, the watcher, the adapter and the
 * popup. Each explicit query schedules performSearch one second later and pushes nextSearchTime
 * forward, so only the last query typed within a second reaches GetMentionsTask. MentionCallback
 * returns results through setPopupData, and tapping a row inserts the mention and closes the
 * popup.
 */
package core.pelviria.utils;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import core.pelviria.wall.S_Mention;

import app.stream.GetMentionsTask;
import app.stream.MentionAdapter;
import core.schoox.utils.Application_Pelviria;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import miraro.pelviria.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PelviriaMentionableEditText extends MentionsEditText implements QueryTokenReceiver, MentionAdapter.OnMentionClickListener {
    private Handler handler;
    private Context hostContext;
    private View anchorView;
    private int[] anchorLocation;
    private MentionAdapter mentionAdapter;
    private String searchType;
    private long entityId;
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * Earliest wall-clock time at which a delayed search may run; each explicit query moves it one
     * second ahead.
     */
    private long nextSearchTime;
    /**
     * Chooses the popup placement: true puts it just above the anchor at the anchor's x position,
     * and false pins it to the bottom of the anchor's window.
     */
    private boolean horizontal;
    private int popupY;


    public PelviriaMentionableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public PelviriaMentionableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the popup content without limits (mode 0 is UNSPECIFIED) and places its top so that
     * its bottom edge meets the anchor's top. Example: an anchor at screen y 900 with a popup 300
     * pixels tall gives popupY 600.
     */
    private void measureAnchor() {
        this.popupView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        this.anchorLocation = new int[2];
        this.anchorView.getLocationOnScreen(this.anchorLocation);
        this.popupY = this.anchorLocation[1] - this.popupView.getMeasuredHeight();
    }

    /**
     * Example: queries at 0 ms and 300 ms set nextSearchTime to 1000 and then 1300. The first
     * delayed call runs near 1000, fails the check and is dropped; the second runs near 1300 and
     * searches.
     */
    private void performSearch(QueryToken mentionQuery) {
        // Only search if no newer query arrived during the delay
        if (System.currentTimeMillis() >= nextSearchTime)
            new GetMentionsTask(searchType, mentionQuery.getKeywords(), entityId, new MentionCallback(this)).execute();
    }

    private void initMentions() {
        handler = new Handler();
        WordTokenizerConfig config = new WordTokenizerConfig.Builder().setThreshold(2).build();

        setTokenizer(new WordTokenizer(config));

        setQueryTokenReceiver(this);

        addMentionWatcher(new MentionWatcher() {
            @Override
            public void onMentionDeleted(Mentionable mentionable, String text, int startIndex, int endIndex) {
                // Deletes the one character just before the removed mention, which pairs with the
                // @ that onMentionAdded inserts, and closes any open popup.
                getText().delete(startIndex - 1, startIndex);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onMentionAdded(Mentionable mentionable, String text, int startIndex, int endIndex) {
                // Inserts an @ at the mention's start and colors that single character with
                // mention_color.
                getText().insert(startIndex, "@", 0, 1);

                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(hostContext, R.color.mention_color));
                getMentionsText().setSpan(span, startIndex, startIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            @Override
            public void onMentionPartiallyDeleted(Mentionable mentionable, String text, int startIndex, int endIndex) {
            }
        });

        mentionAdapter = new MentionAdapter();
        popupView = LayoutInflater.from(Application_Pelviria.getInstance()).inflate(R.layout.popup_mentions, null);
        RecyclerView mentionRecycler = popupView.findViewById(R.id.mentions_recycler);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Application_Pelviria.getInstance());
        // With horizontal true the list scrolls vertically and is fixed at 200 dp high; with false
        // it scrolls horizontally.
        linearLayoutManager.setOrientation(horizontal ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
        mentionRecycler.setLayoutManager(linearLayoutManager);
        mentionRecycler.setAdapter(mentionAdapter);
        if (horizontal)
            mentionRecycler.getLayoutParams().height = AppUtils.dpToPx(hostContext, 200);
        // Not focusable, so the edit text keeps input focus and the keyboard while the popup
        // shows; the window resizes for the input method.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.popup_background));
        popupWindow.setElevation(10);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void showPopup() {
        if (horizontal) {
            measureAnchor();
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorLocation[0], popupY);
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    void setPopupData(ArrayList<S_Mention> mentions) {
        // Closes a popup that is already showing, so it reopens with the new list and, in the
        // horizontal case, a freshly measured position.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        mentionAdapter.setItems(Application_Pelviria.getInstance(), mentions, horizontal, this);
        showPopup();
        // On the anchor tree's next global layout the listener removes itself. If the popup is
        // still showing, it closes it and registers again, staying until a layout finds the popup
        // closed. Each call adds a new listener of this kind.
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Must run before the first query, because onQueryReceived uses the handler and popup that
     * initMentions creates here.
     */
    public void initialize(Context context, String searchType, long domainId, View anchorView, boolean horizontal) {
        this.hostContext = context;
        this.entityId = domainId;
        this.searchType = searchType;
        this.anchorView = anchorView;
        this.horizontal = horizontal;
        initMentions();
    }

    /**
     * Receives taps from the adapter, which gets this listener in setPopupData.
     */
    @Override
    public void onMentionClick(S_Mention c_mention) {
        insertMention(c_mention);
        popupWindow.dismiss();
    }

    @Override
    public List onQueryReceived(QueryToken mentionQuery) {
        // Explicit queries schedule a search one second ahead; any other query only closes an open
        // popup.
        if (mentionQuery.isExplicit()) {
            nextSearchTime = System.currentTimeMillis() + 1000;
            handler.postDelayed(() -> performSearch(mentionQuery), 1000);
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The returned list names the bucket that results for this query belong to; here it is the
        // keywords alone.
        return Collections.singletonList(mentionQuery.getKeywords());
    }
}
