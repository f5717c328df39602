/*
 * Runs a photo capture, crop, recognize and translate screen. A camera view takes a photo, the
 * crop view shows it, and the translate button saves the crop and sends it to an OCR scene manager
 * with two registered scenes. The OCR result callback fills data with words and confidences, joins
 * the words into one string and passes it to translate. The reply overwrites the entry texts and
 * the adapter is refreshed. isFinish blocks a new key-triggered capture until a camera error, an
 * OCR error or a translation reply.
 */
package com.fenrorex.module.ai_recognition

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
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

class TestMainActivity : AppCompatActivity() {

    private var cameraView:MyCameraView? = null
    private var llLoading:LinearLayout? = null
    private var ivCamera:ImageView? = null
    private var llResult:FrameLayout? = null
    private var ivLoading:ImageView? = null
    private var lvResult:ListView? = null
    private var btnTranslate:Button? = null
    var adapter:RecognitionResultAdapter? = null
    /**
     * Each capture is written here as <current millis>.jpeg, so every shot gets a new file name.
     */
    private val CAPTURE_PHOTO_PATH = Constant.ROOT_PATH + "/PhotoTranslate"
    private var cropView:CropImageView? = null
    /**
     * Written on each translate press from the crop view's current crop; deleted again if OCR
     * fails.
     */
    private var cropFile:File? = null
    /**
     * Set only when a capture succeeds, so on a later capture error it still names the previous
     * photo.
     */
    private var realFilePath:String? = null
    private var anim:ObjectAnimator? = null
    val mOCRClient:OCRSceneManager = OCRSceneManager()
    /**
     * Starts true; dispatchKeyEvent captures only while it is true and clears it until the cycle
     * ends.
     */
    var isFinish = true
    /**
     * Holds the model that the latest translate call built and started.
     */
    private var model:TranslateModel? = null

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ai_recognition_module_activity_test_main)
        // initData must run first: initView hands the adapter built there to the list view, and
        // initEvent uses the views initView looks up.
        initData()
        initView()
        initEvent()
    }

    private fun initData() {
        AIModel.initModel(this)
        // onResult keeps only words whose source type is 10, and both keys are unregistered again
        // on back and on destroy.
        mOCRClient.register(2, MicrosoftOCRScene(this))
        mOCRClient.register(10, AliOCRScene(this))
        mOCRClient.callback(mOcrSceneCallback)
        adapter = RecognitionResultAdapter(this)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view:View) {
                // Pending OCR work is cancelled and both scene keys are unregistered before
                // finishing, the same teardown onDestroy repeats.
                mOCRClient.cancel(0)
                mOCRClient.unregister(2)
                mOCRClient.unregister(10)
                if (anim != null) {
                    anim!!.cancel()
                }
                anim = null
                finish()
            }
        })
        btnTranslate = findViewById(R.id.btn_translate)
        cropView = findViewById(R.id.view_crop)
        cropView?.setVisibility(View.GONE)
        ivCamera = findViewById(R.id.iv_camera)
        cameraView = findViewById(R.id.view_camera)
        cameraView?.setVisibility(View.VISIBLE)
        llLoading = findViewById(R.id.ll_loading)
        llResult = findViewById(R.id.ll_result)
        ivLoading = findViewById(R.id.iv_loading)
        lvResult = findViewById(R.id.lv_result)
        lvResult?.setAdapter(adapter)
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view:View) {
                // Closing the result panel returns to live preview, hiding the crop view.
                llResult?.setVisibility(View.GONE)
                cameraView?.setVisibility(View.VISIBLE)
                cropView?.setVisibility(View.GONE)
                cameraView?.rePreview()
            }
        })
        ivCamera?.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view:View) {
                var filePath:String? = "${CAPTURE_PHOTO_PATH}/${System.currentTimeMillis()}.jpeg"
                cameraView?.takePicture(filePath)
            }
        })
        btnTranslate?.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view:View) {
                // Cleared on every press so entries from an earlier image never mix with the new
                // result.
                data.clear()
                // The adapter gets a list of its own until the translation refreshes it with data,
                // so the list shown is not changed behind it while data is refilled.
                adapter?.refresh(ArrayList())
                // The saved crop, not the full photo, is what the OCR body points at.
                cropFile = FileUtils.saveImgToFile(cropView?.getCroppedImage())
                Log.d("TAG", "=============>" + cropFile?.absolutePath)
                btnTranslate?.setVisibility(View.GONE)
                llLoading?.setVisibility(View.VISIBLE)
                var rotation:PropertyValuesHolder = PropertyValuesHolder.ofFloat("rotation", 0.0F, 360.0F)
                anim = ObjectAnimator.ofPropertyValuesHolder(ivLoading, rotation)
                // An INFINITE repeat count makes the spin run until it is cancelled. This is done on
                // an OCR result, an OCR error, back or destroy.
                anim?.repeatCount = ObjectAnimator.INFINITE
                anim?.interpolator = LinearInterpolator()
                anim?.duration = 1500L
                anim?.start()
                var sceneConfig = ConfigUtils.getSceneConfig(this@TestMainActivity)
                var body:OCRBody = OCRBody()
                body.configs = sceneConfig
                body.path = cropFile?.absolutePath
                body.languageState = LanguageState.CHINESE
                // The reply arrives in mOcrSceneCallback, which stops the spinner on both success
                // and error.
                mOCRClient.analysisImage(body)
            }
        })
        cameraView?.setCallback(object : IMyCameraViewCallback {
            public override fun onTakePictureResult(picPath:String?) {
                // Kept for deletion if a later capture or the OCR step fails.
                realFilePath = picPath
                Glide.with(this@TestMainActivity).load(File(picPath!!)).into(cropView!!)
                cropView?.setVisibility(View.VISIBLE)
                cameraView?.setVisibility(View.GONE)
                // The translate button appears only once a photo is loaded into the crop view.
                btnTranslate?.setVisibility(View.VISIBLE)
            }

            public override fun onTakePictureError(what:Int) {
                cameraView?.setVisibility(View.VISIBLE)
                btnTranslate?.setVisibility(View.GONE)
                // realFilePath is not updated on failure, so this deletes the file from the
                // previous successful capture, if there was one.
                realFilePath?.let { FileUtils.deleteFile(it) }
                Tip.showToast(this@TestMainActivity, resources.getString(R.string.ai_recognition_module_error))
                isFinish = true
            }
        })
    }

    private val mOcrSceneCallback:IOCRSceneCallback = object : IOCRSceneCallback {
        public override fun onResult(result:OCRAnalysisResult?) {
            llLoading?.setVisibility(View.GONE)
            llResult?.setVisibility(View.VISIBLE)
            anim?.cancel()
            // Names are added in the same order as data entries, which the index-based overwrite
            // in translate depends on.
            var list:MutableList<String> = ArrayList<String>()
            if (null != result) {
                result.getWords()?.forEach({it -> val entity:RecognitionResultEntity = RecognitionResultEntity()
                try {
                    // only words coming from the scene registered as 10 are kept
                    if (it.getSourceType() == 10) {
                        entity.content = it.getName()
                        // A confidence of 0.873 becomes 87.3 and toInt truncates it to 87.
                        entity.process = (it.getConfidence().toString().toDouble() * 100).toInt()
                        data.add(entity)
                        list.add(it.getName())
                    }
                } catch (e:Exception) {
                    Logger.e("error:  " + e)
                }
                })
            }
            // The list ["cat", "dog"] prints as "[cat, dog]" and becomes "cat, dog" once the
            // brackets are stripped. With no kept words, an empty string is sent.
            translate(list.toString().replace("[", "").replace("]", ""))
        }

        // Returns the screen to live preview and deletes both the cropped file and the captured
        // photo.
        public override fun onError(session:Int, msg:String?) {
            Logger.e("onError:" + session + ' ' + msg)
            if (anim != null) {
                anim!!.cancel()
            }
            llLoading?.setVisibility(View.GONE)
            cameraView?.setVisibility(View.VISIBLE)
            cameraView?.rePreview()
            cropView?.setVisibility(View.GONE)
            llResult?.setVisibility(View.GONE)
            FileUtils.deleteFile(cropFile!!.absolutePath)
            FileUtils.deleteFile(realFilePath!!)
            Tip.showToast(this@TestMainActivity, resources.getString(R.string.ai_recognition_module_error))
            isFinish = true
        }
    }

    override fun onResume() {
        super.onResume()
        cameraView?.onResume()
        // Preview is restarted after the camera view resumes, so returning to the screen shows a
        // live image again.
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
     * Always hands the event on to super, so the key is never consumed here.
     */
    public override fun dispatchKeyEvent(event:KeyEvent?):Boolean {
        var action = event?.getAction()
        if(null == action || action != KeyEvent.ACTION_DOWN) {
            if (null == action || action == KeyEvent.ACTION_UP) {
            }
        } else if (event != null && event.getKeyCode() == 287) {
            // EventClickUtils.click() must also agree, so the capture runs only when both checks
            // pass.
            if (isFinish && EventClickUtils.click()) {
                var filePath:String? = "${CAPTURE_PHOTO_PATH}/${System.currentTimeMillis()}.jpeg"
                cameraView?.takePicture(filePath)
                // Cleared here only; the on-screen camera button captures without checking or
                // changing it.
                isFinish = false
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun translate(text:String) {

        // Source and target languages come from config lookups with keys 0 and 64; the request's
        // session 0 is copied into the builder.
        var srcLang = ConfigUtils.getLanguage(this, 0)
        var dstLang = ConfigUtils.getLanguage(this, 64)!!
        var request = TransRequest(0, srcLang, dstLang, text)
        var property:TranslateModel.Property? = null
        // A failure in creator is only printed, and the code continues with property still null.
        try {
            property = TranslateModel.creator(this)
        } catch (e:Exception) {
            e.printStackTrace()
        }
        property!!.srcLangId(request.srcLang!!.id)
        property.dstLangId(request.dstLang.id)
        property.session(request.session)
        property.text(request.text)
        property.callback(object : ICallback {
            // On error no refresh happens, so the list keeps the empty list set when translate was
            // pressed.
            public override fun onError(state:Int, session:Int) {
                isFinish = true
            }

            public override fun onResult(result:TranslateReply?) {
                // isFinish is reset whether or not the reply has text, so the key-triggered
                // capture is free again.
                if (!result?.resultText.isNullOrEmpty()) {
                    // The OCR words were joined with ", ", so the reply is split on "," and each
                    // piece overwrites the entry at the same index in data. This relies on data
                    // and the joined list being in the same order. Pieces past the last entry are
                    // left out.
                    var lis:MutableList<String> = result!!.resultText!!.split(",").toMutableList()
                    // With three entries and the reply "chat, chien", lis is ["chat", " chien"].
                    // Entries 0 and 1 take those texts, and each piece keeps any space that
                    // followed its comma.
                    lis.take(data.size).forEachIndexed({ index, s ->
                        data.get(index).content = s })
                    // drop entries that have no translated counterpart
                    if (data.size > lis.size) {
                        // Removing at index lis.size repeatedly trims the tail. With three entries
                        // and two pieces this runs once, removing entry 2.
                        for (o in 0 until data.size - lis.size) {
                            data.removeAt(lis.size)
                        }
                    }
                    // Posted with runOnUiThread so the adapter is touched on the main thread,
                    // whichever thread delivers the reply.
                    runOnUiThread({ adapter?.refresh(data) })
                }
                isFinish = true
            }
        })
        // Nothing is sent until start is called on the built model.
        model = property.build()
        model!!.start()
    }

    /**
     * Shared by the OCR callback, which fills it, and the translation callback, which rewrites and
     * trims it before it is handed to the adapter.
     */
    internal var data:MutableList<RecognitionResultEntity> = ArrayList()

}
