/*
 * Lists barcodes fetched with getAllBarcodeList, with no reserve filter, and opens a tapped one in
 * BarcodeActivity. onCreateView inflates the layout, creates the presenter and binds the adapter
 * to its listBarcodeImage. Each onResume reloads the list, and the presenter answers through
 * updateBarcodeList. Tapping an item asks the presenter for that barcode, and onSuccessGetBarcode
 * launches BarcodeActivity with it.
 */
package ru.caltanex.crim.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.presentation.base.BaseFragment
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.BarcodeListPresenter
import ru.caltanex.crim.presentation.view.adapters.BarcodeListAdapter
import ru.caltanex.crim.presentation.view.adapters.OnBarcodeClickListener

class BarcodeListFragment : BaseFragment(), BarcodeListPresenter.BarcodeListPresenterView, OnBarcodeClickListener {
    private lateinit var adapter: BarcodeListAdapter
    private lateinit var presenter: BarcodeListPresenter
    /**
     * Root view inflated in onCreateView; all later view lookups and the context for launching
     * BarcodeActivity come from it, so callbacks must not arrive before onCreateView.
     */
    private lateinit var fragment: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragment = inflater.inflate(R.layout.fragment_barcode_list, container, false)
        presenter = BarcodeListPresenter(this)
        fragment.findViewById<RecyclerView>(R.id.barcodeList).layoutManager = LinearLayoutManager(fragment.context)
        adapter = BarcodeListAdapter(presenter.listBarcodeImage, fragment.context, false, this)
        fragment.findViewById<RecyclerView>(R.id.barcodeList).adapter = adapter
        return fragment
    }

    override fun onResume() {
        super.onResume()
        presenter.getAllBarcodeList()
    }

    override fun getPresenter(): BasePresenter<BaseView> = presenter

    override fun updateBarcodeList() {
        if (presenter.listBarcodeImage.isNotEmpty()) {
            fragment.findViewById<TextView>(R.id.emptyListLabel).visibility = View.GONE
            fragment.findViewById<RecyclerView>(R.id.barcodeList).visibility = View.VISIBLE
        }

        // As in BarcodeListActivity, the adapter is pointed at the presenter's current list and
        // then fully refreshed; an empty result leaves the empty label as it was.
        adapter.items = presenter.listBarcodeImage
        adapter.notifyDataSetChanged()
    }

    override fun onSuccessGetBarcode(barcodeModel: BarcodeModel) {
        BarcodeActivity.newInstance(fragment.context, barcodeModel)
    }

    override fun showProgress() {
        TODO("Not yet implemented")
    }

    override fun hideProgress() {
        TODO("Not yet implemented")
    }

    override fun onItemClick(barcodeModel: BarcodeModel) {
        presenter.getBarcode(true, barcodeModel)
    }
}
