/*
 * Shows the order history tab. onCreateView asks HistoryPresenter for the order list, and each
 * presenter callback updates the RecyclerView or opens another screen. Tapping a row loads that
 * order's detail before OrderDetailActivity opens with its id. A repeat request goes through
 * checkOrderForRepeat, while TrainListActivity is opened from repeatOrder for the order and day.
 * Progress and dialog requests both toggle the same load_Lay overlay.
 */
package ru.caltanex.crim.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_history.view.*
import ru.caltanex.crim.R
import ru.caltanex.crim.presentation.base.BaseFragment
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.HistoryPresenter
import ru.caltanex.crim.presentation.view.adapters.OnOrderClickListener
import ru.caltanex.crim.presentation.view.adapters.OrderAdapter

class HistoryFragment : BaseFragment(), HistoryPresenter.HistoryPresenterView, OnOrderClickListener {

    lateinit var presenter: HistoryPresenter
    /**
     * Root of the inflated layout. Every callback reaches its views through it, so none may run
     * before onCreateView has set it.
     */
    lateinit var fragment: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragment = inflater.inflate(R.layout.fragment_history, container, false)
        presenter = HistoryPresenter(this)
        fragment.historyRecyclerView.layoutManager = LinearLayoutManager(fragment.context)
        presenter.getOrdersList(false)
        return fragment
    }

    override fun getPresenter(): BasePresenter<BaseView> = presenter

    override fun onSuccessGetOrdersList() {
        // The presenter replaces its list on every load, so the adapter is built on the new one.
        fragment.historyRecyclerView.adapter = OrderAdapter(presenter.orders, fragment.context, this)
    }

    override fun onItemClick(reserveId: String) {
        // The order is fetched and saved first, because the detail screen reads it from the local
        // base.
        presenter.getOrderDetail(reserveId, false)
    }

    override fun onSuccessGetOrderDetail() {
        // presenter.order is read with !!, so the presenter must have set it before calling this.
        OrderDetailActivity.newInstance(fragment.context, presenter.order!!.id)
    }

    override fun onDateRepeat(reserveId: String, day: Int) {
        // Only the check starts here; the train list itself is opened in repeatOrder.
        presenter.checkOrderForRepeat(reserveId, day)
    }

    override fun repeatOrder(orderId: String, day: Int) {
        TrainListActivity.newInstance(fragment.context, reserveId = orderId, day = day)
    }

    /**
     * Dialog requests reuse the progress overlay, so both kinds of wait look the same.
     */
    override fun showDialog() = showProgress()

    override fun hideDialog() = hideProgress()

    override fun showProgress() {
        fragment.load_Lay.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        fragment.load_Lay.visibility = View.GONE
    }
}
