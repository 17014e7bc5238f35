/*
 * Runs two network requests for an attached view, fetching the group list and querying one group's
 * right. Each in-flight request keeps its Cancelable, which blocks a repeat call of the same kind.
 * The callbacks post a result or an Exception under a what code, and handleMessage passes it to
 * the view and clears that field. detach cancels both requests.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.HongBaoProto.QueryRightRequest
import com.ralreza.prototype.data.proto.HongBaoProto.QueryRightResponse
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoGroupContact.Presenter {
    private var view: HongBaoGroupContact.View? = null
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        handler.addListener(this)
    }

    override fun detach() {
        handler.removeListener()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
    }

    override fun handleMessage(msg: Message) {
        // Returning here also skips clearing the Cancelable fields, so they stay set when no view
        // is attached.
        val view = this.view ?: return
        when (msg.what) {
            GetGroupList -> {
                val obj = msg.obj
                if (obj is Exception)
                    view.onGroupList(null, obj)
                else if (obj is List<*>) {
                    // Unchecked because the element type is erased; in this class only
                    // GetGroupListCallback posts GetGroupList, always with an ArrayList of
                    // HongBaoGroup.
                    @Suppress("UNCHECKED_CAST")
                    view.onGroupList(obj as List<HongBaoGroup>, null)
                }
                getGroupCancelable = null
            }
            QueryRight -> {
                val obj = msg.obj
                if (obj is Exception)
                    view.onQueryRight(null, obj)
                else if (obj is HongBaoGroup) {
                    view.onQueryRight(obj, null)
                }
                queryRightCancelable = null
            }

        }
    }

    override fun getGroupList() {
        // A non-null Cancelable means a fetch is in flight, so repeat calls are ignored until
        // handleMessage clears it.
        if (getGroupCancelable != null) return
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoGroup) {
        if (queryRightCancelable != null) return
        val request = QueryRightRequest.newBuilder().setGroupId(group.id).build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }


    inner class GetGroupListCallback : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success here; any other code becomes an ApiException carrying
            // the code and message.
            if (code == 1) {
                try {
                    val list = ArrayList<HongBaoGroup>()
                    val groupList = HongBaoGroup.GroupListResponse.parseFrom(data)
                    // Subtracting current epoch seconds turns each remainTime into an offset from
                    // now: a remainTime of now + 90 becomes 90, and one below now goes negative.
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    for (group in groupList.groupsList) {
                        list.add(group.toBuilder().setRemainTime(group.remainTime - now).build())
                    }
                    handler.sendMessage(GetGroupList, list)
                } catch (e: Exception) {
                    onFailure(e)
                }
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(GetGroupList, e)
        }
    }


    inner class QueryRightCallback(private val group: HongBaoGroup) : NetCallback {

        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Success is code 0 here, which attaches the parsed response as the group's right;
            // code 1 posts the group unchanged.
            when (code) {
                0 -> {
                    // A parse error here is not caught and leaves onSuccess instead of reaching
                    // onFailure.
                    val r = QueryRightResponse.parseFrom(data)
                    handler.sendMessage(QueryRight, group.toBuilder().setRight(r).build())
                }
                1 -> handler.sendMessage(QueryRight, group)
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(QueryRight, e)
        }

    }


    companion object {
        /**
         * what codes telling handleMessage which result a message carries.
         */
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }

}
