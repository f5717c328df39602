/*
 * Builds a dialog with a transparent window that shows an optional spinning image and optional
 * text, configured through the nested Properties builder. The setters only record values. build
 * reads them once to create the dialog, a centered vertical layout and an endlessly repeating
 * rotation animator. show displays the dialog and restarts the rotation, and dismiss hides it and
 * cancels the rotation. So setters must come before build, and build must come before show or
 * dismiss.
 */
package com.fenrorex.module.ai_recognition

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class LoadingDialog(context: Context) : Dialog(context) {


    init {
        // A transparent window background leaves only the content layout's own background visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    class Properties {

        /**
         * Used as both width and height of the content in pixels, so the default gives an 80-by-80
         * box.
         */
        private var width = 80

        /**
         * -1 means unset: build skips the matching background, image, text or colour whenever its
         * value is still -1.
         */
        private var bgResId = -1
        private var resId = -1
        private var textId = -1
        private var tvColor = -1

        private var loadingDialog: LoadingDialog? = null
        private var anim: ObjectAnimator? = null
        private var linear: LinearLayout? = null
        /**
         * One full turn, from 0 to 360 degrees, on the view's rotation property.
         */
        private var rotation = PropertyValuesHolder.ofFloat("rotation", 0.0F, 360.0F)

        fun setTextColor(color: Int): Properties {
            tvColor = color
            return this
        }

        fun setText(text: Int): Properties {
            textId = text
            return this
        }

        fun setImageId(image: Int): Properties {
            resId = image
            return this
        }

        fun setBackgroundId(bg: Int): Properties {
            bgResId = bg
            return this
        }

        fun setSize(size: Int): Properties {
            width = size
            return this
        }

        fun show() {
            // Shows the dialog only when it is not already showing; the animator is cancelled
            // first so every call restarts the spin from 0 degrees.
            if (!loadingDialog?.isShowing!!) {
                loadingDialog?.show()
            }
            if (anim?.isStarted!!) {
                anim?.cancel()
            }
            anim?.start()
        }

        fun dismiss() {
            loadingDialog?.dismiss()
            anim?.cancel()
        }

        fun build(context: Context): Properties {
            loadingDialog = LoadingDialog(context)
            loadingDialog?.setCanceledOnTouchOutside(false)
            linear = LinearLayout(context)
            linear?.gravity = Gravity.CENTER
            linear?.orientation = LinearLayout.VERTICAL
            // Each call creates a new dialog and layout, replacing references to those from any
            // earlier build.
            if (bgResId != -1) {
                linear?.setBackgroundResource(bgResId)
            }
            val image = ImageView(context)
            if (resId != -1) {
                image.setImageResource(resId)
                val param = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                linear?.addView(image, param)
            }
            if (textId != -1) {
                val text = TextView(context)
                text.gravity = Gravity.CENTER
                text.setText(textId)
                val param = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Leaves a 20 pixel gap between the image and the text below it.
                param.topMargin = 20
                linear?.addView(text, param)
                if (tvColor != -1) {
                    text.setTextColor(tvColor)
                }
            }
            val param = LinearLayout.LayoutParams(width, width)
            loadingDialog?.setContentView(linear, param)
            // The animator targets the image view created above whether or not it was added to the
            // layout.
            anim = ObjectAnimator.ofPropertyValuesHolder(image, rotation)
            anim?.repeatCount = ObjectAnimator.INFINITE
            anim?.interpolator = LinearInterpolator()
            // 1500 ms per turn with a linear interpolator gives a steady 240 degrees per second,
            // with no easing where the loop repeats.
            anim?.duration = 1500
            return this
        }
    }
}
