/*
 * Wraps the speech SDK's SpeechRecognizer for grammar-based cloud recognition and reports its
 * events to native game code. The constructor has to run first: it stores the activity and creates
 * and configures the shared static recognizer that every static entry point uses. setCloudGrammar
 * builds a grammar asynchronously, and mBuildListener stores the returned id.
 * startVoiceRecognition listens only once that id exists; otherwise it starts a build and returns
 * false. Recognizer callbacks become Constant codes and are posted to the GL thread, where they
 * reach the native onError and onClientStatusChange.
 */
package com.bradano.game.plugin.mscvoice;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VoiceManager {


    /**
     * Set by the constructor; sendError and sendClientStatus need it to reach the GL thread.
     */
    private static Cocos2dxActivity mActivity;
    private static Handler mAppHandler;

    private static ApkInstaller mInstaller;

    private static String TAG = VoiceManager.class.getSimpleName();

    // 识别对象
    private static SpeechRecognizer mAsr;

    /**
     * Latest volume reported by the recognizer; getCurrentVolume reads it.
     */
    private static int mVolume;

    
    // 云端语法ID及语法内容
    private static String  mCloudGrammarId = null;
    /**
     * Last grammar text given to setCloudGrammar, kept so startVoiceRecognition can rebuild with
     * it while no grammar id exists.
     */
    private static String  mCloudGrammar = null;

    // 引擎类型
    private static String mEngineType = "cloud";

    /**
     * A nonzero init code is reported as ERROR_ENGINE_INIT_FAIL instead of the raw SDK code.
     */
    private static InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0)
            {
                sendError(Constant.ERROR_ENGINE_INIT_FAIL);
            }
        }
    };

    /**
     * On success, the id is stored and set as cloud_grammar before BUILD_GRAMMAR_SUCCESS is sent,
     * so a start call made after that status finds both ready. On failure, native code first gets
     * the raw SDK error and then BUILD_GRAMMAR_FAIL.
     */
    public static GrammarListener mBuildListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            if (error == null)
            {
                if (mEngineType.equals("cloud"))
                {
                    mCloudGrammarId = grammarId;
                    Log.d(TAG, "grammar id: " + grammarId);
                    mAsr.setParameter("cloud_grammar", mCloudGrammarId);

                    sendClientStatus(Constant.CLIENT_STATUS_BUILD_GRAMMAR_SUCCESS, "");
                }
            }
            else
            {
                Log.d(TAG, "语法构建失败 error" + error.getErrorCode());
                sendError(error.getErrorCode());
                sendClientStatus(Constant.CLIENT_STATUS_BUILD_GRAMMAR_FAIL, "");
            }
        }
    };

    // -----------------------------------------------------------------------------
    // 识别回调
    // -----------------------------------------------------------------------------
    private static RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume) {
            mVolume = volume;
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {

            // isLast is not checked, so each result callback sends FINISH; a null result sends
            // FINISH with empty text.
            if (result != null)
            {
                String text = "";

                if (mEngineType.equals("cloud"))
                {
                    // Works because the constructor sets result_type to json.
                    text = JsonParser.parseGrammarResult(result.getResultString());
                    Log.d(TAG, "text: " + text);
                }

                sendClientStatus(Constant.CLIENT_STATUS_FINISH, text);

            } else {
                sendClientStatus(Constant.CLIENT_STATUS_FINISH, "");
            }
        }

        @Override
        public void onEndOfSpeech() {
            sendClientStatus(Constant.CLIENT_STATUS_SPEECH_END, "");
        }

        @Override
        public void onBeginOfSpeech() {
            sendClientStatus(Constant.CLIENT_STATUS_SPEECH_START, "");
        }

        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, "onError " + error);

            // The SDK error code is forwarded unchanged, not mapped to a Constant value.
            sendError(error.getErrorCode());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };



    // -----------------------------------------------------------------------------
    // 初始化
    // -----------------------------------------------------------------------------
    public VoiceManager(Cocos2dxActivity activity) {
        // Every construction overwrites the shared static fields, so the most recent activity
        // receives all callbacks.
        mActivity = activity;
        mAppHandler = new Handler(mActivity.getMainLooper());

        mInstaller = new ApkInstaller(mActivity);

        SpeechUtility.createUtility(mActivity, "appid=YOUR_APP_ID");

        mAsr = SpeechRecognizer.createRecognizer(mActivity, mInitListener);
      

        mAsr.setParameter("text_encoding", "utf-8");
        mAsr.setParameter("engine_type", "cloud");
        // JSON output is what JsonParser.parseGrammarResult expects in onResult.
        mAsr.setParameter("result_type", "json");
        mAsr.setParameter("vad_eos", "1");

    }


    
    // -----------------------------------------------------------------------------
    // 参数设置
    // -----------------------------------------------------------------------------

    private static boolean setParam()
    {
        boolean ret = true;
        if (mCloudGrammarId == null) 
        {
            Log.d(TAG, "mCloudGrammarId is null");
            ret = false;
            return ret;
        }
        mAsr.setParameter("result_type", "json");


        return ret;
    }



    // -----------------------------------------------------------------------------
    // 接口函数实现
    // -----------------------------------------------------------------------------
    public static boolean startVoiceRecognition() {
        Log.d(TAG, "startVoiceRecognition");

        boolean ret = true;

        // No grammar id yet: a build starts from the stored grammar text and false is returned.
        // The caller should start again after BUILD_GRAMMAR_SUCCESS arrives.
        if (mCloudGrammarId == null)
        {
            // 语法尚未构建，先构建语法，本次不开始识别
            setCloudGrammar(mCloudGrammar);
            ret = false;
        }
        else
        {
            int errcode = mAsr.startListening(mRecognizerListener);
            Log.d(TAG, "startVoiceRecognition " + errcode);

            // A nonzero start code is sent to native code as an error as well as producing false.
            if (errcode != 0)
            {
                sendError(errcode);
                ret = false;
            }

        }

        return ret;
    }


    public static void finishSpeaking() {

        Log.d(TAG, "finishSpeaking");

        mAsr.stopListening();

        // SPEECH_END is sent right away, besides any SPEECH_END the recognizer's own onEndOfSpeech
        // callback sends.
        sendClientStatus(Constant.CLIENT_STATUS_SPEECH_END, "");
    }



    public static void canelVoiceRecognition() {
        Log.d(TAG, "canelVoiceRecognition");

        mAsr.cancel();

        // Native code gets USER_CANCELED rather than FINISH after a cancel.
        sendClientStatus(Constant.CLIENT_STATUS_USER_CANCELED, "");
    }


    public static long getCurrentVolume() {
        // The doubling is done in int and then widened to long, so a stored volume of 15 returns
        // 30.
        return mVolume * 2;
    }
    
    public static void setLanguage(String lang)
    {
        Log.d(TAG, "lang = " + lang);
        mAsr.setParameter("language", lang);
    }


    public static void setCloudGrammar(String grammar)
    {
        Log.d(TAG, "grammar = " + grammar);

        // Stored before the build starts, so a later startVoiceRecognition can retry with it even
        // if this build fails.
        mCloudGrammar = grammar;
        // The grammar is built as ABNF; its id arrives later in mBuildListener. A nonzero
        // immediate return is reported as an error, and no listener callback is assumed.
        int ret = mAsr.buildGrammar("abnf", grammar, mBuildListener);

        if(ret != 0)
        {
            sendError(ret);
        }
    }
   

    // -----------------------------------------------------------------------------
    // 回调接口
    // -----------------------------------------------------------------------------
    private static void sendError(final int status) {
        // status is final so the Runnable can capture it; onError then runs on the Cocos2d-x GL
        // thread, not the SDK callback thread.
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                onError(status);
            }
        });
    }


    private static void sendClientStatus(final int status, final String results) {
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                onClientStatusChange(status, results);
            }
        });
    }


    /**
     * Implemented in native code through JNI.
     */
    public native static void onError(int status);
    public native static void onClientStatusChange(int status, String results);
}
