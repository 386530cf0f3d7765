/*
 * Runs a home-screen widget whose age text is ticked by TimerWidgetService. onUpdate gives each
 * widget instance its tap targets, passes the manager, context and views to the service through
 * its static fields, and starts the service. Taps on the two labels come back here as ACTION_DEATH
 * or ACTION_SHENG broadcasts. onReceive then switches the service's static mode, restyles the
 * widget and shows the first unfinished wish. Removing widgets stops the service.
 */
package com.daldetix.birthday.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.cysano.common.ad.adapter.splashad.SplashAdActivity;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;

import java.util.List;

public class MyAppWidgetProvider extends AppWidgetProvider {
    /**
     * The label taps are broadcasts addressed to this class, so they return to onReceive and are
     * told apart only by these action strings.
     */
    private final String ACTION_DEATH = "ACTION_DEATH";
    private final String ACTION_SHENG = "ACTION_SHENG";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, SplashAdActivity.class);
            // Tapping the logo opens SplashAdActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.my_app_widget_provider);
            views.setOnClickPendingIntent(R.id.img_logo, pendingIntent);

            // The service updates the widget through these static references, with new views on
            // every tick.
            TimerWidgetService.appWidgetManager = appWidgetManager;
            TimerWidgetService.context = context;
            TimerWidgetService.remoteViews = views;

            Intent intentService = new Intent(context, TimerWidgetService.class);
            // Started once per widget id in the loop. Calls after the first reach the running
            // service's onStartCommand, which redraws the age at once.
            context.startService(intentService);

            Intent intentDeath = new Intent(context, MyAppWidgetProvider.class);
            intentDeath.setAction(ACTION_DEATH);
            // Both broadcasts use request code 0. They still get separate PendingIntents because
            // their actions differ, and the system compares actions when matching intents.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intentDeath, 0);
            views.setOnClickPendingIntent(R.id.tv_death, pendingIntent);

            Intent intentSheng = new Intent(context, MyAppWidgetProvider.class);
            intentSheng.setAction(ACTION_SHENG);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intentSheng, 0);
            views.setOnClickPendingIntent(R.id.tv_sheng, pendingIntent);

            // A full update sets the layout with its taps; the service's partial updates then
            // change only the age text.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // super.onReceive also hands the standard widget broadcasts to onUpdate and onDeleted, and
        // those broadcasts then run the code below too. An action that is neither tap leaves
        // colours and labels as they are and only refreshes the wish text.
        if (intent != null) {
            String action = intent.getAction();

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.my_app_widget_provider);
            if (action.equals(ACTION_DEATH)) {
                // The service reads this mode on its next tick, at most a second later, and
                // switches between age since birth and time remaining.
                TimerWidgetService.DEATH_or_SHENG = "death";

                remoteViews.setTextColor(R.id.wish, Color.WHITE);
                remoteViews.setViewVisibility(R.id.iv_sheng, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_death, View.VISIBLE);
                remoteViews.setTextColor(R.id.age, Color.WHITE);
                remoteViews.setTextColor(R.id.yourAge, Color.WHITE);
                remoteViews.setTextViewText(R.id.yourAge, "你剩下的年龄");
            } else if (action.equals(ACTION_SHENG)) {
                TimerWidgetService.DEATH_or_SHENG = "sheng";

                remoteViews.setTextColor(R.id.wish, Color.parseColor("#cc292a33"));
                remoteViews.setViewVisibility(R.id.iv_sheng, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_death, View.GONE);
                remoteViews.setTextColor(R.id.age, Color.parseColor("#292a33"));
                remoteViews.setTextColor(R.id.yourAge, Color.parseColor("#99292a33"));
                remoteViews.setTextViewText(R.id.yourAge, "你的年龄");
            }

            // Same query as the unfinished-wishes tab; only the content of the first row in query
            // order is shown.
            List<Wish> wishList = MyApplication.daoSession.getWishDao().queryBuilder().where(WishDao.Properties.IsWish.eq(false)).build().list();
            if (wishList.size() == 0) {
                remoteViews.setTextViewText(R.id.wish, "暂无未完成心愿");
                Log.i("test111111", "暂无未完成心愿");
            } else {
                remoteViews.setTextViewText(R.id.wish, wishList.get(0).getContent());
                Log.i("test111111", "22222");
            }
            Log.i("test111111", "yyyyy");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, MyAppWidgetProvider.class);
            // The provider's ids cover every instance of this widget. A partial update keeps the
            // taps set in onUpdate, and the service's ticks keep what is set here.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Intent intent = new Intent(context, TimerWidgetService.class);
        // Stopping the service also cancels its one-second timer in onDestroy.
        context.stopService(intent);
    }
}
