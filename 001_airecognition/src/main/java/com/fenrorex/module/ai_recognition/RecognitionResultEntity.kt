/*
 * Holds one recognition result's text and percentage; the no-argument constructor sets both to
 * null, not process's default of 0.
 */
package com.fenrorex.module.ai_recognition

data class RecognitionResultEntity(
    var content: String?,
    var process: Int? = 0
) {
    constructor() : this(null, null)
}
