/*
 * BellFlow's start: Robolectric is the device, this class the launcher (see README).
 */
package ru.zennera.bellflow;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BellFlowHost {
    /**
     * Static, so every place call in the same run binds a fresh widget id.
     */
    private static int nextId = 1;

    /** Moves the default time zone so that the local time is now HH:mm and 30 seconds. */
    static void setTime(String hhmm) {
        // Offset is the target time of day plus 30 s minus now, taken modulo a day; with now at
        // 06:00:00 UTC and "09:50" it is 35,430,000 - 21,600,000 = 13,830,000 ms, so local time
        // reads 09:50:30.
        long day = 86_400_000L, offset = Math.floorMod(-System.currentTimeMillis()
                + (Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3))) * 60_000L + 30_000, day);
        // Offsets above half a day become negative, keeping the zone within ±12 h; landing on the
        // half minute leaves up to 30 s of drift before the shown minute changes.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "BellFlow"));
    }

    /** Binds a widget and sends it APPWIDGET_UPDATE, as launcher and system do. */
    static View place(Class<?> provider) {
        Context ctx = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(ctx, provider);
        // The shadow manager has to know the id belongs to this provider before the broadcast, or
        // getViewFor has nothing to return.
        shadowOf(AppWidgetManager.getInstance(ctx)).bindAppWidgetId(nextId, cn);
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(cn)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{nextId}));
        // The broadcast is delivered on the main looper, so idling it runs the provider before its
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(nextId++);
    }

    /** Texts, progress and w_bg's drawable ("hidden" when not shown). */
    static String describe(View widget) {
        StringBuilder sb = new StringBuilder();
        // Ids are read in this fixed order; an id the layout lacks gives null, matches no
        // instanceof and adds nothing, so smaller widgets yield fewer fields.
        for (int id : new int[]{R.id.w_status, R.id.w_title, R.id.w_timer, R.id.w_next, R.id.w_schedule, R.id.w_progress, R.id.w_bg}) {
            View v = widget.findViewById(id);
            if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
            if (v instanceof ProgressBar) sb.append(((ProgressBar) v).getProgress()).append(" | ");
            // The ImageView adds no trailing separator, so each result ends with the drawable's
            // entry name or "hidden".
            if (v instanceof ImageView) sb.append(v.getVisibility() != View.VISIBLE ? "hidden"
                    : widget.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()));
        }
        return sb.toString();
    }

    /** MainActivity as the launcher starts it: schedule, background, save. */
    static ViewGroup openScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        // setup runs the activity through create, start and resume; child 0 of the content frame
        // is the LinearLayout that onCreate passes to setContentView.
        return (ViewGroup) ((ViewGroup) Robolectric.buildActivity(MainActivity.class, ctx.getPackageManager()
                .getLaunchIntentForPackage(ctx.getPackageName())).setup().get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void start() {
        // Without the bellflow.time property the real clock and default zone are used.
        if (!System.getProperty("bellflow.time", "").isEmpty()) setTime(System.getProperty("bellflow.time"));
        View widget = null;
        // After the loop widget holds the last provider's view, the full widget, which the tap
        // below uses.
        for (Class<?> provider : new Class<?>[]{BellFlowWidgetSmall.class, BellFlowWidgetWide.class, BellFlowWidgetFull.class}) {
            System.out.println(provider.getSimpleName() + ": " + describe(widget = place(provider)));
        }
        widget.findViewById(R.id.w_root).performClick();
        System.out.println("Tap on w_root starts " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        ViewGroup screen = openScreen();
        // Child 0 is the schedule field and child 1 the background group; the label of its checked
        // button is printed.
        System.out.println("MainActivity:\n" + ((TextView) screen.getChildAt(0)).getText() + "\n[x] "
                + ((TextView) screen.findViewById(((RadioGroup) screen.getChildAt(1)).getCheckedRadioButtonId())).getText());
    }
}
