/*
 * Redraws every widget of all three sizes by delegating to WidgetUpdater, so the ids passed in are
 * ignored.
 */
package ru.zennera.bellflow;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class BellFlowWidgetSmall extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.updateAll(context);
    }
}
