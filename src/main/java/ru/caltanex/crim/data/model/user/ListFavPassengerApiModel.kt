/*
 * Wraps the JSON "list" array of favourite passengers for Gson to read.
 */
package ru.caltanex.crim.data.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListFavPassengerApiModel(
    @SerializedName("list") @Expose
    var list: ArrayList<FavPassengerApiModel>
)
