/*
 * Builds the widget content from the stored schedule and the current time, then pushes it to every
 * placed widget of the small, wide and full providers. updateAll reads preferences and the clock
 * once, finds the current or upcoming lesson, and derives status, title, timer, next-lesson text
 * and a progress percentage. The same values then fill three layouts, each showing a different
 * subset. A tap on any widget opens MainActivity.
 */
package ru.zennera.bellflow;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetUpdater {
    /**
     * Fallback schedule used when the stored JSON is absent, not an array, empty, or fails to
     * parse. Each row holds name, start and end as HH:mm.
     */
    private static final String[][] DEFAULT_LESSONS = {
            {"Математика", "08:30", "09:15"},
            {"Физика", "09:20", "10:05"},
            {"Английский язык", "10:15", "11:00"},
            {"История", "11:10", "11:55"},
            {"Литература", "12:05", "12:50"}
    };

    /**
     * Converts "HH:mm" to minutes since midnight, e.g. "09:20" gives 9*60+20 = 560. Null, a
     * missing colon or non-digits all yield 0.
     */
    private static int toMin(String hhmm) {
        try {
            String[] p = hhmm.trim().split(":");
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        } catch (Exception e) { return 0; }
    }

    /** Lessons from schedule_json, or DEFAULT_LESSONS; for updateAll and MainActivity. */
    static String[][] readLessons(SharedPreferences sp) {
        String[][] lessons = DEFAULT_LESSONS;
        // Only a string starting with "[" is parsed, and an empty array keeps the defaults.
        // Missing fields get per-entry defaults. Any exception, such as an element that is not an
        // object, discards the whole array, because lessons is reassigned only after the loop
        // finishes.
        try {
            String json = sp.getString("schedule_json", "");
            if (json != null && json.startsWith("[")) {
                JSONArray arr = new JSONArray(json);
                if (arr.length() > 0) {
                    String[][] parsed = new String[arr.length()][3];
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        parsed[i][0] = o.optString("name", "Урок " + (i + 1));
                        parsed[i][1] = o.optString("start", "08:30");
                        parsed[i][2] = o.optString("end", "09:15");
                    }
                    lessons = parsed;
                }
            }
        } catch (Exception ignored) {}
        return lessons;
    }

    public static void updateAll(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        SharedPreferences sp = ctx.getSharedPreferences("bellflow_prefs", Context.MODE_PRIVATE);
        String bgKey = sp.getString("widget_bg", "mountains");

        Calendar now = Calendar.getInstance();
        // Seconds are dropped, so the minute being compared changes only once per minute.
        int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

        String[][] lessons = readLessons(sp);

        // These values describe the state after the last lesson has ended. They stay in place when
        // the loop never breaks.
        String status = "Уроки завершены";
        String title = lessons[0][0];
        String timer = "Отдых";
        String next = "Следующий: " + lessons[0][0] + " (" + lessons[0][1] + ")";
        int progress = 100;
        // Find the lesson that is upcoming or in progress right now
        for (int i = 0; i < lessons.length; i++) {
            int s = toMin(lessons[i][1]);
            int e = toMin(lessons[i][2]);
            // The scan assumes lessons are in time order and stops at the first match. With the
            // defaults at 10:05 (605), lesson 2 ends exactly at 605, since the end is exclusive.
            // Lesson 3 starts at 615, so the result is a break with a 10-minute countdown.
            if (nowMin < s) {
                // Index 0 means the day has not started yet. Any later index is a gap between
                // lessons, where progress is fixed at 20.
                status = i == 0 ? "До начала уроков" : "Перемена";
                title = lessons[i][0];
                timer = (s - nowMin) + " мин";
                next = "Далее: " + lessons[i][0] + " (" + lessons[i][1] + ")";
                progress = 20;
                break;
            }
            if (nowMin >= s && nowMin < e) {
                status = "Урок " + (i + 1);
                title = lessons[i][0];
                timer = (e - nowMin) + " мин";
                // Duration is clamped to at least 1 so that an end at or before the start cannot
                // divide by zero. Progress is clamped to 5..100; at 9:50 in the 560–605 lesson it
                // is 30*100/45 = 66.
                int dur = Math.max(1, e - s);
                progress = Math.min(100, Math.max(5, ((nowMin - s) * 100) / dur));
                next = (i + 1 < lessons.length) ? ("Следующий: " + lessons[i + 1][0] + " (" + lessons[i + 1][1] + ")") : "Последний урок на сегодня";
                break;
            }
        }

        // The schedule text for the full widget lists at most the first five lessons, one per
        // line.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(5, lessons.length); i++) {
            if (i > 0) sb.append("\n");
            sb.append(i + 1).append(". ").append(lessons[i][0]).append("  ").append(lessons[i][1]).append("–").append(lessons[i][2]);
        }

        Intent open = new Intent(ctx, MainActivity.class);
        // A single PendingIntent is shared by every widget instance. FLAG_UPDATE_CURRENT reuses a
        // matching existing intent.
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Any key other than ocean or moon falls back to mountains. For "glass" the image is still
        // set but the view is hidden.
        int bgSq = R.drawable.widget_bg_mountains_sq;
        int bgWide = R.drawable.widget_bg_mountains_wide;
        if ("ocean".equals(bgKey)) {
            bgSq = R.drawable.widget_bg_ocean_sq;
            bgWide = R.drawable.widget_bg_ocean_wide;
        } else if ("moon".equals(bgKey)) {
            bgSq = R.drawable.widget_bg_moon_sq;
            bgWide = R.drawable.widget_bg_moon_wide;
        }

        int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, BellFlowWidgetSmall.class));
        for (int id : ids) {
            // The small layout shows status, title, timer and progress with the square background,
            // and no next-lesson line.
            RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_bellflow_small);
            rv.setOnClickPendingIntent(R.id.w_root, pi);
            boolean hasImage = !"glass".equals(bgKey);
            rv.setViewVisibility(R.id.w_bg, hasImage ? View.VISIBLE : View.GONE);
            rv.setImageViewResource(R.id.w_bg, bgSq);
            rv.setTextViewText(R.id.w_status, status);
            rv.setTextViewText(R.id.w_title, title);
            rv.setTextViewText(R.id.w_timer, timer);
            rv.setProgressBar(R.id.w_progress, 100, progress, false);
            mgr.updateAppWidget(id, rv);
        }

        ids = mgr.getAppWidgetIds(new ComponentName(ctx, BellFlowWidgetWide.class));
        for (int id : ids) {
            // The wide layout prefixes the status and adds the next-lesson line.
            RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_bellflow_wide);
            rv.setOnClickPendingIntent(R.id.w_root, pi);
            boolean hasImage = !"glass".equals(bgKey);
            rv.setViewVisibility(R.id.w_bg, hasImage ? View.VISIBLE : View.GONE);
            rv.setImageViewResource(R.id.w_bg, bgWide);
            rv.setTextViewText(R.id.w_status, "BellFlow • " + status);
            rv.setTextViewText(R.id.w_title, title);
            rv.setTextViewText(R.id.w_timer, timer);
            rv.setTextViewText(R.id.w_next, next);
            rv.setProgressBar(R.id.w_progress, 100, progress, false);
            mgr.updateAppWidget(id, rv);
        }

        ids = mgr.getAppWidgetIds(new ComponentName(ctx, BellFlowWidgetFull.class));
        for (int id : ids) {
            // The full layout joins title and timer in one view, adds the schedule list, and
            // reuses the wide background.
            RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_bellflow_full);
            rv.setOnClickPendingIntent(R.id.w_root, pi);
            boolean hasImage = !"glass".equals(bgKey);
            rv.setViewVisibility(R.id.w_bg, hasImage ? View.VISIBLE : View.GONE);
            rv.setImageViewResource(R.id.w_bg, bgWide);
            rv.setTextViewText(R.id.w_status, "BellFlow • " + status);
            rv.setTextViewText(R.id.w_title, title + " • " + timer);
            rv.setProgressBar(R.id.w_progress, 100, progress, false);
            rv.setTextViewText(R.id.w_schedule, sb.toString());
            mgr.updateAppWidget(id, rv);
        }
    }
}
