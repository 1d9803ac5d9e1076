/*
 * Declares the callbacks for scroll progress and for reaching a scroll limit.
 */
package scroll

interface ScrollFeedbackListener {
    fun onScrollLimit(p0: Int, p1: Int, p2: Int, p3: Boolean)

    fun onScrollProgress(p0: Int, p1: Int, p2: Int, p3: Int)
}
