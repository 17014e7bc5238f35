/*
 * Sends each request on its own new thread and returns a handle that can silence it. run POSTs the
 * body, empty when null, to baseUrl + path, parses the reply stream as a NetProto.Result and
 * passes its code, msg and data to the callback. An IOException goes to onFailure instead. cancel
 * only sets a volatile flag that run checks before either callback, so the HTTP exchange itself
 * still completes.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.NetProto
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** POSTs protobuf bodies to the API server; every reply body is a NetProto.Result. */
class NetModel(private val baseUrl: String) {

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val call = object : Runnable, Cancelable {
            @Volatile
            var canceled = false

            override fun cancel() {
                canceled = true
            }

            override fun run() {
                val result = try {
                    val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.outputStream.use { it.write(data ?: ByteArray(0)) }
                    connection.inputStream.use { NetProto.Result.parseFrom(it) }
                } catch (e: IOException) {
                    if (!canceled) callback.onFailure(e)
                    return
                }
                // The path is passed as the cacheKey.
                if (!canceled) callback.onSuccess(result.code, result.msg, result.data.toByteArray(), path)
            }
        }
        Thread(call).start()
        return call
    }
}
