// Stand-in for the document toolkit's metadata: named text values.
package org.apache.tika.metadata

class Metadata {
    private val values = LinkedHashMap<String, String?>()

    fun set(name: String, value: String?) {
        values[name] = value
    }

    fun get(name: String): String? = values[name]
}
