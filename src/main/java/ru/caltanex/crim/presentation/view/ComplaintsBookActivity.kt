/*
 * Runs a complaint screen where the user writes a required text and attaches up to three gallery
 * images, then hands them to ComplaintsBookPresenter to send. Each image view's tag is a request
 * code. Clicking an empty slot checks storage permission and opens the picker with that code, and
 * onActivityResult uses the code to fill the matching slot, preview and File. Clicking a filled
 * slot calls delPhoto, which moves later photos down one slot. filledSlots and imagesFile must
 * change together, because the send button turns a File into a multipart part only where the
 * slot's flag is 1.
 */
package ru.caltanex.crim.presentation.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.ComplaintsBookPresenter
import ru.caltanex.crim.presentation.base.BaseActivity

class ComplaintsBookActivity : BaseActivity(), ComplaintsBookPresenter.ComplaintsBookPresenterView  {

    /**
     * Assigned in onCreate before setupView runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: ComplaintsBookPresenter
    /**
     * Filled in setupView in the order img1, img2, img3, so index i here matches
     * IMAGE_PICK_CODE[i] and the slot index used by filledSlots and imagesFile.
     */
    var images = ArrayList<ImageView>()
    /**
     * Holds one File per slot, null until a pick. A slot emptied by delPhoto keeps its old File
     * here, but the send code ignores it because it reads only entries whose flag is 1.
     */
    var imagesFile = arrayListOf<File?>(null, null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaints_book)
        presenter = ComplaintsBookPresenter(this)
        // A new screen starts with empty slots, as imagesFile does.
        filledSlots = arrayListOf(0, 0, 0)
        setBackButton()
        setupView()
    }

    /**
     * Called through the presenter's view interface after a complaint is added; it shows a message
     * and closes the screen.
     */
    override fun onSuccessAddComplaint() {
        showMessage("\u0421\u043f\u0430\u0441\u0438\u0431\u043e \u0437\u0430 \u0432\u0430\u0448\u0435 \u043e\u0431\u0440\u0430\u0449\u0435\u043d\u0438\u0435")
        finish()
    }

    /**
     * Members here belong to the class rather than to one screen, so filledSlots outlives a
     * finished activity and is shared by any open instances; this is why onCreate resets it.
     */
    companion object {
        /**
         * Request codes for the three pickers. They also serve as view tags, so one number names a
         * slot in both delPhoto and onActivityResult.
         */
        private val IMAGE_PICK_CODE = arrayListOf(2001, 2002, 2003)
        // Slot state per image view: 1 when a photo is attached, 0 otherwise
        private var filledSlots = arrayListOf(0,0,0)
    }

    private fun setupView() {
        val labelPpk = findViewById<TextView>(R.id.labelPpk)
        // AppPreferences.ppk must already be set; the !! throws a NullPointerException otherwise.
        labelPpk.text = " * \u0412\u0430\u0448\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0431\u0443\u0434\u0435\u0442 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0432 \"${AppPreferences.ppk!!.title}\"\n" +
                "\u0422\u0435\u043b\u0435\u0444\u043e\u043d \u0442\u0435\u0445\u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0438: ${AppPreferences.ppk!!.tehHelpTel}"
        val firstName = findViewById<EditText>(R.id.firstName)
        // The e-mail stored in AppPreferences is prefilled into this field.
        firstName.setText(AppPreferences.email)
        val btnFAQ = findViewById<Button>(R.id.btnFAQ)
        btnFAQ.clickWithDebounce {
            val intent = Intent(this, FaqListActivity::class.java)
            startActivity(intent)
            // finish() removes this screen, so the FAQ list takes its place in the back stack.
            finish()
        }
        val img1 = findViewById<ImageView>(R.id.img1)
        val img2 = findViewById<ImageView>(R.id.img2)
        val img3 = findViewById<ImageView>(R.id.img3)
        images.addAll(listOf(img1, img2, img3))

        // Each click reads the slot's flag. A filled slot is deleted, and an empty one starts the
        // permission check and picker; in both cases the slot's request code is passed on.
        images.forEachIndexed { i, imageView ->
            imageView.tag = IMAGE_PICK_CODE[i]
            imageView.clickWithDebounce {
                if (filledSlots[i] != 0) {
                    delPhoto(imageView.tag as Int)
                } else {
                    checkPerm(imageView.tag as Int)
                }
            }
        }

        val sendReport = findViewById<Button>(R.id.sendReport)
        sendReport.clickWithDebounce {
            // The text of the lastName field is required, and it is sent to the presenter as
            // comment. If it is blank, only a message is shown.
            if (!findViewById<EditText>(R.id.lastName).text.toString().isBlank()) {
                // A slot flagged 1 in filledSlots must have a non-null file in imagesFile at the
                // same index, or the !! here throws.
                var photoFile1: RequestBody? = when {
                    // Each body streams the slot's File as image/jpeg. For example, with flags
                    // [1,1,0], photoFile1 and photoFile2 are built and photoFile3 stays null.
                    filledSlots[0] == 1 -> RequestBody.create(MediaType.parse("image/jpeg")!!, imagesFile[0]!!)
                    else -> null
                }

                var photoFile2: RequestBody? = when {
                    filledSlots[1] == 1 -> RequestBody.create(MediaType.parse("image/jpeg")!!, imagesFile[1]!!)
                    else -> null
                }

                var photoFile3: RequestBody? = when {
                    filledSlots[2] == 1 -> RequestBody.create(MediaType.parse("image/jpeg")!!, imagesFile[2]!!)
                    else -> null
                }

                // With no photo attached, only the comment is sent and every part and body
                // argument is null.
                if (photoFile1 == null && photoFile2 == null && photoFile3 == null) {
                    presenter.addComplaint(comment = findViewById<EditText>(R.id.lastName).text.toString(),
                        photo1 = null,
                        request1 = null,
                        photo2 = null,
                        request2 = null,
                        photo3 = null,
                        request3 = null)
                }

                // The chain below matches filled slots that form a leading run: slot 1 alone,
                // slots 1 and 2, or all three. Each part gets the form field name photo1 to photo3
                // and the file's own name, and the presenter receives both the part and its body.
                if (photoFile1 != null && photoFile2 == null && photoFile3 == null) {
                    val fileToUpload = MultipartBody.Part.createFormData("photo1", imagesFile[0]!!.name, photoFile1!!)

                    presenter.addComplaint(comment = findViewById<EditText>(R.id.lastName).text.toString(),
                        photo1 = fileToUpload,
                        request1 = photoFile1,
                        photo2 = null,
                        request2 = null,
                        photo3 = null,
                        request3 = null)
                } else if (photoFile1 != null && photoFile2 != null && photoFile3 == null) {
                    val fileToUpload = MultipartBody.Part.createFormData("photo1", imagesFile[0]!!.name, photoFile1!!)
                    val fileToUpload2 = MultipartBody.Part.createFormData("photo2", imagesFile[1]!!.name, photoFile2!!)

                    presenter.addComplaint(comment = findViewById<EditText>(R.id.lastName).text.toString(),
                        photo1 = fileToUpload,
                        request1 = photoFile1,
                        photo2 = fileToUpload2,
                        request2 = photoFile2,
                        photo3 = null,
                        request3 = null)
                } else if (photoFile1 != null && photoFile2 != null && photoFile3 != null) {
                    val fileToUpload = MultipartBody.Part.createFormData("photo1", imagesFile[0]!!.name, photoFile1!!)
                    val fileToUpload2 = MultipartBody.Part.createFormData("photo2", imagesFile[1]!!.name, photoFile2!!)
                    val fileToUpload3 = MultipartBody.Part.createFormData("photo3", imagesFile[2]!!.name, photoFile3!!)

                    presenter.addComplaint(comment = findViewById<EditText>(R.id.lastName).text.toString(),
                        photo1 = fileToUpload,
                        request1 =  photoFile1,
                        photo2 = fileToUpload2,
                        request2 = photoFile2,
                        photo3 = fileToUpload3,
                        request3 = photoFile3)
                }
            } else {
                showMessage("\u0417\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u043e\u0431\u044f\u0437\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u0435 \u043f\u043e\u043b\u044f")
            }
        }
    }

    /**
     * Removes the photo in the slot named by tag by moving the photos after it down one slot,
     * copying the flag, File and drawable. The freed last slot then shows the add button.
     */
    private fun delPhoto(tag: Int) {
        when (tag) {
            IMAGE_PICK_CODE[0] -> {
                val img1 = images.first{it.tag == IMAGE_PICK_CODE[0]}
                val img2 = images.first{it.tag == IMAGE_PICK_CODE[1]}
                val img3 = images.first{it.tag == IMAGE_PICK_CODE[2]}
                // Only slot 0 is filled, so it is cleared and img2, the next empty picker, is
                // hidden.
                if (filledSlots[1] == 0) {
                    if (filledSlots[2] == 0) {
                        filledSlots[0] = 0
                        img1.setImageResource(R.drawable.addbtn)
                        img2.visibility = View.GONE
                    }
                }

                // Slots 0 and 1 are filled, so slot 1 moves into slot 0, img2 shows the add button
                // and img3 is hidden. Setting filledSlots[1] to 0 also stops the next check from
                // matching.
                if (filledSlots[1] == 1) {
                    if (filledSlots[2] == 0) {
                        filledSlots[0] = 1
                        filledSlots[1] = 0
                        imagesFile[0] = imagesFile[1]
                        img1.setImageDrawable(img2.drawable)
                        img2.setImageResource(R.drawable.addbtn)
                        img3.visibility = View.GONE
                    }
                }

                // All three are filled, so [1,1,1] becomes [1,1,0] and img3 shows the add button.
                // This check has to come last: if it ran before the previous one, its result
                // [1,1,0] would match that check and shift the photos a second time.
                if (filledSlots[1] == 1) {
                    if (filledSlots[2] == 1) {
                        filledSlots[0] = 1
                        filledSlots[1] = 1
                        filledSlots[2] = 0
                        imagesFile[0] = imagesFile[1]
                        imagesFile[1] = imagesFile[2]

                        img1.setImageDrawable(img2.drawable)
                        img2.setImageDrawable(img3.drawable)
                        img3.setImageResource(R.drawable.addbtn)
                    }
                }
            }
            IMAGE_PICK_CODE[1] -> {
                val img2 = images.first{it.tag == IMAGE_PICK_CODE[1]}
                val img3 = images.first{it.tag == IMAGE_PICK_CODE[2]}
                // If slot 2 is filled, its file and image move into slot 1, leaving slot 2 empty.
                // Otherwise slot 1 is cleared and img3, the picker after it, is hidden.
                if (filledSlots[2] != 0) {
                    filledSlots[1] = 1
                    filledSlots[2] = 0
                    imagesFile[1] = imagesFile[2]

                    img2.setImageDrawable(img3.drawable)
                    img3.setImageResource(R.drawable.addbtn)
                } else {
                    filledSlots[1] = 0
                    img2.setImageResource(R.drawable.addbtn)
                    img3.visibility = View.GONE
                }
            }
            IMAGE_PICK_CODE[2] -> {
                // The last slot has nothing after it, so only its flag and image are reset.
                filledSlots[2] = 0
                val img = images.first{it.tag == IMAGE_PICK_CODE[2]}
                img.setImageResource(R.drawable.addbtn)
            }
        }
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE, and only a grant opens the picker with the slot's tag. A
     * refusal the system still lets the app explain gets a short message. A permanent refusal gets
     * the toast from showNoStoragePermissionSnackbar.
     */
    private fun checkPerm(tag: Int) {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { permission -> // will emit 1 Permission object
                if (permission.granted) {
                    // All permissions are granted !
                    pickImageFromGallery(tag)

                } else if (permission.shouldShowRequestPermissionRationale) {
                    // At least one denied permission without ask never again
                    showMessage("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u043f\u0440\u0430\u0432")
                } else {
                    // At least one denied permission with ask never again
                    showNoStoragePermissionSnackbar()
                }
            }
    }

    private fun pickImageFromGallery(tag: Int) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/jpeg"
        // The tag is used as the request code, so onActivityResult gets it back and knows which
        // slot to fill.
        startActivityForResult(intent, tag)
    }

    private fun showNoStoragePermissionSnackbar() {
        // Shows a short Toast, not a snackbar.
        Toast.makeText(this,
            "\u0412\u044b \u0437\u0430\u043f\u0440\u0435\u0442\u0438\u043b\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044e \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u0437\u0430\u0433\u0440\u0443\u0436\u0430\u0442\u044c \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u044b\u0435 \u0431\u0438\u043b\u0435\u0442\u044b",
            Toast.LENGTH_SHORT).show()
    }

    /**
     * The concrete presenter is handed out as the base presenter type that BaseActivity expects.
     */
    override fun getPresenter(): BasePresenter<BaseView> =
        presenter

    override fun showProgress() {
        // Makes the loadLay view visible; hideProgress sets it back to GONE.
        findViewById<View>(R.id.loadLay).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.loadLay).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing result Intent leaves every slot untouched.
        if (data != null && resultCode == Activity.RESULT_OK) {
            // The result must carry a Uri; the !! throws otherwise.
            val contentUri: Uri = data.data!!
            // The file path is read from the MediaStore DATA column, because the upload needs a
            // File and not a content Uri. A provider without a readable path has the picked image
            // copied into the cache folder instead.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(contentUri, proj, null, null, null)
            // A null cursor from the query throws here. moveToFirst positions the cursor on the
            // first row before the DATA column is read.
            cursor!!.moveToFirst()
            val imagePath = readableImagePath(contentUri, cursor.getString(cursor.getColumnIndex(proj[0])))

            if (resultCode == Activity.RESULT_OK) {
                // The request code selects the slot. Filling slot 0 also makes img2 visible, so
                // the next picker appears.
                if (requestCode == IMAGE_PICK_CODE[0]) {
                    filledSlots[0] = 1
                    // On a successful pick, the flag, the preview and the file for that slot are
                    // set together, which keeps filledSlots and imagesFile in step.
                    findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img1).setImageURI(data.data)
                    imagesFile[0] = File(imagePath)
                    cursor.close()
                }
            }

            // Filling slot 1 also makes img3 visible. The cursor is closed inside whichever slot
            // branch matches.
            if (requestCode == IMAGE_PICK_CODE[1]) {
                filledSlots[1] = 1
                findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img2).setImageURI(data.data)
                imagesFile[1] = File(imagePath)
                cursor.close()
            }

            // Slot 2 has no further view to reveal; its flag, preview and File are set together
            // like the others.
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
