/*
 * Binds each RecognitionResultEntity to the single item layout, showing its content as a name and
 * its process value both as a percentage label and as progress on a bar out of 100.
 */
package com.fenrorex.module.ai_recognition

import android.content.Context
import android.widget.ProgressBar

class RecognitionResultAdapter(context: Context) :
    CommonDataAdapter<RecognitionResultEntity>(context, null, intArrayOf(R.layout.ai_recognition_module_adapter_result_item)) {

    override fun convert(type: Int, holder: CommonViewHolder, data: RecognitionResultEntity, position: Int) {

        holder.setText(R.id.tv_name, data.content ?: "")
        // A null process shows as 0%, while 75 shows as 75%.
        holder.setText(R.id.tv_progress, "${data.process ?: 0}%")
        holder.getViewByResourceId<ProgressBar>(R.id.view_progress)?.max = 100
        holder.getViewByResourceId<ProgressBar>(R.id.view_progress)?.progress = data.process
                ?: 0

    }

}
