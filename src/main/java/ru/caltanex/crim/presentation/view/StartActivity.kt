/*
 * Acts as the launch screen and chooses where the app goes from stored preferences. With no client
 * key it asks the presenter for one, and on success it opens the region list; with a key and a
 * stored PPK id it asks the presenter to check resources. The presenter then calls back with
 * success, failure, a need to choose a region, a need to accept the license, or a message to show
 * before continuing. Every screen it opens is followed by finish, so this screen never stays on
 * the back stack behind the next one.
 */
package ru.caltanex.crim.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_start.*
import kotlinx.android.synthetic.main.activity_start.view.*

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.region.TransitionMessageModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.model.Alert
import ru.caltanex.crim.presentation.presenter.RegionLoader
import ru.caltanex.crim.presentation.presenter.StartPresenter
import ru.caltanex.crim.presentation.presenter.StartPresenter.StartPresenterView

class StartActivity : BaseActivity(), StartPresenterView {

    override fun showProgress() {}
    override fun hideProgress() {}
    override fun getPresenter(): BasePresenter<BaseView> = presenter

    lateinit var presenter: StartPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        presenter = StartPresenter (this, this)
        // Three cases: blank key requests one; key and PPK id run the PPK resource check; key
        // without PPK id goes straight to region selection.
        if (AppPreferences.keyClient.isBlank())
            presenter.getKeyClient() else
                if (AppPreferences.ppkId.isNotBlank())
                presenter.checkRes(RegionLoader.LOADER_PPK) else
                    needPPK()
        // Retry hides its own layout and reruns the request for the current state; unlike onCreate
        // it has no branch for a key with a blank PPK id.
        layRepeat.repeatButton.clickWithDebounce {
            layRepeat.visibility = View.GONE
            if (AppPreferences.keyClient.isBlank()) presenter.getKeyClient() else
                if (AppPreferences.ppkId.isNotBlank())
                      presenter.checkRes(RegionLoader.LOADER_PPK)
        }
        // The region label is only filled when a region has already been stored.
        if (AppPreferences.region.isNotBlank())
            region.text = "Выбранный регион: ${AppPreferences.region}"
    }

    override fun onSuccessGetClientKey(){
        needPPK()
    }

    override fun onSuccessPrepareWork() {
        MainActivity.newInstance(this,Navigate.ROUTE_FRAGMENT.value)
        finish()

    }

    override fun onFailPrepareWork(){
        // A failed preparation only reveals the retry layout; the user must press retry to try
        // again.
        layRepeat.visibility = View.VISIBLE
    }

    override fun needChoiceRegion() {
        // The region list is opened with false and the stored PPK id.
        RegionsListActivity.newInstance(this,false,AppPreferences.ppkId)
        finish()
    }

    override fun needLicense(){
        LicenseActivity.newInstance(this)
        finish()
    }

    private fun needPPK(){
        // Unlike needChoiceRegion, the region list is started here with no extras.
        startActivity(Intent(this, RegionsListActivity::class.java))
        finish()
    }

    override fun showTransitionMessage(transitionMessage: TransitionMessageModel) {
        // Type 1 builds an alert with an empty checkbox text, type 2 passes the message's checkbox
        // text, and any other type skips the alert and goes straight on. In both alerts the button
        // continues to the main screen and ticking the checkbox has the presenter save an alert
        // log.
        when(transitionMessage.messageType){
            1 -> {
                Alert(transitionMessage.messageType, transitionMessage.messageId, transitionMessage.messageTitle,transitionMessage.messageText,
                    transitionMessage.messageButton, "").makeAlert(this,
                    object :  Alert.OnButtonClickListener {
                        override fun onClick(param: Any?) {
                            onSuccessPrepareWork()
                        }
                        override fun onCheckboxChecked() {
                            presenter.saveLogAlert()
                        }
                    })
            }

            2 -> {
                Alert(transitionMessage.messageType, transitionMessage.messageId, transitionMessage.messageTitle,transitionMessage.messageText,
                    transitionMessage.messageButton, transitionMessage.messageCheckbox).makeAlert(this,
                    object :  Alert.OnButtonClickListener {
                        override fun onClick(param: Any?) {
                            onSuccessPrepareWork()
                        }
                        override fun onCheckboxChecked() {
                            presenter.saveLogAlert()
                        }
                    })
            }
            else -> onSuccessPrepareWork()
        }
    }

    companion object {
        /**
         * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing StartActivity in the
         * task, so startup logic runs again from a clean stack.
         */
        fun newInstance(context: Context){
            val intent = Intent(context, StartActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            context.startActivity(intent)
        }
    }
}
