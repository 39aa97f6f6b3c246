/*
 * A switch, settable at run time, for adding cards through the feature's flow; isEnabled reads it.
 */
package config

object FeatureFlags {
    /** On: checkout adds cards through the feature's flow (AddCardFeatureAction). */
    var addCardFeature = false

    fun isEnabled() = addCardFeature
}
