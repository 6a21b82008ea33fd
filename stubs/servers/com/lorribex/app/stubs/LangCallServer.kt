/*
 * Starts the stand-in for the language-call socket.io server (stubs/langcall-server/server.js, on node
 * and the socket.io package) on a free local port, for the example and the tests.
 */
package com.lorribex.app.stubs

import java.io.Closeable
import java.io.File
import kotlin.concurrent.thread

class LangCallServer(path: String) : Closeable {
    private val process = ProcessBuilder("node", File("stubs/langcall-server/server.js").absolutePath, "--path", path)
        .redirectErrorStream(true).start()

    /** Where the server listens: http://127.0.0.1:PORT */
    val url: String

    init {
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        val first = output.readLine() ?: error("the language-call server did not start")
        url = "http://127.0.0.1:" + (Regex("listening (\\d+)").find(first)?.groupValues?.get(1) ?: error(first))
        thread(isDaemon = true) { output.forEachLine { println("[langcall-server] $it") } }
    }

    override fun close() = process.destroy()
}
