/*
 * Drives HongBaoListPresenter against a local ApiServer and records what each view callback
 * receives in answers. answer pumps the main looper until a value arrives, then removes the oldest
 * one, so results are checked in the order they were delivered. Each test gets a fresh presenter
 * and server, which tearDown stops.
 */
package com.ralreza.prototype

import ApiServer
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.hongbaolist.HongBaoListContact
import com.ralreza.prototype.hongbaolist.HongBaoListPresenter
import com.ralreza.prototype.network.NetModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HongBaoListPresenterTest {
    private val server = ApiServer().apply { start() }
    private val answers = ArrayList<Any?>()
    /**
     * The base URL matches the server's default port 8086.
     */
    private val presenter = HongBaoListPresenter(NetModel("http://127.0.0.1:8086/"), YHandler()).also {
        it.attach(object : HongBaoListContact.View {
            override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
                answers.add(append to hongBaoList?.size)
            }

            override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) {
                answers.add(exception)
            }

            override fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?) {
                answers.add(hongbao ?: exception)
            }
        })
    }

    @After
    fun tearDown() = server.stop()

    private fun answer(): Any? {
        waitFor { answers.isNotEmpty() }
        return answers.removeAt(0)
    }

    @Test
    fun aSecondCallInFlightIsIgnoredAndARefreshAsksPageOneAgain() {
        // The second call returns -1 because the first is still in flight. Group 1 holds 12 seeded
        // packets served newest first, 10 per page, so page 1 gives 10 (append false), page 2 the
        // last 2 (append true), and a refresh asks for page 1 again.
        assertEquals(listOf(0, -1), listOf(presenter.getList(1, true), presenter.getList(1, false)))
        assertEquals(false to 10, answer())
        presenter.getList(1, false)
        assertEquals(true to 2, answer())
        presenter.getList(1, true)
        assertEquals(false to 10, answer())
    }

    @Test
    fun aFailureCodeReachesTheViewAsApiExceptionAndNothingNewAsNull() {
        // No group query has run, so the group's rights are still null, which the server refuses
        // with code 2102.
        presenter.qiang(1)
        val exception = answer() as ApiException
        assertEquals(listOf(2102, "no grab left in this group"), listOf(exception.code, exception.message))
        // 12 is the highest seeded id and the server adds new packets only after 30 s, so the
        // reply is empty and the view gets null.
        presenter.getLeast(1, 12)
        assertEquals(null, answer())
    }
}
