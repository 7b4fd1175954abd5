package ru.caltanex.crim.data.model.xml

/**
 * Represents XML tag
 * Basic element has name, optional list of attributes and optional list of inner tags.
 */
class XmlBasicElement(var name: String,
                      var attributes: ArrayList<XmlBasicAttribute> = ArrayList(),
                      var elements: ArrayList<XmlBasicElement> = ArrayList()) {

    /**
     * Generates tag string
     */
    override fun toString(): String {
        // Attribute and child text are appended as their toString() gives it, so no escaping is
        // done here; an attribute's toString() must carry its own leading space.
        var xmlString = ""
        xmlString += "<$name"
        for (atr: XmlBasicAttribute in attributes) {
            xmlString += atr
        }
        // A tag with no children is written self-closed, e.g. <a x="1"/>, and never as <a></a>.
        if (elements.size > 0) {
            xmlString += ">"
            for (element: XmlBasicElement in elements) {
                xmlString += element
            }
            xmlString += "</$name>"
        } else {
            xmlString += "/>"
        }
        return xmlString
    }

    /**
     * Adds attribute to tag with min effort
     */
    fun addAttribute(key: String, value: String): XmlBasicElement {
        // Returns this so attribute calls can be chained; duplicate keys are not checked and both
        // are written.
        attributes.add(XmlBasicAttribute(key, value))
        return this
    }

    /**
     * Adds attribute to tag with min effort
     */
    fun addAttribute(key: String, value: Int): XmlBasicElement {
        attributes.add(XmlBasicAttribute(key, value.toString()))
        return this
    }

    /**
     * Adds attribute to tag with min effort
     */
    fun addAttribute(key: String, value: Long): XmlBasicElement {
        attributes.add(XmlBasicAttribute(key, value.toString()))
        return this
    }

    /**
     * Adds inner tag
     */
    fun addElement(name: String): XmlBasicElement {
        // Returns the new child rather than this, so chained calls descend into it; add siblings
        // from the parent.
        elements.add(XmlBasicElement(name))
        return elements.last()
    }
}
