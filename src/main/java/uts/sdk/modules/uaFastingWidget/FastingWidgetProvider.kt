/*
 * Renders a home-screen widget from saved values. Every update path (system update, enable, any
 * broadcast received, resize, or an app call to updateAll) builds a fresh RemoteViews for each
 * widget id through createRemoteViews. That method picks a large or small layout from the widget's
 * size options and fills its text from WidgetData, read out of preferences and formatted by
 * WidgetText. It also makes a tap open the app and draws up to three sticker images from app
 * storage.
 */
package uts.sdk.modules.uaFastingWidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import java.io.File

class FastingWidgetProvider : AppWidgetProvider() {
	override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
		for (appWidgetId in appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, appWidgetId))
		}
	}

	override fun onEnabled(context: Context) {
		super.onEnabled(context)
		updateAll(context)
	}

	/**
	 * super.onReceive still dispatches to onUpdate, onEnabled and the rest; the added updateAll
	 * means any broadcast delivered here, not only update ones, ends in a refresh of every placed
	 * instance.
	 */
	override fun onReceive(context: Context, intent: Intent) {
		super.onReceive(context, intent)
		updateAll(context)
	}

	/**
	 * Fires on resize, so layoutFor makes its choice again with the new size.
	 */
	override fun onAppWidgetOptionsChanged(
		context: Context,
		appWidgetManager: AppWidgetManager,
		appWidgetId: Int,
		newOptions: Bundle
	) {
		appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, appWidgetId))
	}

	companion object {
		/**
		 * Refreshes every placed instance of this provider; with none placed, getAppWidgetIds
		 * gives an empty array and nothing happens.
		 */
		fun updateAll(context: Context) {
			val manager = AppWidgetManager.getInstance(context)
			val component = ComponentName(context, FastingWidgetProvider::class.java)
			val widgetIds = manager.getAppWidgetIds(component)
			for (widgetId in widgetIds) {
				manager.updateAppWidget(widgetId, createRemoteViews(context, widgetId))
			}
		}

		/**
		 * Views are built from scratch each call, so nothing set on an earlier render carries
		 * over, and values are read fresh from preferences every time.
		 */
		private fun createRemoteViews(context: Context, appWidgetId: Int): RemoteViews {
			val manager = AppWidgetManager.getInstance(context)
			val options = manager.getAppWidgetOptions(appWidgetId)
			val layout = layoutFor(options)
			val data = WidgetData.from(preferences(context))
			val text = WidgetText(data)
			val views = RemoteViews(context.packageName, layout)
			val launchIntent = launchIntent(context)
			if (launchIntent != null) {
				// Using the widget id as request code keeps one PendingIntent per instance; recent
				// Android releases require a mutability flag such as FLAG_IMMUTABLE.
				val pendingIntent = PendingIntent.getActivity(
					context,
					appWidgetId,
					launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
				)
				views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
			}
			// The small layout gets only the compact consumed line; title, meals, protein and
			// water are set only on the large one.
			if (layout == R.layout.fasting_widget_large) {
				views.setTextViewText(R.id.widget_title, text.title)
				views.setTextViewText(R.id.widget_calories, text.calories)
				views.setTextViewText(R.id.widget_meals, text.meals)
				views.setTextViewText(R.id.widget_protein, text.protein)
				views.setTextViewText(R.id.widget_water, text.water)
			} else {
				views.setTextViewText(R.id.widget_calories, text.consumedCompact)
			}
			renderStickerFan(context, views)
			if (text.isRtl) {
				views.setInt(R.id.widget_root, "setLayoutDirection", View.LAYOUT_DIRECTION_RTL)
			}
			return views
		}

		private fun launchIntent(context: Context): Intent? {
			// Null when the package has no launcher activity, in which case the widget gets no tap
			// action.
			val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
			return intent
		}

		// Shows up to three saved stickers, fanned out by rotation; missing ones are hidden.
		private fun renderStickerFan(context: Context, views: RemoteViews) {
			val ids = listOf(R.id.widget_sticker_0, R.id.widget_sticker_1, R.id.widget_sticker_2)
			// Slot 0 tilts -12 degrees, slot 1 stays upright and slot 2 tilts 12, which gives the
			// fan.
			val rotations = listOf(-12f, 0f, 12f)
			val directory = File(context.filesDir, STICKER_DIRECTORY)
			// Visibility is set for every slot, not just filled ones, so a sticker deleted since
			// the last render is hidden; a missing file or one that is not a decodable image gives
			// a null bitmap.
			for (index in ids.indices) {
				val file = File(directory, "sticker-$index")
				val bitmap = BitmapFactory.decodeFile(file.path)
				val viewId = ids[index]
				views.setViewVisibility(viewId, if (bitmap == null) View.GONE else View.VISIBLE)
				if (bitmap != null) {
					views.setImageViewBitmap(viewId, bitmap)
					views.setFloat(viewId, "setRotation", rotations[index])
				}
			}
		}

		private fun layoutFor(options: Bundle): Int {
			// Sizes are in dp; missing options default to 110 by 110, which picks the small
			// layout. Example: 250 by 110 gives large, while 249 by 300 gives small.
			val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110)
			val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110)
			return if (minWidth >= 250 && minHeight >= 110) {
				R.layout.fasting_widget_large
			} else {
				R.layout.fasting_widget_small
			}
		}
	}
}
