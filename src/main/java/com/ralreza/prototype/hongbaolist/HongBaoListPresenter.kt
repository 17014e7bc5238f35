/*
 * Runs the red packet list's three network calls: a page of packets, a grab and the newest packet.
 * Each call sends protobuf bytes through NetModel with a Callback that parses the reply on the
 * network thread. The Callback posts either the parsed object or an Exception to the YHandler
 * under the call's message code, and handleMessage dispatches it to the attached view on the main
 * looper. One request of each kind is in flight at a time: its Cancelable field stays non-null
 * until its answer has been handled.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoListContact.Presenter {
    /**
     * Null before attach; handleMessage drops every answer while it is null.
     */
    private var view: HongBaoListContact.View? = null
    private var getListCancelable: Cancelable? = null
    private var qiangCancelable: Cancelable? = null
    private var getLeastCancelable: Cancelable? = null
    // The last page loaded, and the page and kind of the getList request in flight.
    private var page = 0
    private var requestPage = 0
    private var refresh = false

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        handler.addListener(this)
    }

    override fun detach() {
        // Removing the listener also drops messages already posted, and the cancels keep the
        // request threads from calling back later.
        handler.removeListener()
        getListCancelable?.cancel()
        qiangCancelable?.cancel()
        getLeastCancelable?.cancel()
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        val view = this.view ?: return
        // obj is either the parsed result or an Exception, so the two as? casts give at most one
        // non-null value. Both are null when getLeast finds nothing.
        val e = msg.obj as? Exception
        when (msg.what) {
            GetList -> {
                // page advances only on success: with page 1 loaded, a failed request for page 2
                // leaves page at 1, so the next more asks for 2 again.
                if (e == null) page = requestPage
                view.onGetList(!refresh, msg.obj as? List<HongBao>, e)
                // Clearing the field only after delivery is what lets the next getList through.
                getListCancelable = null
            }
            Qiang -> {
                view.onQiangResult(msg.obj as? QiangHongBaoResponse, e)
                qiangCancelable = null
            }
            GetLeast -> {
                view.onGetLeastHongBao(msg.obj as? HongBao, e)
                getLeastCancelable = null
            }
        }
    }

    override fun getList(groupId: Int, refresh: Boolean): Int {
        // Returns -1 without sending while an earlier getList is unanswered, and 0 once a request
        // is sent.
        if (getListCancelable != null) return -1
        this.refresh = refresh
        // A refresh restarts at page 1; otherwise the request asks for the page after the last one
        // loaded, e.g. 3 after 2.
        requestPage = if (refresh) 1 else page + 1
        val request = GetListRequest.newBuilder().setGroupId(groupId).setPage(requestPage).build()
        getListCancelable = netModel.request("hongBao/getList", request.toByteArray(),
                Callback(GetList) { HongBao.HongBaoList.parseFrom(it).hongbaosList })
        return 0
    }

    override fun qiang(hongbaoId: Int): Int {
        if (qiangCancelable != null) return -1
        val request = QiangHongBaoRequest.newBuilder().setHongbaoId(hongbaoId).build()
        qiangCancelable = netModel.request("hongBao/qiang", request.toByteArray(), Callback(Qiang) { QiangHongBaoResponse.parseFrom(it) })
        return 0
    }

    override fun getLeast(groupId: Int, leastId: Int): Int {
        if (getLeastCancelable != null) return -1
        val request = GetLeastRequest.newBuilder().setGroupId(groupId).setLeastId(leastId).build()
        getLeastCancelable = netModel.request("hongBao/getLeast", request.toByteArray(),
                Callback(GetLeast) { if (it.isEmpty()) null else HongBao.parseFrom(it) })
        return 0
    }

    /**
     * Its methods run on the request's background thread; the result reaches the presenter only
     * through handler.sendMessage.
     */
    inner class Callback(private val what: Int, private val parse: (ByteArray) -> Any?) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Any code other than 1 becomes an ApiException with the server's code and msg, e.g.
            // 2102.
            if (code != 1) return onFailure(ApiException(code, msg))
            try {
                // Null data is parsed as empty bytes. A parse that throws is reported through
                // onFailure, so the view still gets an answer.
                handler.sendMessage(what, parse(data ?: ByteArray(0)))
            } catch (e: Exception) {
                onFailure(e)
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(what, e)
        }
    }

    companion object {
        private const val GetList = 1
        private const val Qiang = 2
        private const val GetLeast = 3
    }
}
