/*
 * Loads reading items from the network and hands them to the attached view through the handler.
 * getItems posts a request, and GetItemsCallback turns the reply into a list or an exception. It
 * sends that to the handler under the GetItems code, where handleMessage unpacks it for the view.
 * Results are delivered only while a view is attached.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.ReadTaskProto

class ReadTaskPresenter(val netModel: NetModel, val handler: YHandler): ReadTaskContact.Presenter {

    private var view: ReadTaskContact.View? = null

    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        handler.addListener(this)
    }

    override fun detach() {
        handler.removeListener()
    }

    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive when no view has been attached are dropped.
        val mView = view ?: return
        when(msg.what) {
            GetItems -> {
                val obj = msg.obj
                if (obj is Exception)
                    mView.onItems(null, obj)
                else if (obj is List<*>)
                    mView.onItems(obj as List<ReadTaskProto.ReadingItem>, null)
            }
        }
    }


    inner class GetItemsCallback: NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when(code) {
                // Code 1 means success, and the data is parsed as a ReadingItemList. Any other
                // code becomes an ApiException sent through onFailure, so the view sees one
                // failure path.
                1 -> {
                    val list = ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data)
                    handler.sendMessage(GetItems, list.itemsList)
                }
                else -> {
                    onFailure(ApiException(code, msg))
                }
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(GetItems, e)
        }
    }

    companion object {
        private const val GetItems = 1
    }
}
