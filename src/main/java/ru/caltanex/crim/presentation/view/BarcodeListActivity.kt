/*
 * Lists the barcodes of one reserve, whose ID arrives as an intent extra, and opens a tapped
 * barcode in BarcodeActivity. The adapter is built on the presenter's listBarcodeImage, and every
 * onResume asks the presenter to reload that reserve; the presenter then calls updateBarcodeList.
 * A tap goes to presenter.getBarcode, and its result comes back through onSuccessGetBarcode, which
 * starts BarcodeActivity with the model.
 */
package ru.caltanex.crim.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.BarcodeListPresenter
import ru.caltanex.crim.presentation.view.adapters.BarcodeListAdapter
import ru.caltanex.crim.presentation.view.adapters.OnBarcodeClickListener
import ru.caltanex.crim.setBackButton

class BarcodeListActivity : BaseActivity(), OnBarcodeClickListener, BarcodeListPresenter.BarcodeListPresenterView {

    lateinit var reserveId: String

    private lateinit var presenter: BarcodeListPresenter
    private lateinit var adapter: BarcodeListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_barcode)
        setBackButton(this)
        presenter = BarcodeListPresenter(this)

        // A missing extra leaves an empty string, which is still passed to updateBarcodes on each
        // resume.
        reserveId = intent.getStringExtra(KEY_RESERVE_ID) ?: ""

        findViewById<RecyclerView>(R.id.barcodeList).layoutManager = LinearLayoutManager(this)
        adapter = BarcodeListAdapter(presenter.listBarcodeImage, this, true, this)
        findViewById<RecyclerView>(R.id.barcodeList).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the foreground, not only on the first start, so the list is
        // rebuilt after coming back from BarcodeActivity.
        presenter.updateBarcodes(reserveId)
    }

    override fun updateBarcodeList() {
        // The empty label is swapped for the list only once items exist; an empty result changes
        // no visibility.
        if (presenter.listBarcodeImage.isNotEmpty()) {
            findViewById<TextView>(R.id.emptyListLabel).visibility = View.GONE
            findViewById<RecyclerView>(R.id.barcodeList).visibility = View.VISIBLE
        }
        // Reassigning items makes the adapter show the presenter's current list even if that list
        // object was replaced after onCreate.
        adapter.items = presenter.listBarcodeImage
        adapter.notifyDataSetChanged()
    }

    override fun onSuccessGetBarcode(barcodeModel: BarcodeModel) {
        BarcodeActivity.newInstance(this, barcodeModel)
    }

    override fun onItemClick(barcodeModel: BarcodeModel) {
        presenter.getBarcode(true, barcodeModel)
    }

    override fun showProgress() {
        TODO("Not yet implemented")
    }

    override fun hideProgress() {
        TODO("Not yet implemented")
    }

    override fun getPresenter(): BasePresenter<BaseView>? = null

    companion object {
        const val KEY_RESERVE_ID = "ReserveID"

        fun newInstance(context: Context, reserveId: String) {
            val intent = Intent(context, BarcodeListActivity::class.java)
            intent.putExtra(KEY_RESERVE_ID, reserveId)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
