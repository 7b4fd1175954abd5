/*
 * Shows a list of reference documents and opens a chosen one in an external viewer. The presenter
 * owns refList and the adapter is built over it. When loading succeeds, onSuccessReferenceList
 * only calls notifyDataSetChanged, so the rows shown are whatever the presenter placed in refList.
 * Clicks come back through OnReferenceClickListener as an id that is put into a document URL.
 */
package ru.caltanex.crim.presentation.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_reference_info.*
import ru.caltanex.crim.R
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.ReferenceInfoPresenter
import ru.caltanex.crim.presentation.view.adapters.OnReferenceClickListener
import ru.caltanex.crim.presentation.view.adapters.ReferenceAdapter
import ru.caltanex.crim.setBackButton

class ReferenceInfoActivity :
    BaseActivity(), ReferenceInfoPresenter.ReferenceInfoPresenterView,
    OnReferenceClickListener {

    lateinit var adapter: ReferenceAdapter
    lateinit var presenter: ReferenceInfoPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reference_info)
        referenceRecyclerView.layoutManager = LinearLayoutManager(this)
        presenter = ReferenceInfoPresenter(this)
        // The presenter must exist first because the adapter is built over its refList; the
        // activity is passed both as context and as click listener.
        adapter = ReferenceAdapter(presenter.refList, this, this)
        referenceRecyclerView.adapter = adapter
        // Started only after the adapter is attached, so the success callback has an adapter to
        // notify.
        presenter.getReferenceInfo()
        setBackButton()
    }

    override fun getPresenter(): BasePresenter<BaseView> {
        return presenter
    }

    override fun onSuccessReferenceList() {
        adapter.notifyDataSetChanged()
    }

    override fun showProgress() {
        TODO("not implemented")
    }

    override fun hideProgress() {
        TODO("not implemented")
    }

    override fun onItemClick(refId: Long?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The id goes into the query string, and the intent is handled by whichever app accepts
        // ACTION_VIEW for that URL.
        intent.data = Uri.parse("http://docs.example//documents/index.php?id=$refId")
        startActivity(intent)
    }
}
