/*
 * Throttles clicks: with lastTime 5000, a click at 5800 is refused without resetting it, and one
 * at 6001 passes.
 */
package com.fenrorex.module.ai_recognition

object EventClickUtils {

    private val interval = 1000
    private var lastTime: Long? = 0

    fun click(): Boolean {
        val time = System.currentTimeMillis()
        val allowed = time - (lastTime ?: 0) > interval
        if (allowed) {
            lastTime = time
        }
        return allowed
    }
}
