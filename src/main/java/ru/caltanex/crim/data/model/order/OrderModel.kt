/*
 * Holds the order being filled in: contacts, departure and arrival stations, outbound and return
 * trains, passenger counts and list, dates and two flags. It can be passed between Android
 * components as a Parcelable. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them. CREATOR rebuilds instances through that constructor.
 */
package ru.caltanex.crim.data.model.order

import android.os.Parcel
import android.os.Parcelable
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TrainModel
import java.util.Date

/** Данные об оформляемом заказе */
class OrderModel() : Parcelable  {

    var orderId: String = ""

    var email : String = ""

    var phone : String = ""

    var stationFrom : StationModel? = null

    var stationTo: StationModel? = null

    /** Выбранный рейс туда и рейс обратно */
    var train : TrainModel? = null
    var backTrain : TrainModel? = null

    /**
     * These counts are stored apart from passengers, and nothing in this class keeps them equal to
     * passengers.size.
     */
    var passengersCount : Int = 0
    var childCount : Int = 0

    var passengers : ArrayList<PassengerModel> = ArrayList<PassengerModel>()

    //выбранная дата и обратная дата
    var date: Date? = null
    var dateReturn: Date? = null
    var withBack: Int = 0

    var needSecondStation: Boolean = false

    /**
     * The !! on the strings cannot fail for parcels written by this class, because those fields
     * are non-null and always written as values.
     */
    constructor(parcel: Parcel) : this() {
        orderId = parcel.readString()!!
        email = parcel.readString()!!
        phone = parcel.readString()!!

        stationFrom = parcel.readParcelable(StationModel::class.java.classLoader)
        stationTo = parcel.readParcelable(StationModel::class.java.classLoader)
        train = parcel.readParcelable(TrainModel::class.java.classLoader)
        backTrain = parcel.readParcelable(TrainModel::class.java.classLoader)
        passengersCount = parcel.readInt()
        childCount = parcel.readInt()
        // createTypedArrayList returns null only for a list written as null, which writeToParcel
        // never does, since passengers is non-null.
        passengers = parcel.createTypedArrayList(PassengerModel.CREATOR)!!

        // отсутствующая дата записывается как 0
        date = parcel.readLong().let { if (it == 0L) null else Date(it) }
        dateReturn = parcel.readLong().let { if (it == 0L) null else Date(it) }

        withBack = parcel.readInt()
        // Any stored value other than 1 reads back as false.
        needSecondStation = parcel.readInt() == 1
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(email)
        parcel.writeString(phone)

        parcel.writeParcelable(stationFrom, flags)
        parcel.writeParcelable(stationTo, flags)
        parcel.writeParcelable(train, flags)
        parcel.writeParcelable(backTrain, flags)
        parcel.writeInt(passengersCount)
        parcel.writeInt(childCount)
        // Inserting or moving a write here needs the same change in the constructor, or every
        // later field reads shifted data.
        parcel.writeTypedList(passengers)

        // Null is stored as 0L, the same value as the epoch instant; the reader turns 0L back
        // into null.
        parcel.writeLong(date?.time ?: 0L)
        parcel.writeLong(dateReturn?.time ?: 0L)

        parcel.writeInt(withBack)
        parcel.writeInt(if (needSecondStation) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderModel> {
        override fun createFromParcel(parcel: Parcel): OrderModel {
            return OrderModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderModel?> {
            return arrayOfNulls(size)
        }
    }

}
