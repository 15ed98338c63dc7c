/*
 * The app's screen: the schedule ("HH:mm HH:mm Name" a line) and the widget background, saved
 * to bellflow_prefs as WidgetUpdater reads them.
 */
package ru.zennera.bellflow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * BG_KEYS and BG_NAMES are parallel arrays: index i holds the stored key and its label, and
     * the radio button for it gets id i + 1.
     */
    private static final String[] BG_KEYS = {"mountains", "ocean", "moon", "glass"};
    private static final String[] BG_NAMES = {"Горы", "Океан", "Луна", "Стекло"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("bellflow_prefs", Context.MODE_PRIVATE);

        StringBuilder text = new StringBuilder();
        // Each lesson arrives as {name, start, end} and is written back as "start end name", the
        // shape save parses, so {"name":"A","start":"08:00","end":"08:45"} shows as "08:00 08:45
        // A"; trim drops the last newline.
        for (String[] l : WidgetUpdater.readLessons(sp)) text.append(l[1]).append(' ').append(l[2]).append(' ').append(l[0]).append('\n');
        EditText schedule = new EditText(this);
        schedule.setText(text.toString().trim());

        RadioGroup background = new RadioGroup(this);
        String bgKey = sp.getString("widget_bg", "mountains");
        for (int i = 0; i < BG_KEYS.length; i++) {
            RadioButton b = new RadioButton(this);
            // Ids start at 1 so that checked - 1 in save indexes BG_KEYS; a stored key missing
            // from BG_KEYS leaves nothing checked, the group reports -1 and save writes
            // "mountains".
            b.setId(i + 1);
            b.setText(BG_NAMES[i]);
            background.addView(b);
            if (BG_KEYS[i].equals(bgKey)) background.check(i + 1);
        }

        Button save = new Button(this);
        save.setText("Сохранить");
        save.setOnClickListener(v -> save(sp, schedule.getText().toString(), background.getCheckedRadioButtonId()));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(schedule);
        root.addView(background);
        root.addView(save);
        setContentView(root);
    }

    private void save(SharedPreferences sp, String text, int checked) {
        JSONArray arr = new JSONArray();
        try {
            for (String line : text.split("\n")) {
                // The limit of 3 keeps spaces inside the name, so "09:00 09:45 B C" gives the name
                // "B C"; a blank line trims to [""] and the next check skips it.
                String[] p = line.trim().split("\\s+", 3);
                if (p[0].isEmpty()) continue;
                // A line with fewer than three parts or with times not shaped H:MM or HH:MM ends
                // the save before anything is written, so earlier valid lines are dropped as well.
                if (p.length < 3 || !(p[0] + " " + p[1]).matches("\\d{1,2}:\\d\\d \\d{1,2}:\\d\\d")) {
                    Toast.makeText(this, "Неверная строка: " + line, Toast.LENGTH_LONG).show();
                    return;
                }
                arr.put(new JSONObject().put("name", p[2]).put("start", p[0]).put("end", p[1]));
            }
        } catch (JSONException e) { return; }
        // An empty field stores "[]"; apply makes both values visible in memory at once, so
        // updateAll already reads the new schedule and background.
        sp.edit().putString("schedule_json", arr.toString()).putString("widget_bg", checked > 0 ? BG_KEYS[checked - 1] : "mountains").apply();
        WidgetUpdater.updateAll(this);
        Toast.makeText(this, "Сохранено", Toast.LENGTH_SHORT).show();
    }
}
