package ru.caltanex.crim.presentation.view

import android.content.Intent

/**
 * A result MainActivity receives, kept until its next onResume.
 */
class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
