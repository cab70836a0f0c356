// Stands in for the voice engine (a device): reports the speaking levels that a run pushes into it.
package stubs.voice

object VoiceEngine {
    var listener: ((Map<Long, Float>) -> Unit)? = null

    fun pushLevels(levels: Map<Long, Float>) {
        listener?.invoke(levels)
    }
}
