package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

/** Delivers messages sent from any thread to one listener on the main looper. */
class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var callback: Callback? = null

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun addListener(callback: Callback) {
        this.callback = callback
    }

    /** Also drops the messages still pending. */
    fun removeListener() {
        callback = null
        removeCallbacksAndMessages(null)
    }

    fun sendMessage(what: Int, obj: Any?) {
        sendMessage(obtainMessage(what, obj))
    }

    /**
     * Runs on the main thread; with no listener the message is dropped.
     */
    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }
}
