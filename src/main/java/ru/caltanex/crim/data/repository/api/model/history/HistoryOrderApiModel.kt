/*
 * Holds one order-history record as a plain data class that Gson fills from API JSON and writes
 * back out. Each property is tied to its JSON key by @SerializedName, so a Kotlin name can differ
 * from the key: the key "TimetoReturn" fills timetoReturn and "ppk_id" fills ppkId. @Expose only
 * matters when the Gson instance is built to exclude unexposed fields; here every property carries
 * it. Flags and codes stay as raw Int values, and times and dates stay as raw strings, with no
 * parsing or checks in this class.
 */
package ru.caltanex.crim.data.repository.api.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson builds this class without calling its constructor, because the class has no no-argument
 * constructor, so a key missing from the JSON leaves even a non-null property such as email
 * holding null. Code that reads these values cannot count on Kotlin's null checks. The return-leg
 * fields (the backTrain ones), method, canMakeReturn and tickets are the only properties declared
 * nullable. Every property is a var, so the model can be changed after parsing, and the generated
 * equals and copy compare and copy all of them, including the tickets list.
 */
data class HistoryOrderApiModel(
        @SerializedName("id")
        @Expose
        var id: String,

        @SerializedName("isCompleted")
        @Expose
        var isCompleted: Int,

        @SerializedName("createTime")
        @Expose
        var createTime: String,

        @SerializedName("order_id")
        @Expose
        var order_id: String,

        @SerializedName("method")
        @Expose
        var method: Int?,

        @SerializedName("isBack")
        @Expose
        var isBack: Int,

        @SerializedName("isAnnulled")
        @Expose
        var isAnnulled: Int,

        @SerializedName("isReturn")
        @Expose
        var isReturn: Int,

        @SerializedName("email")
        @Expose
        var email: String,

        @SerializedName("ppk_id")
        @Expose
        var ppkId: String,

        @SerializedName("canMakeReturn")
        @Expose
        var canMakeReturn: Int?,

        @SerializedName("restrictionReturn")
        @Expose
        var restrictionReturn: Int,

        @SerializedName("TimetoReturn")
        @Expose
        var timetoReturn: Int,

        @SerializedName("timeType")
        @Expose
        var timeType: Int,

        @SerializedName("timeOffset")
        @Expose
        var timeOffset: Int,

        @SerializedName("buyDate")
        @Expose
        var buyDate: String,

        @SerializedName("stationFromCode")
        @Expose
        var stationFromCode: String,

        @SerializedName("stationFromName")
        @Expose
        var stationFromName: String,

        @SerializedName("stationToCode")
        @Expose
        var stationToCode: String,

        @SerializedName("stationToName")
        @Expose
        var stationToName: String,

        @SerializedName("trainID")
        @Expose
        var trainID: String,

        @SerializedName("trainNumber")
        @Expose
        var trainNumber: String,

        @SerializedName("trainName")
        @Expose
        var trainName: String,

        @SerializedName("trainType")
        @Expose
        var trainType: Int,

        @SerializedName("trainSubType")
        @Expose
        var trainSubType: Int,

        @SerializedName("trainDep")
        @Expose
        var trainDep: String,

        @SerializedName("trainArr")
        @Expose
        var trainArr: String,

        @SerializedName("backTrainID")
        @Expose
        var backTrainID: String?,

        @SerializedName("backTrainNumber")
        @Expose
        var backTrainNumber: String?,

        @SerializedName("backTrainName")
        @Expose
        var backTrainName: String?,

        @SerializedName("backTrainType")
        @Expose
        var backTrainType: Int?,

        @SerializedName("backTrainSubType")
        @Expose
        var backTrainSubType: Int?,

        @SerializedName("backTrainDep")
        @Expose
        var backTrainDep: String?,

        @SerializedName("backTrainArr")
        @Expose
        var backTrainArr: String?,

        @SerializedName("restrictionReOrder")
        @Expose
        var restrictionReOrder: Int,

        @SerializedName("bonus_earned")
        @Expose
        var bonus_earned: Int,

        @SerializedName("created_at")
        @Expose
        var created_at: String,

        @SerializedName("updated_at")
        @Expose
        var updated_at: String,

        @SerializedName("tickets")
        @Expose
        var tickets: ArrayList<HistoryTicketApiModel>?
) {

}
