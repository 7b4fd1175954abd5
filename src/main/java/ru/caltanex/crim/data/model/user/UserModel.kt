package ru.caltanex.crim.data.model.user

/**
 * Mapped user profile. Every field may be null because a failed request carries only errCode and
 * status. Saved passengers are in list, benefit passengers in list_benefits.
 */
class UserModel(
    var errCode: Int?,
    var status: String?,
    var hash: String?,
    var email: String?,
    var bonusUser: BonusUserModel?,
    var surname: String?,
    var firstname: String?,
    var middlename: String?,
    var phone: String?,
    var list: ArrayList<FavPassengerModel>?,
    var list_benefits: ArrayList<BenefitPassengerModel>?
)
