package com.fenrorex.module.ai_recognition

import com.fenrorex.model.ai.translate.ICallback
import com.fenrorex.model.ai.translate.TranslateReply

/**
 * The translation's outcome for AIRecognitionActivity: the reply, split on ",", replaces the
 * entries of data by index; the entries that got no piece are dropped, and pieces past the last
 * entry are left out.
 */
class TranslateCallback(private val activity: AIRecognitionActivity) : ICallback {

    override fun onError(state: Int, session: Int) {
        activity.isFinish = true
    }

    override fun onResult(result: TranslateReply?) {
        if (result?.resultText.isNullOrEmpty()) {
            activity.isFinish = true
            return
        }
        val strings = result!!.resultText.split(",")
        val data = activity.data
        strings.take(data.size).forEachIndexed { index, s -> data[index].content = s }
        // drop the entries that got no translation
        while (data.size > strings.size) {
            data.removeAt(strings.size)
        }
        activity.runOnUiThread { activity.adapter.refresh(data) }
        activity.isFinish = true
    }
}
