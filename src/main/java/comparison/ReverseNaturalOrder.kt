/*
 * Swaps the arguments to b.compareTo(a), and reversing gives NaturalOrder again.
 */
package comparison

internal object ReverseNaturalOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
