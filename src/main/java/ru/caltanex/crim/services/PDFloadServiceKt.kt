/*
 * Intent action and extra key shared by both loader services.
 */
@file:JvmName("PDFloadServiceKt")

package ru.caltanex.crim.services

const val ACTION_LOAD_PDF = "ru.caltanex.crim.services.action.load_pdf"
const val EXTRA_ORDER = "ru.caltanex.crim.services.extra.order"
