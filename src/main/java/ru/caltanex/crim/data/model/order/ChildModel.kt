/*
 * Holds one child passenger's name, ticket type, optional benefit, identity document and optional
 * seat, and passes them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the nine values in the same order. CREATOR is what Android calls to
 * rebuild instances.
 */
package ru.caltanex.crim.data.model.order

import android.os.Parcel
import android.os.Parcelable

class ChildModel(
    var lastName: String = "",
    var firstName: String = "",
    var patronymic: String = "",
    var ticketType: Int = 0,
    var lgota: LgotaModel? = null,
    var docType: Int = 1,
    var docSerial: String = "",
    var docNumber: String = "",
    var placeModel: PlaceModel? = null,
) : Parcelable {

    /**
     * Reads values in exactly the order writeToParcel writes them. The string reads assert
     * non-null, which holds because every string field is declared non-nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readParcelable(LgotaModel::class.java.classLoader),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(PlaceModel::class.java.classLoader),
    )


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lastName)
        parcel.writeString(firstName)
        parcel.writeString(patronymic)
        parcel.writeInt(ticketType)
        // A null lgota or placeModel is written as a null marker, and readParcelable then returns
        // null on restore.
        parcel.writeParcelable(lgota, flags)
        parcel.writeInt(docType)
        parcel.writeString(docSerial)
        parcel.writeString(docNumber)
        parcel.writeParcelable(placeModel, flags)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChildModel> {
        override fun createFromParcel(parcel: Parcel): ChildModel {
            return ChildModel(parcel)
        }

        override fun newArray(size: Int): Array<ChildModel?> {
            return arrayOfNulls(size)
        }
    }


}
