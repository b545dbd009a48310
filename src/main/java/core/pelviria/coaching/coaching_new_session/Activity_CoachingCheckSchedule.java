/*
 * Builds a one-day query for a coach and coachee, sends it through
 * CoachingRepository.loadUserSessions and lists the returned sessions in DateRangeAdapter. The
 * observer skips results that are still loading and shows an error when the load fails.
 */
package core.pelviria.coaching.coaching_new_session;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coaching.UserSessionsResult;

import coaching2.CoachingRepository;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.PelviriaActivity;

import java.util.Calendar;
import java.util.HashMap;

import miraro.pelviria.R;

/**
 * The sessions that the coach and the coachee (extras coachId, coacheeId, coacheeName) already have
 * on the chosen day (extra selectedTimestamp, ms; 0: today).
 */
public class Activity_CoachingCheckSchedule extends PelviriaActivity {

    private final DateRangeAdapter adapter = new DateRangeAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaching_picker);
        setupToolbarNavigation();
        setToolbarTitle(String.format(AppUtils.translate("Schedule with %s"), getIntent().getStringExtra("coacheeName")));
        findViewById(R.id.picker_search).setVisibility(android.view.View.GONE);
        RecyclerView list = findViewById(R.id.picker_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // A missing extra reads as 0, which is treated as now.
        long timestamp = getIntent().getLongExtra("selectedTimestamp", 0);
        Calendar day = Calendar.getInstance(DateUtils.getTimeZone());
        day.setTimeInMillis(timestamp == 0 ? System.currentTimeMillis() : timestamp);
        // Keeps the date and sets hours, minutes and seconds to zero in DateUtils' time zone;
        // milliseconds are left as they were.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        HashMap params = new HashMap();
        params.put("serviceURL", "");
        params.put("coachId", String.valueOf(getIntent().getLongExtra("coachId", 0)));
        params.put("coacheeId", String.valueOf(getIntent().getLongExtra("coacheeId", 0)));
        // The window runs from that midnight to one second before the next: for 15:20 on a day,
        // start is 00:00:00 and end 23:59:59 of that same day.
        params.put("startTime", DateUtils.formatApiDate(day.getTimeInMillis()));
        // Adding a calendar day rather than 24 hours keeps the end at the next midnight even on
        // days with a clock change.
        day.add(Calendar.DAY_OF_MONTH, 1);
        params.put("endTime", DateUtils.formatApiDate(day.getTimeInMillis() - 1000));
        CoachingRepository.loadUserSessions(params).observe(this, value -> {
            UserSessionsResult result = (UserSessionsResult) value;
            // A null result or an id of -1000 counts as a failed load; loading results are skipped
            // so the list only changes on a finished load.
            if (result == null || result.getId() == -1000) {
                AppUtils.showErrorMessage(this);
            } else if (!result.isLoading()) {
                adapter.setItems(result.getSessions(), false);
            }
        });
    }
}
