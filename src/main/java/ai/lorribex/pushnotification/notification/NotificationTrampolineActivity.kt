/*
 * Handles taps on push notifications: it parses the launching Intent into NotificationData, logs a
 * CLICK event, starts the next screen and then finishes. A data URI is opened with ACTION_VIEW
 * only when the payload also has a non-empty link. Otherwise, or when nothing can handle the URI,
 * the app's launcher activity starts, and the original extras go with either Intent.
 */
package ai.lorribex.pushnotification.notification

import ai.lorribex.pushnotification.analytics.logEvent
import ai.lorribex.pushnotification.repository.models.NotificationHistoryType

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class NotificationTrampolineActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent?.extras

        if (extras == null) {
            finish()
            return
        }

        val notificationData = NotificationData.from(intent)

        if (notificationData == null) {
            finish()
            return
        }

        logEvent(notificationData, this, NotificationHistoryType.CLICK)

        trampoline(intent.data, extras, notificationData)

        // 링크 또는 런처 액티비티를 실행시킨 후, 본인을 finish 한다.
        finish()
    }

    private fun trampoline(uri: Uri?, extras: Bundle, notificationData: NotificationData) {

        // The link field only gates this branch; the URI that gets opened is the Intent's data,
        // not the link itself.
        if (uri == null || notificationData.link.isNullOrEmpty()) {
            startLauncherActivity(extras)
            return
        }

        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            putExtras(extras)
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        }

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The launcher receives the unhandled URI as its data.
            startLauncherActivity(extras, uri)
        }
    }

    private fun startLauncherActivity(bundle: Bundle, data: Uri? = null) {
        val intent = packageManager.getLaunchIntentForPackage(packageName)

        // Without a launch intent nothing starts, and onCreate still finishes this activity.
        if (intent == null) {
            return
        }

        intent.let {
            it.data = data
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            it.putExtras(bundle)
        }

        startActivity(intent)
    }
}
