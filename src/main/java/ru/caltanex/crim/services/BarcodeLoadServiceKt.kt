/*
 * Action string that BarcodeLoadService matches to load an order's barcodes.
 */
@file:JvmName("BarcodeLoadServiceKt")

package ru.caltanex.crim.services

const val ACTION_LOAD_CODE = "ru.caltanex.crim.services.action.load_code"
