/*
 * Runs the report screen: the user types a message, attaches up to three gallery images in fixed
 * slots, and sends everything through ReportPresenter. Tapping an empty slot asks for storage
 * permission and opens the gallery with that slot's request code. onActivityResult then stores the
 * image's File, sets the slot's flag and reveals the next slot. Tapping a filled slot runs
 * delPhoto, which shifts later images down so filled slots stay packed from the first. The send
 * button turns each flagged slot into a multipart part and passes text plus up to three part/body
 * pairs to the presenter.
 */
package ru.caltanex.crim.presentation.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.tbruyelle.rxpermissions2.RxPermissions
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.presenter.ReportPresenter
import ru.caltanex.crim.presentation.presenter.ReportPresenter.ReportPresenterView
import ru.caltanex.crim.setBackButton
import java.io.File

/**
 * Implements ReportPresenterView so the presenter can show or hide the loading overlay and report
 * a finished send.
 */
class ReportActivity : BaseActivity(), ReportPresenterView {

    /**
     * Created in onCreate before setupView, so every click handler can use it.
     */
    lateinit var presenter: ReportPresenter

    /**
     * Filled once in setupView in slot order; each view's tag is then its slot's request code,
     * which delPhoto uses to find the views again.
     */
    var images = arrayListOf<ImageView>()

    /**
     * Holds the picked file for each of the three slots; a null entry is only read when its
     * filledSlots flag is 1, which the send path relies on.
     */
    var imagesFile = arrayListOf<File?>(null, null, null)

