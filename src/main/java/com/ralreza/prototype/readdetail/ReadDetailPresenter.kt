/*
 * Drives the reading detail screen by sending protobuf requests through NetModel and passing
 * results to the attached view. Each request gets its own callback, which turns the reply into a
 * parsed message or an exception. The callback posts it to the handler tagged GetTask or
 * SubmitTask. handleMessage routes it to onTask or onTaskResponse, and drops it if no view is
 * attached.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.ReadTaskProto

class ReadDetailPresenter(val netModel: NetModel, val handler: YHandler) : ReadDetailContact.Presenter {
    var view: ReadDetailContact.View? = null
    override fun attach(view: ReadDetailContact.View) {
        this.view = view
        handler.addListener(this)
    }

    override fun detach() {
        handler.removeListener()
    }

    override fun submit(id: Int) {
        val req = ReadTaskProto.SubmitTaskRequest
                .newBuilder()
                .setId(id)
                .build()
        // The body is the serialized SubmitTaskRequest, and a fresh SubmitTaskCallback handles the
        // reply.
        netModel.request("reading/submit", req.toByteArray(), SubmitTaskCallback())
    }

    override fun getTask(id: Int) {
        val req = ReadTaskProto.GetTaskRequest
                .newBuilder()
                .setId(id)
                .build()
        netModel.request("reading/getTask", req.toByteArray(), GetTaskCallback())
    }

    override fun handleMessage(msg: Message) {
        val view = view ?: return
        // Any other message code, or an obj of an unexpected type, is ignored.
        when (msg.what) {
            GetTask -> {
                val obj = msg.obj
                if (obj is Exception) {
                    view.onTask(null, obj)
                } else if (obj is ReadTaskProto.ReadingTask) {
                    view.onTask(obj, null)
                }
            }
            SubmitTask -> {
                val obj = msg.obj
                if (obj is Exception) {
                    view.onTaskResponse(null, obj)
                } else if (obj is ReadTaskProto.SubmitTaskResponse) {
                    view.onTaskResponse(obj, null)
                }
            }
        }
    }

    inner class GetTaskCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // A code of 1 means success. Any other code becomes an ApiException carrying the
            // server's code and message, and takes the same path as a transport failure.
            if (code == 1) {
                val task = ReadTaskProto.ReadingTask.parseFrom(data)
                handler.sendMessage(GetTask, task)
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(GetTask, e)
        }
    }

    inner class SubmitTaskCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Same rule as GetTaskCallback: only code 1 is parsed as a SubmitTaskResponse.
            if (code == 1) {
                val taskResponse = ReadTaskProto.SubmitTaskResponse.parseFrom(data)
                handler.sendMessage(SubmitTask, taskResponse)
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(SubmitTask, e)
        }
    }

    companion object {
        private const val TAG = "ReadDetailPresenter"
        /**
         * Message what values that tell handleMessage which view callback a result belongs to.
         */
        private const val GetTask = 1
        private const val SubmitTask = 2
    }

}
