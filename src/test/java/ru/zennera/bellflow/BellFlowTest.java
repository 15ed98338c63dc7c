/*
 * Robolectric tests that set the local time, place each widget and compare its describe text,
 * which encodes status, title, timer, next, schedule list, progress and background. Other tests
 * write bellflow_prefs directly to check how stored schedules and backgrounds reach the widgets,
 * and drive MainActivity's field, radio group and button to check what it saves. Every test
 * expects bellflow_prefs to start empty, with the built-in schedule in force.
 */
package ru.zennera.bellflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.zennera.bellflow.BellFlowHost.describe;
import static ru.zennera.bellflow.BellFlowHost.openScreen;
import static ru.zennera.bellflow.BellFlowHost.place;
import static ru.zennera.bellflow.BellFlowHost.setTime;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BellFlowTest {
    /**
     * The same preferences file that MainActivity writes and the widgets read.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("bellflow_prefs", Context.MODE_PRIVATE);

    @Test
    public void smallWidgetInALesson() {
        setTime("09:50");
        // At 09:50:30 lesson 2 runs 09:20–10:05: 15 whole minutes remain, and 30 of 45 minutes
        // gone gives 66 after rounding down.
        assertEquals("Урок 2 | Физика | 15 мин | 66 | widget_bg_mountains_sq", describe(place(BellFlowWidgetSmall.class)));
    }

    @Test
    public void wideWidgetBeforeTheFirstLesson() {
        setTime("08:00");
        // From 08:00:30 the first lesson at 08:30 is 30 whole minutes away.
        assertEquals("BellFlow • До начала уроков | Математика | 30 мин | Далее: Математика (08:30) | 20 | widget_bg_mountains_wide",
                describe(place(BellFlowWidgetWide.class)));
    }

    @Test
    public void fullWidgetInABreak() {
        setTime("10:10");
        // At 10:10 lesson 3 starts at 10:15, so the break shows 5 minutes; these five lessons are
        // the defaults used when nothing valid is stored.
        assertEquals("BellFlow • Перемена | Английский язык • 5 мин | 1. Математика  08:30–09:15\n2. Физика  09:20–10:05\n"
                + "3. Английский язык  10:15–11:00\n4. История  11:10–11:55\n5. Литература  12:05–12:50 | 20 | widget_bg_mountains_wide",
                describe(place(BellFlowWidgetFull.class)));
    }

    @Test
    public void lastLessonAndDayOver() {
        setTime("12:05");
        // At 12:05 lesson 5 has 45 minutes left and no lesson follows.
        assertTrue(describe(place(BellFlowWidgetWide.class)).contains("45 мин | Последний урок на сегодня | 5 |"));
        setTime("13:00");
        assertEquals("Уроки завершены | Математика | Отдых | 100 | widget_bg_mountains_sq", describe(place(BellFlowWidgetSmall.class)));
    }

    @Test
    public void backgroundFollowsWidgetBg() {
        // An unknown key such as "sunset" falls back to mountains, and "glass" hides w_bg.
        for (String[] c : new String[][]{{"ocean", "ocean_wide"}, {"moon", "moon_wide"}, {"sunset", "mountains_wide"}, {"glass", "hidden"}}) {
            prefs.edit().putString("widget_bg", c[0]).commit();
            assertTrue(c[0], describe(place(BellFlowWidgetWide.class)).endsWith(c[1]));
        }
        // With glass, the background drawable sits on the widget root instead.
        assertEquals(R.drawable.widget_glass_bg, shadowOf(place(BellFlowWidgetFull.class).getBackground()).getCreatedFromResId());
    }

    @Test
    public void storedScheduleDrivesTheWidgets() {
        String defaults = describe(place(BellFlowWidgetFull.class));
        // An empty array, broken JSON, a bare object and an array holding a non-object each leave
        // the widget showing the defaults.
        for (String json : new String[]{"[]", "[oops", "{\"name\":\"A\"}", "[{\"name\":\"A\"}, 5]"}) {
            prefs.edit().putString("schedule_json", json).commit();
            assertEquals(json, defaults, describe(place(BellFlowWidgetFull.class)));
        }
        prefs.edit().putString("schedule_json", "[{\"name\":\"A\",\"start\":\"07:00\",\"end\":\"08:00\"},"
                + "{\"name\":\"B\",\"start\":\"08:10\",\"end\":\"23:59\"}, {\"name\":\"C\"},{}]").commit();
        setTime("08:05");
        // Entries without times show 08:30–09:15 and an entry without a name becomes "Урок 4"; at
        // 08:05 A has ended and B starts in 5 minutes.
        assertEquals("BellFlow • Перемена | B • 5 мин | 1. A  07:00–08:00\n2. B  08:10–23:59\n3. C  08:30–09:15\n4. Урок 4  08:30–09:15 | 20 | "
                + "widget_bg_mountains_wide", describe(place(BellFlowWidgetFull.class)));
    }

    @Test
    public void tapOpensMainActivity() {
        place(BellFlowWidgetSmall.class).findViewById(R.id.w_root).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Children are the field, the radio group and the save button in that order; background is a
     * child index, so 1 selects ocean and 3 glass.
     */
    private static void save(ViewGroup screen, String lines, int background) {
        ((EditText) screen.getChildAt(0)).setText(lines);
        ((RadioGroup) screen.getChildAt(1)).getChildAt(background).performClick();
        screen.getChildAt(2).performClick();
    }

    @Test
    public void screenShowsAndSavesScheduleAndBackground() {
        prefs.edit().putString("widget_bg", "moon").putString("schedule_json", "[{\"name\":\"A\",\"start\":\"08:00\",\"end\":\"08:45\"}]").commit();
        setTime("08:50");
        View widget = place(BellFlowWidgetWide.class);
        ViewGroup screen = openScreen();
        assertEquals("08:00 08:45 A", ((EditText) screen.getChildAt(0)).getText().toString());
        // moon is index 2, so its button has id 3.
        assertEquals(3, ((RadioGroup) screen.getChildAt(1)).getCheckedRadioButtonId());
        save(screen, "08:00 08:45 A\n\n09:00 09:45 B C\n", 1);
        assertEquals("Сохранено", ShadowToast.getTextOfLatestToast());
        // The view placed before saving shows the new schedule: at 08:50 A is over and "B C"
        // starts at 09:00.
        assertEquals("BellFlow • Перемена | B C | 10 мин | Далее: B C (09:00) | 20 | widget_bg_ocean_wide", describe(widget));
    }

    @Test
    public void badLineSavesNothingAndAnEmptyFieldSavesAnEmptyArray() {
        ViewGroup screen = openScreen();
        // The valid first line is not kept, because the bad second line stops the save before
        // writing.
        save(screen, "08:00 08:45 A\n08:00 B", 3);
        assertEquals("Неверная строка: 08:00 B", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getAll().size());
        save(screen, "", 3);
        // An empty field is skipped line by line and stores an empty array.
        assertEquals("{schedule_json=[], widget_bg=glass}", new java.util.TreeMap<>(prefs.getAll()).toString());
    }
}
