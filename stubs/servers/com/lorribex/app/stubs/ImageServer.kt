/*
 * Stand-in for the outside hosts that the app fetches images and clips from (the character widget's image
 * CDN, push images, the offerwall's campaign images, the remote audio clip of a language call), which
 * can't be had here: a local HTTP server whose every path answers a 64x64 PNG of one colour.
 */
package com.lorribex.app.stubs

import android.graphics.Bitmap
import android.graphics.Color
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress

class ImageServer : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Its base URL: http://127.0.0.1:PORT */
    val url: String

    init {
        server.createContext("/") { exchange ->
            // The colour is #RRGGBB from the file's name when it is one, as in /ff8800.png.
            val name = exchange.requestURI.path.substringAfterLast('/').substringBefore('.')
            val color = runCatching { Color.parseColor("#$name") }.getOrDefault(Color.rgb(0xF7, 0x2F, 0x08))
            val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        url = "http://127.0.0.1:${server.address.port}"
    }

    override fun close() = server.stop(0)
}
