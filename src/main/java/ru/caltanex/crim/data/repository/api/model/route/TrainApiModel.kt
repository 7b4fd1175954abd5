/*
 * Describes one train as Gson reads it from JSON, with nested lists that reuse StationApiModel for
 * stops and CarriageApiModel for carriages. Every scalar, the "IsTimeDef" flag included, is kept
 * as a string, and none is converted here.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Seven properties have non-null types, but Gson fills fields reflectively, so a missing key can
 * still leave them null. The stations and carriages lists are nullable and are left null, not
 * empty, when their keys are absent.
 */
data class TrainApiModel constructor(
    @field:Expose @SerializedName("O") val o: String?,
    @field:Expose @SerializedName("Id") val id: String,
    @field:Expose @SerializedName("Num") val num: String,
    @field:Expose @SerializedName("Name") val name: String,
    @field:Expose @SerializedName("Type") val type: String,
    @field:Expose @SerializedName("SubType") val subType: String,
    @field:Expose @SerializedName("Dep") val dep: String?,
    @field:Expose @SerializedName("Arr") val arr: String?,
    @field:Expose @SerializedName("IsTimeDef") val isTimeDef: String?,
    @field:Expose @SerializedName("Sc") val sc: String,
    @field:Expose @SerializedName("Ex") val ex: String,
    @field:Expose @SerializedName("StationFrom") val stationFrom: String?,
    @field:Expose @SerializedName("StationTo") val stationTo: String?,
    @field:Expose @SerializedName("SystemTime") val systemTime: String?,
    @field:Expose @SerializedName("ErrorMessage") val errorMessage: String?,
    @field:Expose @SerializedName("Station") val stations: ArrayList<StationApiModel>?,
    @field:Expose @SerializedName("Carriage") val carriages: ArrayList<CarriageApiModel>?
) : ApiServiceProvider.AttributedModel()
