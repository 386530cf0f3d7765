/*
 * A widget provider that hands its manager, context and a fresh RemoteViews to WidgetServiceOne's
 * static fields and starts that service on each update. It stops the service when a widget is
 * deleted. The static fields must be assigned before startService, so the service finds them set
 * when it starts.
 */
package com.daldetix.birthday.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.daldetix.birthday.R;

/**
 * Widget that shows the years left. WidgetServiceOne writes them into it every second.
 */
public class AppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        // These three static assignments replace whatever an earlier update left there.
        WidgetServiceOne.appWidgetManager = appWidgetManager;
        WidgetServiceOne.context = context;
        WidgetServiceOne.remoteViews = views;
        context.startService(new Intent(context, WidgetServiceOne.class));

        // Pushes the layout as inflated, before the service has written any value into it.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Stops the service whenever any widget instance is removed.
        context.stopService(new Intent(context, WidgetServiceOne.class));
    }
}
