/*
 * Names a SimpleArrayMap whose keys and values are nullable values of any type.
 */
package collection

typealias SimpleMap = androidx.collection.SimpleArrayMap<Any?, Any?>
