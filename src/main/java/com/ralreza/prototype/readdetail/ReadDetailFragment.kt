/*
 * Shows one reading item: its page in a WebView, its task text and a submit button that claims the
 * task's coins. newInstance stores the page URL, item id and title as arguments. onViewCreated
 * reads them, loads the page and asks the presenter for the task; the task's answer arrives in
 * onTask and a submit's in onTaskResponse. Back presses step through the web view's history before
 * the host handles them.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.news.ppx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(), ReadDetailContact.View {
    private lateinit var presenter: ReadDetailContact.Presenter
    private lateinit var webView: WebView
    private lateinit var taskView: TextView

    override fun getLayoutId(): Int = R.layout.fragment_read_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ReadDetailPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt gives 0 when the key is missing.
        val itemId = arguments.getInt("arg_reading_item_id")
        activity.title = arguments.getString("arg_reading_title")
        taskView = view.findViewById(R.id.task)
        webView = view.findViewById(R.id.web)
        // A missing URL loads an empty string.
        webView.loadUrl(arguments.getString("arg_basic_url") ?: "")
        view.findViewById<View>(R.id.submit).setOnClickListener { presenter.submit(itemId) }
        presenter.getTask(itemId)
    }

    override fun onTask(task: ReadTaskProto.ReadingTask?, exception: Exception?) {
        if (task == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        // done picks task_done or task_todo, each formatted with the coins; for 20 coins not yet
        // done the screen reads "Read and submit to earn 20 coins".
        taskView.text = getString(if (task.done) R.string.task_done else R.string.task_todo, task.coins)
    }

    override fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?) {
        // Failure shows the exception's message, e.g. "already submitted" on a second submit.
        val text = if (response != null) getString(R.string.coins_won, response.coins) else exception?.message
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed(): Boolean {
        // Returning false hands the press back to the host once the web view has no earlier page.
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    companion object {
        fun newInstance(route: RouteProto.Route?, basicUrl: String?, itemId: Int, title: String?) = ReadDetailFragment().apply {
            arguments = Bundle().apply {
                putString("arg_basic_url", basicUrl)
                putInt("arg_reading_item_id", itemId)
                putString("arg_reading_title", title)
            }
        }
    }
}
