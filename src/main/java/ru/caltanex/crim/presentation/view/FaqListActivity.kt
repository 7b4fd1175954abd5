/*
 * Lists FAQ questions and shows the answer to a tapped question in a dialog. Two presenters share
 * the work. FaqListPresenter fills faqList, which the adapter holds directly, so
 * onSuccessGetFaqList only has to notify the adapter. FaqAnswerPresenter loads one question by id
 * and exposes it as faqModel. Only the list presenter is returned from getPresenter, so only that
 * one is stopped in onStop.
 */
package ru.caltanex.crim.presentation.view

import android.app.AlertDialog
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_faq_list.*
import ru.caltanex.crim.R
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.FaqAnswerPresenter
import ru.caltanex.crim.presentation.presenter.FaqListPresenter
import ru.caltanex.crim.presentation.view.adapters.FaqAdapter
import ru.caltanex.crim.presentation.view.adapters.OnFaqQuestionClickListener

class FaqListActivity : BaseActivity(), FaqListPresenter.FaqListPresenterView,
    FaqAnswerPresenter.FaqAnswerPresenterView, OnFaqQuestionClickListener {

    lateinit var presenter: FaqListPresenter
    lateinit var answerPresenter: FaqAnswerPresenter
    lateinit var adapter: FaqAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_list)
        presenter = FaqListPresenter(this)
        answerPresenter = FaqAnswerPresenter(this)
        faqRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter holds the presenter's list object itself. The list must be refilled in place
        // rather than replaced, or the adapter keeps showing the old list.
        adapter = FaqAdapter(presenter.faqList, this, this)
        faqRecyclerView.adapter = adapter
        presenter.loadFaqList()
        setBackButton()
    }

    override fun onSuccessGetFaqList() {
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(faqId: Long?) {
        // Throws if a row reports a null id, and the answer arrives later in
        // onSuccessGetFaqAnswer.
        answerPresenter.getFaqAnswer(faqId!!)
    }

    override fun onSuccessGetFaqAnswer() {
        val dialog = AlertDialog.Builder(this)
        // faqModel is read only after the answer presenter reports success. The OK button only
        // dismisses the dialog.
        dialog.setTitle(answerPresenter.faqModel!!.question)
        dialog.setMessage(answerPresenter.faqModel!!.answer)
        dialog.setPositiveButton("OK") { _, _ -> }
        dialog.show()
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun getPresenter(): BasePresenter<BaseView> = presenter
}
