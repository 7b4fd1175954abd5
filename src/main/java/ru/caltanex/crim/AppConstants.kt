/*
 * Holds app-wide endpoint paths, a purchase flag, two mutable string lists and fixed document and
 * transport labels.
 */
package ru.caltanex.crim

import java.util.ArrayList

const val API_URL =  "https://api.example/"
const val API_USERS =  "mobile_users/api.php"
const val API_V3 = "v3.1/api.php"

var canBuy = true

var LGOTS = ArrayList<String>()

var DOPS = ArrayList<String>()

val DOCS = arrayOf("Паспорт","Св-во о рождении","Военный билет")

val PRIGS = arrayOf("Пригородный", "Городской", "Комфортный", "Автобус")
