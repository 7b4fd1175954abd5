/*
 * Wraps the "list" array of saved routes so Gson reads it into FavRouteApiModel entries.
 */
package ru.caltanex.crim.data.repository.api.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListFavRouteApiModel(
    @SerializedName("list")
    @Expose
    val list: ArrayList<FavRouteApiModel>
)
