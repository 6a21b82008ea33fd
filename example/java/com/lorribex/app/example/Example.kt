package com.lorribex.app.example

import android.app.Activity
import com.lorribex.app.MainApplication
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The example: runs the script file named by -Dscript, one line a step, and prints what happens.
 *
 *   Module.method arg …     a JS call, JSON arguments; prints what its promise settles with
 *   grant PERMISSION | deny PERMISSION | activity | wait MS | # comment
 *   volume CURRENT MAX      the music stream's volume, as the phone's keys set it
 *   playservices VERSION    installs Google Play services of that version code
 *   steps DAYS_AGO COUNT    the step sensor records COUNT steps at noon (Asia/Seoul) that many days ago
 *   view NAME               creates the native view that JS places as <NAME>
 *
 * Every event that the modules emit is printed as it comes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
    private val pending = mutableListOf<JsBridge.JsPromise>()

    @Test
    fun run() {
        val script = File(System.getProperty("script") ?: error("no -Dscript=FILE"))
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val bridge = JsBridge(app) { println("event ${it.name} ${JsBridge.toJson(it.data)}") }
        script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            println("> $line")
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            when {
                word == "grant" -> shadowOf(app).grantPermissions(rest)
                word == "deny" -> shadowOf(app).denyPermissions(rest)
                word == "activity" -> bridge.attach(Robolectric.buildActivity(Activity::class.java).setup().get())
                word == "wait" -> JsBridge.idleUntil(rest.toLong()) { false }
                word == "volume" -> rest.split(' ').map { it.toInt() }.let { (current, max) -> Phone.setMusicVolume(app, current, max) }
                word == "playservices" -> Phone.installPlayServices(app, rest.toLong())
                word == "steps" -> rest.split(' ').map { it.toLong() }.let { (daysAgo, steps) -> Phone.recordSteps(daysAgo, steps.toInt()) }
                word == "view" -> println("view $rest: ${bridge.createView(rest).javaClass.name}")
                '.' in word -> {
                    val promise = bridge.call(word.substringBefore('.'), word.substringAfter('.'), rest).await(2000)
                    if (promise.settled) println(promise) else pending.add(promise)
                }
                else -> error("unknown line: $line")
            }
        }
        JsBridge.idleUntil(3000) { pending.all { it.settled } }
        pending.forEach { println(it) }
    }
}
