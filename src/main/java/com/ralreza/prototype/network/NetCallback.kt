package com.ralreza.prototype.network

/** Called on the request's background thread. */
interface NetCallback {
    /**
     * Transport success only; code can still report a server-side failure.
     */
    fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?)

    fun onFailure(e: Exception)
}
