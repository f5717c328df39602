/*
 * Captures a photo, lets the user crop it, reads text from the crop with OCR, translates the
 * recognized words and lists them. Control runs from a capture (the camera icon or key 287) to
 * onTakePictureResult, which shows the crop view. The translate button saves the crop and starts
 * OCR, mOcrSceneCallback collects the words into data and calls translate, and the translation
 * callback overwrites data and refreshes the list. data, isFinish, anim, cropFile and realFilePath
 * are shared by these callbacks. The OCR scenes registered in initData are unregistered on back or
 * in onDestroy.
 */
package com.fenrorex.module.ai_recognition

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import cn.com.gyq.crop.view.CropImageView
import com.bumptech.glide.Glide
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.AIModel
import com.fenrorex.model.ai.translate.ICallback
import com.fenrorex.model.ai.translate.TranslateModel
import com.fenrorex.model.ai.translate.TranslateReply
import com.fenrorex.module.ai_recognition.camera.IMyCameraViewCallback
import com.fenrorex.module.ai_recognition.camera.MyCameraView
import com.fenrorex.ocr.scene.config.LanguageState
import com.fenrorex.ocr.scene.entity.OCRAnalysisResult
import com.fenrorex.ocr.scene.entity.OCRBody
import com.fenrorex.ocr.scene.ocr.AliOCRScene
import com.fenrorex.ocr.scene.ocr.IOCRSceneCallback
import com.fenrorex.ocr.scene.ocr.MicrosoftOCRScene
import com.fenrorex.ocr.scene.ocr.OCRSceneManager
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.utils.ConfigUtils
import java.io.File

/**
 * Owns the camera, crop, loading and result views, and steps between them while one photo goes
 * from capture to translated words.
 */
class AIRecognitionActivity : AppCompatActivity() {

    private var cameraView: MyCameraView? = null
    private var llLoading: LinearLayout? = null
    private var ivCamera: ImageView? = null
    private var llResult: FrameLayout? = null
    private var ivLoading: ImageView? = null
    private var lvResult: ListView? = null

    private var btnTranslate: Button? = null

    var adapter: RecognitionResultAdapter? = null

    /**
     * Each capture is written here under a name built from the current time in milliseconds, so
     * successive captures get different files.
     */
    private val CAPTURE_PHOTO_PATH = "${Constant.ROOT_PATH}/PhotoTranslate"

    private var cropView: CropImageView? = null

    /**
     * The cropped image saved when translation starts, and the path sent to OCR.
     */
    private var cropFile: File? = null

    /**
     * Path of the last captured photo, kept so the OCR and camera error paths can delete it.
     */
    private var realFilePath: String? = null

    private var anim: ObjectAnimator? = null

    val mOCRClient: OCRSceneManager = OCRSceneManager()

    /**
     * True while idle. The hardware-key capture only starts when it is true, and sets it to false
     * until a callback ends the round.
     */
    var isFinish: Boolean = true

    private var model: TranslateModel? = null

