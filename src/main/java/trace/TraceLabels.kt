/*
 * Shortens labels for tracing: shorter labels come back whole, and a 200-character label comes
 * back as its first 127 characters.
 */
package trace

object TraceLabels {
    /** The label cut to the 127 characters a section name may have. */
    @JvmStatic
    fun sectionName(label: String) = label.take(127)
}
