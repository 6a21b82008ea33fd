package com.lorribex.app.example

import android.app.Activity
import android.os.Looper
import android.view.View
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.lorribex.app.MainApplication
import java.io.StringReader
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.robolectric.Shadows.shadowOf

/**
 * Plays the JS side of React Native: the modules come from MainApplication's packages on a React
 * context, calls go by module name and @ReactMethod name with JSON arguments, as the bridge makes them,
 * and every event that the modules emit through RCTDeviceEventEmitter is kept and handed to [onEvent].
 */
class JsBridge(val app: MainApplication, private val onEvent: (Event) -> Unit = {}) {
    // name is emit's first argument, data its second, or null when there is none.
    data class Event(val name: String, val data: Any?)

    // Emits come from the native-modules thread while the test thread reads this list.
    val events = CopyOnWriteArrayList<Event>()

    val context: BridgeReactContext = object : BridgeReactContext(app) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                if (method.name == "emit") {
                    val event = Event(args[0] as String, args.getOrNull(1))
                    events.add(event)
                    onEvent(event)
                }
                null
            } as T

        /**
         * Always true: no JS engine runs here, and the context acts as if one did.
         */
        override fun hasActiveReactInstance() = true
    }

    /** MainReactPackage holds React Native's own modules, which need its JS engine; JS here calls the app's. */
    private val packages: List<ReactPackage> by lazy {
        // getPackages is protected in ReactNativeHost, so it is reached by reflection.
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (getPackages.invoke(app.reactNativeHost) as List<ReactPackage>).filter { it !is MainReactPackage }
    }

    val viewManagers: Map<String, ViewManager<*, *>> by lazy {
        // Keyed by manager name; when two share a name, the later package's one wins.
        packages.flatMap { it.createViewManagers(context) }.associateBy { it.name }
    }

    /** Creates the native view that JS places as <[name]>, on a themed context of the current activity. */
    fun createView(name: String, tag: Int = 1): View {
        val manager = viewManagers[name] ?: error("no view manager $name")
        // Falls back to the application when no activity has been attached.
        return manager.createView(tag, ThemedReactContext(context, context.currentActivity ?: app), null, null, JSResponderHandler())
    }

    val modules: Map<String, NativeModule> by lazy {
        // Built on first use; every module is initialized then, once, and a later module of the
        // same name replaces an earlier one.
        packages.flatMap { it.createNativeModules(context) }
            .onEach { it.initialize() }
            .associateBy { it.name }
    }

    // One thread, so calls run one after another, in the order made.
    private val nativeModulesThread = Executors.newSingleThreadExecutor { Thread(it, "mqt_native_modules") }

    fun module(name: String): NativeModule = modules[name] ?: error("no module $name")

    /** Makes [activity] the current activity, as a resumed activity of the app is. */
    fun attach(activity: Activity) = context.onHostResume(activity)

    /**
     * Calls [name], `Module.method`, with [args] (JSON text, one value after another) and hands back
     * its promise. A method that takes neither a Promise nor a Callback gives JS nothing back, as in React
     * Native: its promise only notes that the call ran.
     */
    fun call(name: String, args: String = ""): JsPromise {
        // "Store.get" splits into "Store" and "get"; a name without a dot uses the whole name for
        // both.
        val module = name.substringBefore('.')
        val method = name.substringAfter('.')
        val target = module(module)
        val promise = JsPromise(name)
        // Answered at once, off the native-modules thread; the module must be a BaseJavaModule.
        if (method == "getConstants") {
            // React Native's JS hands a module without constants an empty object.
            promise.resolve((target as com.facebook.react.bridge.BaseJavaModule).constants ?: emptyMap<String, Any>())
            return promise
        }
        // The first @ReactMethod of that name is taken; overloads are not told apart.
        val m = target.javaClass.methods.firstOrNull { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
            ?: error("no @ReactMethod $module.$method")
        val values = parseArgs(args).iterator()
        // Promise and Callback parameters take no JSON value. Missing values become null, and
        // extra ones are ignored. A null for an int or other primitive parameter makes the invoke
        // fail.
        val params = m.parameterTypes.map { type ->
            when (type) {
                Promise::class.java -> promise
                // The callback resolves with its arguments as a list; a second call is ignored,
                // because the promise is already settled.
                Callback::class.java -> Callback { promise.resolve(it.toList()) }
                else -> fromJson(if (values.hasNext()) values.next() else null, type)
            }
        }
        // React Native calls modules on its own native-modules thread, never on the main thread.
        val call = nativeModulesThread.submit(Callable { m.invoke(target, *params.toTypedArray()) })
        // The main looper keeps running while the method runs, so a method that waits on the main
        // thread can finish.
        idleUntil(10_000) { call.isDone }
        // Rethrows the method's exception, wrapped; if 10 s passed without an end, this blocks
        // until it ends.
        call.get()
        if (Promise::class.java !in m.parameterTypes && Callback::class.java !in m.parameterTypes) promise.ran()
        return promise
    }

    class JsPromise(val call: String) : Promise {
        /**
         * Volatile: set on the native-modules or main thread, read on the test thread.
         */
        @Volatile var settled = false
        @Volatile var value: Any? = null
        @Volatile var code: String? = null
        @Volatile var message: String? = null
        @Volatile var ran = false
        val rejected get() = code != null

        fun ran() {
            ran = true
            settled = true
        }

        override fun resolve(value: Any?) {
            // The first settle wins; later resolves and rejects are ignored.
            if (settled) return
            this.value = value
            settled = true
        }

        private fun fail(code: String?, message: String?, throwable: Throwable?) {
            if (settled) return
            // A rejection without a code still gets one, so rejected holds.
            this.code = code ?: "EUNSPECIFIED"
            this.message = message ?: throwable?.message ?: throwable?.toString()
            settled = true
        }

        override fun reject(code: String, message: String?) = fail(code, message, null)
        override fun reject(code: String, throwable: Throwable?) = fail(code, null, throwable)
        override fun reject(code: String, message: String?, throwable: Throwable?) = fail(code, message, throwable)
        override fun reject(throwable: Throwable) = fail(null, null, throwable)
        /**
         * Every reject drops its userInfo.
         */
        override fun reject(throwable: Throwable, userInfo: WritableMap) = fail(null, null, throwable)
        override fun reject(code: String, userInfo: WritableMap) = fail(code, null, null)
        override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = fail(code, null, throwable)
        override fun reject(code: String, message: String?, userInfo: WritableMap) = fail(code, message, null)
        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = fail(code, message, throwable)
        @Deprecated("as React Native's") override fun reject(message: String) = fail(null, message, null)

        /** Runs the main looper, as the phone's would, until this settles or [timeoutMs] passes. */
        fun await(timeoutMs: Long = 5000): JsPromise {
            idleUntil(timeoutMs) { settled }
            return this
        }

        /**
         * ran is checked before rejected, so a call noted as ran never prints as rejected.
         */
        override fun toString() =
            if (!settled) "$call pending" else if (ran) "$call ran" else if (rejected) "$call rejected $code: $message" else "$call resolved ${toJson(value)}"
    }

    companion object {
        /**
         * serializeNulls, so null map values print instead of vanishing.
         */
        private val gson = GsonBuilder().serializeNulls().create()

        /** Runs the main looper, its clock keeping pace with real time, until [done] or [timeoutMs] passes. */
        fun idleUntil(timeoutMs: Long, done: () -> Boolean): Boolean {
            // The looper's clock moves 10 ms a round and real time at least 10 ms, so a 100 ms
            // wait runs at most about ten rounds. done is checked at least once, even for a wait
            // of 0.
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                if (done()) return true
                if (System.currentTimeMillis() > end) return false
                Thread.sleep(10)
            }
        }

        fun parseArgs(text: String): List<JsonElement> {
            if (text.isBlank()) return emptyList()
            // Lenient, so several top-level values may follow one another: "a" 3 {"b":1} gives
            // three elements.
            val reader = JsonReader(StringReader(text)).apply { isLenient = true }
            val out = mutableListOf<JsonElement>()
            while (reader.peek() != JsonToken.END_DOCUMENT) out.add(JsonParser.parseReader(reader))
            return out
        }

        fun fromJson(json: JsonElement?, type: Class<*>): Any? {
            // A missing or JSON null value becomes null for any type.
            if (json == null || json.isJsonNull) return null
            return when (type) {
                String::class.java -> json.asString
                Double::class.java, java.lang.Double::class.java -> json.asDouble
                Int::class.java, java.lang.Integer::class.java -> json.asInt
                Boolean::class.java, java.lang.Boolean::class.java -> json.asBoolean
                Float::class.java, java.lang.Float::class.java -> json.asFloat
                Long::class.java, java.lang.Long::class.java -> json.asLong
                else -> ShadowArguments.toJs(gson.fromJson(json, Any::class.java))
            }
        }

        /**
         * Turns React maps and arrays into plain maps and lists, so Gson can print them.
         */
        fun plain(value: Any?): Any? = when (value) {
            is ReadableMap -> value.toHashMap().mapValues { plain(it.value) }
            is ReadableArray -> value.toArrayList().map { plain(it) }
            is Map<*, *> -> value.mapValues { plain(it.value) }
            is List<*> -> value.map { plain(it) }
            else -> value
        }

        fun toJson(value: Any?): String = if (value == null) "null" else gson.toJson(plain(value))
    }
}