    /**
     * Shared by the OCR result, which appends entries, and the translation callback, which
     * rewrites or drops them. It is cleared on each translate press.
     */
    var data: MutableList<RecognitionResultEntity> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before setContentView so the window is fullscreen when its content is laid out.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ai_recognition_module_activity_main)
        // initData must come before initView, since initView hands adapter, created here, to the
        // list view. Reversed, the list would get a null adapter.
        initData()
        initView()
        initEvent()
    }

    private fun initData() {
        AIModel.initModel(this)
        // Scenes are registered under ids 2 and 10, and the same ids are unregistered on back and
        // in onDestroy.
        mOCRClient.register(2, MicrosoftOCRScene(this))
        mOCRClient.register(10, AliOCRScene(this))
        mOCRClient.callback(mOcrSceneCallback)
        adapter = RecognitionResultAdapter(this)

    }

    private fun initView() {
        // Leaving cancels session 0, drops both scenes and stops the spinner, so no OCR callback
        // touches the views after finish.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            mOCRClient.cancel(0)
            mOCRClient.unregister(2)
            mOCRClient.unregister(10)
            anim?.cancel()
            anim = null
            finish()
        }
        btnTranslate = findViewById(R.id.btn_translate)
        cropView = findViewById(R.id.view_crop)
        cropView?.visibility = View.GONE
        ivCamera = findViewById(R.id.iv_camera)
        cameraView = findViewById(R.id.view_camera)
        cameraView?.visibility = View.VISIBLE

        llLoading = findViewById(R.id.ll_loading)
        llResult = findViewById(R.id.ll_result)
        ivLoading = findViewById(R.id.iv_loading)
        lvResult = findViewById(R.id.lv_result)
        lvResult?.adapter = adapter
    }

    private val mOcrSceneCallback = object : IOCRSceneCallback {

        // Hides the spinner, shows the results and keeps only words whose sourceType is 10. A word
        // that fails to convert is logged and skipped, and the rest are still kept.
        override fun onResult(result: OCRAnalysisResult?) {
            llLoading?.visibility = View.GONE
            llResult?.visibility = View.VISIBLE
            anim?.cancel()

            val arrayList = ArrayList<String>()
            result?.let { res ->
                res.words?.let {
                    it.forEach {
                        try {
                            if (it.sourceType == 10) {
                                val entity = RecognitionResultEntity()
                                entity.content = it.name
                                // Confidence becomes a whole percentage by truncation, for example
                                // 0.873 gives 87.3 and then 87.
                                entity.process = (it.confidence.toString().toDouble() * 100).toInt()
                                data.add(entity);
                                arrayList.add(it.name)
                            }
                        } catch (e: Exception) {
                            Logger.e("error:  $e")
                        }
                    }
                }
            }
            // The list's toString is stripped of brackets, so words "cat" and "dog" are sent as
            // "cat, dog".
            translate(
                arrayList.toString().replace("[", "").replace("]", ""))
        }

        // Returns to the live preview, deletes the crop and the captured photo, tells the user and
        // marks the round finished.
        override fun onError(session: Int, msg: String?) {
            Logger.e("onError:$session $msg")
            anim?.cancel()

            llLoading?.visibility = View.GONE
            cameraView?.visibility = View.VISIBLE
            cameraView?.rePreview()
            cropView?.visibility = View.GONE
            llResult?.visibility = View.GONE

            FileUtils.deleteFile(cropFile?.absolutePath!!)
            FileUtils.deleteFile(realFilePath!!)
            Tip.showToast(this@AIRecognitionActivity,
                    this@AIRecognitionActivity.resources.getString(R.string.ai_recognition_module_error));
            isFinish = true;
        }
    }


    private fun initEvent() {
        // Closes the result panel and goes back to the live preview without touching data.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            llResult?.visibility = View.GONE
            cameraView?.visibility = View.VISIBLE
            cropView?.visibility = View.GONE
            cameraView?.rePreview()

        }
        // This capture path neither checks nor sets isFinish, unlike the hardware key.
        ivCamera?.setOnClickListener {
            val file = "$CAPTURE_PHOTO_PATH/${System.currentTimeMillis()}.jpeg"
            cameraView?.takePicture(file)
        }


        btnTranslate?.setOnClickListener { v ->
            data.clear()
            // The adapter gets a list of its own until the translation refreshes it with data, so
            // the list shown is not changed behind it while data is refilled.
            adapter?.refresh(ArrayList())
            // The crop view's current selection is written to a file whose path goes into the OCR
            // request below.
            cropFile = FileUtils.saveImgToFile(cropView?.croppedImage)

            Log.d("TAG", "=============>" + cropFile?.absolutePath)
            btnTranslate?.visibility = View.GONE
            llLoading?.visibility = View.VISIBLE

            // The spinner turns once every 1500 ms, linearly and forever. Only onResult, onError,
            // the back button or onDestroy cancel it.
            val rotation = PropertyValuesHolder.ofFloat("rotation", 0f, 360f)
            anim = ObjectAnimator.ofPropertyValuesHolder(ivLoading, rotation)
            anim?.repeatCount = ObjectAnimator.INFINITE
            anim?.setInterpolator(LinearInterpolator())
            anim?.setDuration(1500)
            anim?.start()

            // The request carries the scene config, the cropped image path and a Chinese language
            // state, and its answer comes back through mOcrSceneCallback.
            val profiles = ConfigUtils.getSceneConfig(this@AIRecognitionActivity)
            val body = OCRBody()
            body.configs = profiles
            body.path = cropFile?.absolutePath
            body.languageState = LanguageState.CHINESE

            mOCRClient.analysisImage(body)
        }

        cameraView?.setCallback(object : IMyCameraViewCallback {

            // Shows the captured photo in the crop view in place of the preview and offers the
            // translate button.
            override fun onTakePictureResult(picPath: String?) {
                realFilePath = picPath
                Glide.with(this@AIRecognitionActivity).load(File(picPath)).into(cropView!!)
                cropView?.visibility = View.VISIBLE
                cameraView?.visibility = View.GONE
                btnTranslate?.visibility = View.VISIBLE
            }

            // Brings the preview back, hides translate, deletes any earlier photo and ends the
            // round.
            override fun onTakePictureError(what: Int) {
                cameraView?.visibility = View.VISIBLE
                //拍照失败
                btnTranslate?.visibility = View.GONE
                realFilePath?.let { FileUtils.deleteFile(it) }
                Tip.showToast(this@AIRecognitionActivity,
                        this@AIRecognitionActivity.resources.getString(R.string.ai_recognition_module_error));
                isFinish = true;
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The camera view gets the resume first, then its preview is restarted.
        cameraView?.onResume()
        cameraView?.rePreview()
    }

    override fun onPause() {
        super.onPause()
        cameraView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraView?.onDestroy()
        mOCRClient.cancel(0)
        mOCRClient.unregister(2)
        mOCRClient.unregister(10)
        anim?.cancel()
    }

    /**
     * Always passes the event on to super, so the key is still handled normally after a capture
     * starts.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        when (event?.action) {
            KeyEvent.ACTION_DOWN -> {
                when (event?.keyCode) {
                    287 -> {
                        // Capture starts only when no capture, recognition or translation is in
                        // progress and EventClickUtils.click() allows it. isFinish stays false
                        // until the translation callback, an OCR error or a camera error sets it
                        // back.
                        if (isFinish && EventClickUtils.click()) {
                            val file = "$CAPTURE_PHOTO_PATH/${System.currentTimeMillis()}.jpeg"
                            cameraView?.takePicture(file)
                            isFinish = false;
                        }
                    }
                }
            }
            KeyEvent.ACTION_UP -> {
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Builds a TranslateModel for session 0 with source and target languages from ConfigUtils,
     * attaches the callback below and starts it.
     */
    private fun translate(text: String) {
        val request = TransRequest(0,
                ConfigUtils.getLanguage(this, 0),
                ConfigUtils.getLanguage(this, 64)!!, text)
        var property: TranslateModel.Property? = null
        try {
            property = TranslateModel.creator(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        property!!.srcLangId(request.srcLang!!.id)
        property.dstLangId(request.dstLang.id)
        property.session(request.session)
        property.text(request.getText())
        property.callback(object : ICallback {

            override fun onError(state: Int, session: Int) {
                isFinish = true;
            }

            // An empty reply ends the round with the list still showing the empty list set when
            // translate was pressed.
            override fun onResult(result: TranslateReply?) {
                if (result?.getResultText().isNullOrEmpty()) { isFinish = true; return; }
                // The translation is split on commas and written back by position, relying on it
                // keeping the order of the joined source words. Pieces past the last entry are
                // left out.
                val strings = result?.getResultText()?.split(",")?.toMutableList()
                strings?.take(data.size)?.forEachIndexed { index, s -> data[index].content = s }

                // With 5 entries and 3 pieces, size is 2, and removeAt(3) runs twice, removing the
                // entries at indexes 3 and 4.
                if (data.size > strings!!.size) {
                    val size = data.size - strings.size
                    // drop the entries that got no translation
                    (0..(size - 1)).forEach { _ ->
                        data.removeAt(strings.size)
                    }
                }

                // The refresh is posted with runOnUiThread so the adapter changes on the main
                // thread, whatever thread the callback runs on.
                runOnUiThread { adapter?.refresh(data) }
                isFinish = true;
            }
        })
        // build must come after every property and the callback are set, and start sends the
        // request.
        model = property.build()
        model!!.start()

    }

}