    /**
     * filledSlots lives in the companion object, so it is shared by every instance of this
     * activity rather than owned by one screen.
     */
    companion object {
        // Index i is slot i; each code is used both as the ImageView tag and as the
        // startActivityForResult request code, so onActivityResult can tell which slot was picked.
        private val IMAGE_PICK_CODE = arrayListOf(1001, 1002, 1003)

        // 1 marks a photo slot that holds a picked image, 0 an empty one
        internal var filledSlots = arrayListOf(0, 0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        presenter = ReportPresenter(this)
        // A new screen starts with empty slots, as imagesFile does.
        filledSlots = arrayListOf(0, 0, 0)
        setBackButton()
        setupView()
    }

    private fun setupView() {

        // Prefills the firstName field with the stored email; that field's text is sent as the
        // second argument of reportAnError.
        findViewById<EditText>(R.id.firstName).setText(AppPreferences.email)

        // AppPreferences.ppk must already be set, since both !! dereferences throw a
        // NullPointerException on null.
        findViewById<TextView>(R.id.labelPpk).text = " * " + "Ваше сообщение будет отправлено в \"" + AppPreferences.ppk!!.title + "\"\n" +
                "Телефон техподдержки: " + AppPreferences.ppk!!.tehHelpTel

        findViewById<Button>(R.id.btnFAQ).clickWithDebounce {
            startActivity(Intent(this, FaqListActivity::class.java))
            // Finishing here drops any attached images, because the FAQ list replaces this screen
            // instead of stacking on it.
            finish()
        }
        images.addAll(arrayOf(findViewById(R.id.img1), findViewById(R.id.img2), findViewById(R.id.img3)))
        images.forEachIndexed { i, view ->
            view.tag = IMAGE_PICK_CODE[i]
            // The slot's flag decides the action: with filledSlots [1,1,0], tapping img2 calls
            // delPhoto(1002), while tapping img3 starts the permission and pick flow for code
            // 1003.
            view.clickWithDebounce {
                if (filledSlots[i] != 0) delPhoto(view.tag as Int)
                else checkPerm(view.tag as Int)
            }
        }

        findViewById<Button>(R.id.sendReport).clickWithDebounce {

            // lastName is the one required field; when it is blank, nothing is built and only the
            // warning message is shown.
            if (findViewById<EditText>(R.id.lastName).text.toString().isNotBlank()) {
                // A body is built only for a flagged slot, so the !! on imagesFile relies on
                // onActivityResult having stored a File whenever it set the flag.
                val photoBody1 = if (filledSlots[0] == 1) RequestBody.create(
                    MediaType.parse("image/jpeg")!!,
                    imagesFile[0]!!
                ) else null
                val photoBody2 = if (filledSlots[1] == 1) RequestBody.create(
                    MediaType.parse("image/jpeg")!!,
                    imagesFile[1]!!
                ) else null
                val photoBody3 = if (filledSlots[2] == 1) RequestBody.create(
                    MediaType.parse("image/jpeg")!!,
                    imagesFile[2]!!
                ) else null

                // The four checks below cover only packed patterns (none, first, first two, all
                // three), matching the layout that delPhoto and onActivityResult keep. The
                // argument order is lastName text, firstName text, then a part/body pair for each
                // photo.
                if (photoBody1 == null && photoBody2 == null && photoBody3 == null) presenter.reportAnError(
                    findViewById<EditText>(R.id.lastName).text.toString(),
                    findViewById<EditText>(R.id.firstName).text.toString(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )

                if (photoBody1 != null && photoBody2 == null && photoBody3 == null) {
                    // Form field names photo1 to photo3 follow slot order, and each part's file
                    // name is taken from the stored File.
                    val photoPart1 =
                        MultipartBody.Part.createFormData("photo1", imagesFile[0]!!.name, photoBody1)
                    presenter.reportAnError(
                        findViewById<EditText>(R.id.lastName).text.toString(),
                        findViewById<EditText>(R.id.firstName).text.toString(),
                        photoPart1,
                        photoBody1,
                        null,
                        null,
                        null,
                        null
                    )
                } else if (photoBody1 != null && photoBody2 != null && photoBody3 == null) {
                    val photoPart1 =
                        MultipartBody.Part.createFormData("photo1", imagesFile[0]!!.name, photoBody1)
                    val photoPart2 =
                        MultipartBody.Part.createFormData("photo2", imagesFile[1]!!.name, photoBody2)
                    presenter.reportAnError(
                        findViewById<EditText>(R.id.lastName).text.toString(),
                        findViewById<EditText>(R.id.firstName).text.toString(),
                        photoPart1,
                        photoBody1,
                        photoPart2,
                        photoBody2,
                        null,
                        null
                    )
                } else if (photoBody1 != null && photoBody2 != null && photoBody3 != null) {
                    val photoPart1 =
                        MultipartBody.Part.createFormData("photo1", imagesFile[0]!!.name, photoBody1)
                    val photoPart2 =
                        MultipartBody.Part.createFormData("photo2", imagesFile[1]!!.name, photoBody2)
                    val photoPart3 =
                        MultipartBody.Part.createFormData("photo3", imagesFile[2]!!.name, photoBody3)
                    presenter.reportAnError(
                        findViewById<EditText>(R.id.lastName).text.toString(),
                        findViewById<EditText>(R.id.firstName).text.toString(),
                        photoPart1,
                        photoBody1,
                        photoPart2,
                        photoBody2,
                        photoPart3,
                        photoBody3
                    )
                }
            } else showMessage("Заполните обязательные поля")


        }

    }

    /**
     * Removes the image in the tapped slot and moves later images down one slot, moving drawables
     * and Files together so previews and uploads stay aligned. Example: flags [1,1,1] and tag 1001
     * give img1 the second image, img2 the third, flags [1,1,0], and img3 the add button.
     */
    internal fun delPhoto(tag: Int) {
        when (tag) {
            IMAGE_PICK_CODE[0] -> {
                val img1 = images.first { it.tag == IMAGE_PICK_CODE[0] }
                val img2 = images.first { it.tag == IMAGE_PICK_CODE[1] }
                val img3 = images.first { it.tag == IMAGE_PICK_CODE[2] }

                // Only slot one was filled, so the screen returns to a single add button and the
                // second slot is hidden again.
                if (filledSlots[1] == 0 && filledSlots[2] == 0) {
                    filledSlots[0] = 0
                    img1.setImageResource(R.drawable.addbtn)
                    img2.visibility = View.GONE
                }
                // Two images: the second moves into slot one, and slot three, shown as the next
                // empty slot, is hidden.
                if (filledSlots[1] == 1 && filledSlots[2] == 0) {
                    filledSlots[0] = 1
                    filledSlots[1] = 0
                    img1.setImageDrawable(img2.drawable)
                    imagesFile[0] = imagesFile[1]
                    img2.setImageResource(R.drawable.addbtn)
                    img3.visibility = View.GONE
                }
                if (filledSlots[1] == 1 && filledSlots[2] == 1) {
                    filledSlots[0] = 1
                    filledSlots[1] = 1
                    filledSlots[2] = 0
                    img1.setImageDrawable(img2.drawable)
                    img2.setImageDrawable(img3.drawable)
                    imagesFile[0] = imagesFile[1]
                    imagesFile[1] = imagesFile[2]
                    img3.setImageResource(R.drawable.addbtn)
                }

            }
            // Deleting the middle slot either pulls the third image down or, when slot three is
            // empty, clears slot two and hides slot three.
            IMAGE_PICK_CODE[1] -> {
                val img2 = images.first { it.tag == IMAGE_PICK_CODE[1] }
                val img3 = images.first { it.tag == IMAGE_PICK_CODE[2] }

                if (filledSlots[2] != 0) {
                    filledSlots[1] = 1
                    filledSlots[2] = 0
                    img2.setImageDrawable(img3.drawable)
                    imagesFile[1] = imagesFile[2]
                    img3.setImageResource(R.drawable.addbtn)
                } else {
                    filledSlots[1] = 0
                    img2.setImageResource(R.drawable.addbtn)
                    img3.visibility = View.GONE
                }
            }

            // The last slot has nothing after it, so clearing its flag and showing the add button
            // is enough; the stale File is ignored because the flag is 0.
            IMAGE_PICK_CODE[2] -> {
                filledSlots[2] = 0
                val img3 = images.first { it.tag == IMAGE_PICK_CODE[2] }
                img3.setImageResource(R.drawable.addbtn)
            }
        }
    }

    internal fun checkPerm(tag: Int) {
        // requestEachCombined emits a single combined result. Granted opens the gallery, a plain
        // denial shows a short message, and a denial without rationale (such as "don't ask again")
        // falls to the toast.
        RxPermissions(this).requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { permission ->
            when {
                permission.granted -> {
                    pickImageFromGallery(tag)
                }
                permission.shouldShowRequestPermissionRationale -> showMessage("Недостаточно прав")
                else -> {
                    showNoStoragePermissionSnackbar()
                }
            }
        }
    }

    private fun pickImageFromGallery(tag: Int) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/jpeg"
        // The slot's tag becomes the request code, which is how onActivityResult learns the target
        // slot.
        startActivityForResult(intent, tag)
    }

    private fun showNoStoragePermissionSnackbar() {
        Toast.makeText(
            this,
            "Вы запретили приложению автоматически загружать электронные билеты",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onSuccessSendReport() {
        showMessage("Ваше обращение отправлено")
        // Closes the screen once the presenter reports success, after showing the confirmation
        // message.
        finish()
    }

    override fun showProgress() {
        // loadLay is the overlay the presenter toggles around the send request.
        findViewById<View>(R.id.loadLay).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.loadLay).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing Intent leaves every slot unchanged.
        if (data != null && resultCode == RESULT_OK) {
            val contentUri = data.data
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            // The cursor is opened for the DATA column of the returned Uri and moved to its first
            // row before the column is read.
            val cursor = contentResolver.query(contentUri!!, proj, null, null, null)
            cursor!!.moveToFirst()
            // The file path is read from the MediaStore DATA column because the upload is built
            // from a File, not from the content Uri. A provider without a readable path has the
            // picked image copied into the cache folder instead.
            val imagePath = readableImagePath(contentUri, cursor.getString(cursor.getColumnIndex(proj[0])))

            if (resultCode == Activity.RESULT_OK) if (requestCode == IMAGE_PICK_CODE[0]) {
                // Filling slot one also makes slot two visible as the next add button. The preview
                // is loaded from the Uri, while the File built from the resolved path is what gets
                // uploaded.
                filledSlots[0] = 1
                findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img1).setImageURI(data.data)
                imagesFile[0] = File(imagePath)
                cursor.close()
            }
            // Slot two reveals slot three as the next place to add an image.
            if (requestCode == IMAGE_PICK_CODE[1]) {
                filledSlots[1] = 1
                findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img2).setImageURI(data.data)
                imagesFile[1] = File(imagePath)
                cursor.close()
            }
            // Slot three is the last one, so nothing further is revealed.
            if (requestCode == IMAGE_PICK_CODE[2]) {
                filledSlots[2] = 1
                findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img3).setImageURI(data.data)
                imagesFile[2] = File(imagePath)
                cursor.close()
            }

        }
    }

}
