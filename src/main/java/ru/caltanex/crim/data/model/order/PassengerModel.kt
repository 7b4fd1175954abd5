/*
 * PassengerModel holds one passenger's name, document, benefit (lgota), seats and paid extras, and
 * it can be passed between Android components as a Parcelable. getTicketPrice looks up the fares
 * for one leg in a list of PriceModel entries and stores them in the price fields. It then returns
 * that leg's total, which is the ticket plus each extra's price times its flag. getTotalCostForXML
 * returns the same total from the stored prices without any lookup, so it needs getTicketPrice to
 * have run first, or the unset -1.0 prices count as 0.
 */
package ru.caltanex.crim.data.model.order

import android.os.Parcel
import android.os.Parcelable
import ru.caltanex.crim.DOPS
import ru.caltanex.crim.data.model.route.PriceModel

// Prices use -1.0 to mark a value that has not been set
class PassengerModel(
        var lastName: String = "",
        var firstName: String = "",
        var patronymic: String = "",
        var ticketType: Int = 0,
        var lgota: LgotaModel? = null,
        var docType: Int = 0,
        var docSerial: String = "",
        var docNumber: String = "",
        var ticketPrice: Double = -1.0,
        var luggagePrice: Double = -1.0,
        var petPrice: Double = -1.0,
        var bikePrice: Double = -1.0,
        var hasLuggage: Int = 0,
        var hasPet: Int = 0,
        var hasBike: Int = 0,
        var backTicketPrice: Double? = null,
        var hasLuggageReturn: Int = 0,
        var hasPetReturn: Int = 0,
        var hasBikeReturn: Int = 0,
        var returnTicket: Int = 0,
        var placeModel: PlaceModel? = null,
        var placeReturnModel: PlaceModel? = null,
        var childs: ArrayList<ChildModel>? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field must be done in both places. backTicketPrice comes back through
     * readValue, so a null survives the round trip instead of turning into 0.0.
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
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readParcelable(PlaceModel::class.java.classLoader),
            parcel.readParcelable(PlaceModel::class.java.classLoader),
            parcel.createTypedArrayList(ChildModel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lastName)
        parcel.writeString(firstName)
        parcel.writeString(patronymic)
        parcel.writeInt(ticketType)
        parcel.writeParcelable(lgota, flags)
        parcel.writeInt(docType)
        parcel.writeString(docSerial)
        parcel.writeString(docNumber)
        parcel.writeDouble(ticketPrice)
        parcel.writeDouble(luggagePrice)
        parcel.writeDouble(petPrice)
        parcel.writeDouble(bikePrice)
        parcel.writeInt(hasLuggage)
        parcel.writeInt(hasPet)
        parcel.writeInt(hasBike)
        // writeValue is used because backTicketPrice is nullable, and writeDouble could not carry
        // a null.
        parcel.writeValue(backTicketPrice)
        parcel.writeInt(hasLuggageReturn)
        parcel.writeInt(hasPetReturn)
        parcel.writeInt(hasBikeReturn)
        parcel.writeInt(returnTicket)
        parcel.writeParcelable(placeModel, flags)
        parcel.writeParcelable(placeReturnModel, flags)
        // A null childs list is written as a -1 length, and createTypedArrayList turns that back
        // into null rather than an empty list.
        parcel.writeTypedList(childs)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR because the Android framework looks up a static CREATOR
     * field when it recreates a PassengerModel from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PassengerModel> {
        override fun createFromParcel(parcel: Parcel): PassengerModel {
            return PassengerModel(parcel)
        }

        override fun newArray(size: Int): Array<PassengerModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Sums the outbound leg when back is false and the return leg when it is true. The extras'
     * prices are shared by both legs, and only the flags differ. For example, ticketPrice 1000,
     * luggagePrice 200 with hasLuggage 1, petPrice -1.0, and bikePrice 150 with hasBike 0 give
     * 1000 + 200 + 0 + 0 = 1200.
     */
    fun getTotalCostForXML(back: Boolean = false): Double {
        var totalTicket = 0.0
        totalTicket += if (!back) {
            if (this.ticketPrice != -1.0) {
                this.ticketPrice
            } else {
                0.0
            }
        } else {
            // A return price that was never set (null) counts as 0, like -1.0.
            if (this.backTicketPrice != null && this.backTicketPrice != -1.0) {
                this.backTicketPrice!!
            } else {
                0.0
            }
        }
        totalTicket += if (this.luggagePrice != -1.0) {
            // The Int flag works as a multiplier. A value of 0 drops the extra, 1 adds its price
            // once, and a larger value adds it that many times.
            this.luggagePrice * (if (!back) {
                this.hasLuggage
            } else {
                this.hasLuggageReturn
            })
        } else {
            0.0
        }
        totalTicket += if (this.petPrice != -1.0) {
            this.petPrice * (if (!back) {
                this.hasPet
            } else {
                this.hasPetReturn
            })
        } else {
            0.0
        }
        totalTicket += if (this.bikePrice != -1.0) {
            this.bikePrice * (if (!back) {
                this.hasBike
            } else {
                this.hasBikeReturn
            })
        } else {
            0.0
        }

        return totalTicket
    }

    /**
     * Requires lgota to be set whenever prices is non-empty, because every examined cost
     * dereferences it with !!. An empty list changes nothing and just returns the total of the
     * prices already stored.
     */
    fun getTicketPrice(prices: ArrayList<PriceModel>, back: Boolean = false): Double {
        var luggage = -1.0
        var pet = -1.0
        var bike = -1.0
        var ticket = -1.0
        for (price in prices) {
            // When the leg has a seat, only entries whose clas and placeType match that seat are
            // used. If back is true, placeReturnModel is null and placeModel is set, nothing
            // matches and the stored prices stay as they are.
            if ((!back && placeModel != null &&
                            price.clas == placeModel?.classType &&
                            price.placeType == placeModel?.placeType) ||
                    (back && placeReturnModel != null &&
                            price.clas == placeReturnModel?.classType &&
                            price.placeType == placeReturnModel?.placeType)) {
                for (cost in price.cost) {
                    // Without a benefit (lgotaCode 0), the ticket fare is the cost whose category
                    // equals orderType and whose lgotCode is "0". With a benefit, any cost whose
                    // lgotCode equals the code matches, whatever its category. For example,
                    // lgotaCode 5 matches lgotCode "5". Later matches overwrite earlier ones, so
                    // the last matching cost wins.
                    if ((this.lgota!!.lgotaCode == 0 &&
                                    cost.category == this.lgota!!.orderType.toString() &&
                                    cost.lgotCode == "0") ||
                            this.lgota!!.lgotaCode != 0 &&
                            cost.lgotCode == this.lgota!!.lgotaCode.toString()) {
                        ticket = cost.cost.toDouble()
                    }
                    // Extras are recognised by name against DOPS entries 0, 1 and 2, which fill
                    // luggage, pet and bike respectively.
                    if (cost.name == DOPS[0]) luggage = cost.cost.toDouble()
                    if (cost.name == DOPS[1]) pet = cost.cost.toDouble()
                    if (cost.name == DOPS[2]) bike = cost.cost.toDouble()
                }
            } else if (placeModel == null) {
                for (cost in price.cost) {
                    if ((this.lgota!!.lgotaCode == 0 &&
                                    cost.category == this.lgota!!.orderType.toString() &&
                                    cost.lgotCode == "0") ||
                            this.lgota!!.lgotaCode != 0 &&
                            cost.lgotCode == this.lgota!!.lgotaCode.toString()) {
                        // A non-zero returnTicket selects cost2Way instead of cost, for the ticket
                        // and for each extra alike.
                        ticket = (if (returnTicket == 0) {
                            cost.cost
                        } else {
                            cost.cost2Way
                        }).toDouble()
                    }
                    if (cost.name == DOPS[0]) luggage = (if (returnTicket == 0) {
                        cost.cost
                    } else {
                        cost.cost2Way
                    }).toDouble()
                    if (cost.name == DOPS[1]) pet = (if (returnTicket == 0) {
                        cost.cost
                    } else {
                        cost.cost2Way
                    }).toDouble()
                    if (cost.name == DOPS[2]) bike = (if (returnTicket == 0) {
                        cost.cost
                    } else {
                        cost.cost2Way
                    }).toDouble()
                }
            }
        }
        // -1.0 means nothing matched, so an extra or ticket that was not found keeps its
        // previously stored price rather than being reset. The ticket fare goes to ticketPrice or
        // backTicketPrice depending on the leg.
        if (luggage != -1.0) luggagePrice = luggage
        if (pet != -1.0) petPrice = pet
        if (bike != -1.0) bikePrice = bike
        if (ticket != -1.0) {
            if (!back) ticketPrice = ticket else backTicketPrice = ticket
        }

        // The total below repeats getTotalCostForXML's calculation, so the two must be changed
        // together to keep returning the same figure.
        var totalTicket = 0.0
        totalTicket += if (!back) {
            if (this.ticketPrice != -1.0) {
                this.ticketPrice
            } else {
                0.0
            }
        } else {
            if (this.backTicketPrice != null && this.backTicketPrice != -1.0) {
                this.backTicketPrice!!
            } else {
                0.0
            }
        }
        totalTicket += if (this.luggagePrice != -1.0) {
            this.luggagePrice * (if (!back) {
                this.hasLuggage
            } else {
                this.hasLuggageReturn
            })
        } else {
            0.0
        }
        totalTicket += if (this.petPrice != -1.0) {
            this.petPrice * (if (!back) {
                this.hasPet
            } else {
                this.hasPetReturn
            })
        } else {
            0.0
        }
        totalTicket += if (this.bikePrice != -1.0) {
            this.bikePrice * (if (!back) {
                this.hasBike
            } else {
                this.hasBikeReturn
            })
        } else {
            0.0
        }

        return totalTicket
    }
}
