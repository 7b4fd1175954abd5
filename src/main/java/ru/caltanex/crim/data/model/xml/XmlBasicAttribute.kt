package ru.caltanex.crim.data.model.xml

/**
 * Represents XML tag attribute
 */
class XmlBasicAttribute(var key: String, var value: String) {

    /**
     * Generates attribute string with its leading space, e.g. ` TripDate="01.02.2024"`
     */
    override fun toString(): String {
        // The leading space lets attributes be appended straight after the tag name.
        return " $key=\"$value\""
    }
}
