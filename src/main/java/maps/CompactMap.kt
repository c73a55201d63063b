/*
 * A HashMap that is created with a given initial capacity.
 */
package maps

class CompactMap<K, V>(capacity: Int) : HashMap<K, V>(capacity)
