/*
 * Runs a photo capture, crop, text recognition and translation flow on one screen. A capture
 * starts from the camera button or from key code 287, and the camera view saves the photo and
 * reports back through its callback, which loads the photo into the crop view. The translate
 * button saves the cropped image and hands its path to an OCR scene manager that has two
 * registered scenes. The manager's callback turns the recognized words into list entries and
 * passes them, joined, to a translation model. An empty result or an error goes through failed(),
 * which restores the live preview and deletes both image files; the loading animation and isFinish
 * are shared state that these paths reset.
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
import com.fenrorex.model.ai.translate.TranslateModel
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
 * Screen that owns the camera, crop and result views and the single OCR manager used for every
 * recognition round.
 */
class AIRecognitionActivity :AppCompatActivity() {

    private var cameraView: MyCameraView? = null
    private var llLoading: LinearLayout? = null
    private var ivCamera: ImageView? = null
    private var llResult: FrameLayout? = null
    private var ivLoading: ImageView? = null
    private var lvResult: ListView? = null
    private var btnTranslate: Button? = null
    internal lateinit var adapter: RecognitionResultAdapter
    /**
     * Directory for captured photos; each capture is named after the current millisecond time, as
     * in PhotoTranslate/<millis>.jpeg.
     */
    private val CAPTURE_PHOTO_PATH = Constant.ROOT_PATH + "/PhotoTranslate"
    private var cropView: CropImageView? = null
    /**
     * Set by the translate button from the cropped image; failed() deletes it.
     */
    private var cropFile: File? = null
    /**
     * Path of the last photo reported by the camera callback; a camera error or failed() deletes
     * it.
     */
    private var realFilePath : String? = null
    private var anim: ObjectAnimator? = null
    val mOCRClient = OCRSceneManager()
    internal var isFinish = true
    private var model: TranslateModel? = null
    /**
     * Entries for the current round: cleared on each translate click and filled by onResult.
     */
    internal var data: MutableList<RecognitionResultEntity> = ArrayList<RecognitionResultEntity>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the window is full screen before any content is laid out.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ai_recognition_module_activity_main)
        // initData must run before initView, because initView gives the lateinit adapter to the
        // ListView; the other order would throw on an uninitialized property.
        initData()
        initView()
        initEvent()
    }

    private fun initData() {
        AIModel.initModel(this)
        // 2: Microsoft OCR scene, 10: Ali OCR scene
        mOCRClient.register(2, MicrosoftOCRScene(this))
        mOCRClient.register(10, AliOCRScene(this))

        // The callback is set here, before any analysisImage call can deliver a result.
        mOCRClient.callback(mOcrSceneCallback)
        adapter = RecognitionResultAdapter(this)

    }

    private fun initView() {
        // Back does the same teardown as onDestroy: it cancels session 0, unregisters both scenes
        // and stops the animation before finishing.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            mOCRClient.cancel(0)
            mOCRClient.unregister(2)
            mOCRClient.unregister(10)
            anim?.cancel()
            anim = null
            finish()
        }
        btnTranslate = (findViewById<Button>(R.id.btn_translate))
        cropView = (findViewById<CropImageView>(R.id.view_crop))
        // The screen starts in live preview, with the crop view hidden until a photo arrives.
        cropView?.visibility = View.GONE
        ivCamera = (findViewById<ImageView>(R.id.iv_camera))
        cameraView = (findViewById<MyCameraView>(R.id.view_camera))
        cameraView?.visibility = View.VISIBLE
        llLoading = (findViewById<LinearLayout>(R.id.ll_loading))
        llResult = (findViewById<FrameLayout>(R.id.ll_result))
        ivLoading = (findViewById<ImageView>(R.id.iv_loading))
        lvResult = (findViewById<ListView>(R.id.lv_result))

        lvResult?.setAdapter(adapter)

    }

    private fun initEvent() {
        // Close leaves the result panel and returns to live preview without deleting any files.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(View.OnClickListener {
            llResult?.visibility = View.GONE
            cameraView?.visibility = View.VISIBLE
            cropView?.visibility = View.GONE
            cameraView?.rePreview()
        })

        ivCamera?.setOnClickListener(View.OnClickListener {
            var filePath = CAPTURE_PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpeg"
            cameraView?.takePicture(filePath)
        })

        btnTranslate?.setOnClickListener(View.OnClickListener {
            data.clear()
            // The adapter gets a list of its own until the translation refreshes it with data, so
            // the list shown is not changed behind it while data is refilled.
            adapter.refresh(ArrayList())
            // The cropped bitmap is written to a file, and that path, not the full photo, is what
            // the OCR body carries.
            cropFile = FileUtils.saveImgToFile(cropView?.getCroppedImage())
            Log.d("TAG","=============>" + cropFile?.absolutePath)
            btnTranslate?.setVisibility(View.GONE)
            llLoading?.setVisibility(View.VISIBLE)
            // The loading icon turns 0 to 360 degrees every 1500 ms and repeats until onResult,
            // failed, back or onDestroy cancels it.
            val rotation = PropertyValuesHolder.ofFloat("rotation", 0f, 360f)
            anim = ObjectAnimator.ofPropertyValuesHolder(ivLoading, rotation)
            anim?.repeatCount = ObjectAnimator.INFINITE
            anim?.interpolator = LinearInterpolator()
            anim?.duration = 1500
            anim?.start()
            // The request uses the saved scene config and the crop path, with a fixed Chinese
            // language state; its outcome arrives in mOcrSceneCallback.
            val sceneConfig = ConfigUtils.getSceneConfig(this)
            val body = OCRBody()
            body.configs = sceneConfig
            body.path = cropFile?.absolutePath
            body.languageState = LanguageState.CHINESE
            mOCRClient.analysisImage(body)
        })

        cameraView?.setCallback(object:IMyCameraViewCallback{

            // On a successful capture the photo goes into the crop view for the user to adjust,
            // and the translate button appears.
            override fun onTakePictureResult(picPath: String?) {
                realFilePath = picPath
                Glide.with(this@AIRecognitionActivity).load(File(picPath)).into(cropView!!)
                cropView?.visibility = View.VISIBLE
                cameraView?.visibility = View.GONE
                btnTranslate?.setVisibility(View.VISIBLE)
            }

            // A failed capture returns to preview, deletes any earlier photo path and sets
            // isFinish to true so key 287 can start a new capture.
            override fun onTakePictureError(what: Int) {
                cameraView?.visibility = View.VISIBLE
                btnTranslate?.setVisibility(View.GONE)
                realFilePath?.let { FileUtils.deleteFile(it) }
                Tip.showToast(this@AIRecognitionActivity, resources.getString(R.string.ai_recognition_module_error))
                isFinish = true
            }
        })
    }

    /**
     * Returns every view to the live preview state and deletes both the crop file and the photo.
     * It is shared by empty results, OCR errors and no other path.
     */
    private fun failed() {
        anim?.cancel()
        llLoading?.visibility = View.GONE
        cameraView?.visibility = View.VISIBLE
        cameraView?.rePreview()
        cropView?.visibility = View.GONE
        llResult?.visibility = View.GONE
        FileUtils.deleteFile(cropFile?.absolutePath!!)
        FileUtils.deleteFile(realFilePath!!)
        Tip.showToast(this, resources.getString(R.string.ai_recognition_module_error))
        isFinish = true
    }

    /**
     * Receives every result of the manager's analysis. Success fills data and starts the
     * translation; anything else goes to failed().
     */
    private val mOcrSceneCallback = object : IOCRSceneCallback {
        override fun onResult(result: OCRAnalysisResult?) {
            Logger.d(result?.words?.toString())
            // A null result and a null or empty word list are both treated as failure.
            if (null == result || result.words.isNullOrEmpty()) {
                failed()
                return
            }

            llLoading?.visibility = View.GONE
            llResult?.visibility = View.VISIBLE
            anim?.cancel()
            Logger.d(result.words?.toString())
            val list: MutableList<String> = ArrayList()
            result.words?.forEach {
                val entity = RecognitionResultEntity()
                try {
                    // Only words from the Ali (10) and Microsoft (2) scenes are used
                    if ((it.sourceType == 10) or (it.sourceType == 2)) {
                        entity.content = it.name
                        // Confidence is parsed through its string form and scaled to a truncated
                        // percent, so 0.876 gives 87. If parsing throws, the catch logs the error
                        // and that word is skipped, because data.add comes after the parse.
                        entity.process = (it.confidence.toString().toDouble() * 100).toInt()
                        data.add(entity)
                        list.add(it.name)
                    }
                } catch (e: Exception) {
                    Logger.e("error:  $e")
                }
            }
            // The list's toString gives "[cat, dog]"; removing the brackets leaves "cat, dog" as
            // the text to translate. Brackets inside words are removed too, and if no word matched
            // a scene the text is empty.
            translate(list.toString().replace("[","").replace("]",""))
        }

        // Any scene error ends the round the same way an empty result does.
        override fun onError(session: Int, msg: String?) {
            Logger.e("onError:$session $msg")
            failed()
        }

    }

    /**
     * Preview restarts on every resume, including the first one after onCreate.
     */
    override fun onResume() {
        super.onResume()
        cameraView?.onResume()
        cameraView?.rePreview()
    }

    override fun onPause() {
        super.onPause()
        cameraView?.onPause()
    }

    /**
     * Releases the camera and detaches both scenes, so no OCR callback reaches a destroyed screen
     * through this manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraView?.onDestroy()
        mOCRClient.cancel(0)
        mOCRClient.unregister(2)
        mOCRClient.unregister(10)
        anim?.cancel()
    }

    /**
     * The event always goes on to super, so key 287 keeps its default handling even when it starts
     * a capture.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {

        when(event?.action){
            KeyEvent.ACTION_DOWN ->{
                // A capture starts only on key down of code 287, when isFinish is true and
                // EventClickUtils.click() allows it. isFinish then stays false until a camera
                // error, failed() or the translation's callback resets it.
                if (event != null &&event.keyCode == 287 && isFinish&&EventClickUtils.click()){
                    val filePath = CAPTURE_PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpeg"
                    cameraView?.takePicture(filePath)
                    isFinish = false
                }
            }
            KeyEvent.ACTION_UP ->{
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * 翻译
     */
    private fun translate(word: String) {
        // Builds a translation request from the two configured languages and the joined words,
        // then starts a TranslateModel whose outcome goes to TranslateCallback.
        Logger.d("translate---->$word")
        val srcLang = ConfigUtils.getLanguage(this, 0)
        val dstLang = ConfigUtils.getLanguage(this, 64)
        // Session 0 is the same session id that back and onDestroy cancel on the OCR manager.
        val request = TransRequest(0, srcLang, dstLang!!, word)
        var property: TranslateModel.Property? = null
        try {
            property = TranslateModel.creator(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        property!!.srcLangId(request.srcLang!!.id)
        property.dstLangId(request.dstLang.id)
        property.session(request.session)
        property.text(request.text)
        property.callback(TranslateCallback(this))
        // The built model is kept in a field, so it stays reachable from the activity while the
        // translation runs.
        model = property.build()
        model!!.start()
    }
}
