package com.lorribex.app.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/**
 * Widget click callback that opens an in-app deep link; the target path comes from the "link"
 * action parameter.
 */
class DeepLinkAction: ActionCallback {
    companion object {
        val link = ActionParameters.Key<String>("link")
    }

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val url = parameters[link]
        Logger.debug("navigate to $url")
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("widget://$url")
            // NEW_TASK is required because the context here is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }
}
