package vile.speech;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.haxe.extension.Extension;
import org.haxe.lime.HaxeObject;

/**
 * VileSpeech implementation.
 */
public class VileSpeech extends Extension implements RecognitionListener
{
    /**
     * Must differ from the Facebook extension's request codes, 101 and 102.
     */
    static final int SPEECH_REQUEST_CODE = 201;
    static HaxeObject haxeObject;
    /**
     * The latest constructed instance is the RecognitionListener that static start_recording
     * attaches.
     */
    static VileSpeech instance;
    static SpeechRecognizer speechRecognizer;
    static Intent recognizerIntent;
    static boolean debug = false;
    /**
     * Set as soon as start_recording accepts a request and cleared only in sendResult. It keeps
     * results to one delivery per recording.
     */
    static boolean isRecording = false;


    /**
     * Constructor for VileSpeech Android extension.
     */
    public VileSpeech()
    {
        instance = this;
    }

    /**
     * Set trace mode.
     */
    public static void set_debug(boolean flag)
    {
        debug = flag;
    }

    /**
     * Sets the Haxe object from which to emit results to.
     */
    public static void set_haxe_object(HaxeObject ho)
    {
        VileSpeech.haxeObject = ho;
    }

    /**
     * Returns whether or not a recording is currently in progress.
     */
    public static boolean is_recording()
    {
        return isRecording;
    }

    /**
     * Stops a recording.
     */
    public static void stop_recording()
    {
        if (isRecording)
        {
            mainActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    speechRecognizer.stopListening();
                }
            });
        }
    }

    /**
     * Starts a recording.
     */
    public static boolean start_recording()
    {
        boolean willStartRecording = false;

        if (!isRecording)
        {
            willStartRecording = true;
            isRecording = true;

            mainActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    speechRecognizer.setRecognitionListener(instance);
                    speechRecognizer.startListening(recognizerIntent);
                }
            });
        }
        else
        {
            trace("Failed to start recording: Already recording");
        }

        return willStartRecording;
    }

    /////////////////////////////////////////////////
    // Extension methods. (Lifecycle State)
    /////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle bundle)
    {
        // The recognizer and intent are built when the activity is created; sendResult replaces the
        // recognizer after each recording. The intent asks for English free-form speech and at
        // most one result.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(mainContext);

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "vile.speech");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH.toLanguageTag());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
    }

    @Override
    public void onDestroy()
    {
        speechRecognizer.destroy();
    }

    /////////////////////////////////////////////////
    // RecognitionListener interface methods.
    /////////////////////////////////////////////////

    @Override
    public void onBeginningOfSpeech()
    {
        trace("onBeginningOfSpeech");

        callHaxe("onBeginningOfSpeech");
    }

    @Override
    public void onBufferReceived(byte[] buffer)
    {
        trace("onBufferReceived");
    }

    @Override
    public void onEndOfSpeech()
    {
        trace("onEndOfSpeech");

        callHaxe("onEndOfSpeech");
    }

    @Override
    public void onError(int error)
    {
        trace("onError");
        sendResult(null);
    }

    @Override
    public void onEvent(int eventType, Bundle params)
    {
        trace("onEvent(" + eventType + ", " + params + " )");
    }

    @Override
    public void onReadyForSpeech(Bundle params)
    {
        trace("onReadyForSpeech(" + params + " )");

        callHaxe("onRecordingReady");
    }

    @Override
    public void onPartialResults(Bundle bundle)
    {
        // The first partial result also ends the recording, because sendResult clears isRecording.
        // Later partial or final results are then ignored.
        trace("onPartialResults");
        sendResult(bundle);
    }

    @Override
    public void onResults(Bundle bundle)
    {
        trace("onResults");
        sendResult(bundle);
    }

    @Override
    public void onRmsChanged(float rmsdb)
    {
        // The raw RMS dB value is forwarded on every change, so Haxe gets many calls while
        // listening.
        callHaxe("onVoiceVolumeChanged", rmsdb);
        trace("onRmsChanged(" + rmsdb + " )");
    }

    /////////////////////////////////////////////////
    // Helper methods
    /////////////////////////////////////////////////

    /**
     * Send recording result's first SpeechRecognizer.RESULTS_RECOGNITION item to HaxeObject.
     */
    void sendResult(Bundle bundle)
    {
        if (isRecording)
        {
            isRecording = false;
            String result = null;

            if (bundle != null)
            {
                ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                result = results.get(0);
            }

            trace("sendResult(" + result + ")");
            callHaxe("onSpeechResult", result);

            // After destroy() this speechRecognizer instance cannot be used again, so the next
            // recording gets a new one.
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(mainContext);
        }
    }

    /**
     * Helper method to send event to Haxe object.
     */
    static void callHaxe(final String method, final Object... args)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                haxeObject.call(method, args);
            }
        });
    }

    /**
     * Helper method for executing some task on UI thread.
     */
    static void runOnUiThread(Runnable runnable)
    {
        mainActivity.runOnUiThread(runnable);
    }

    /**
     * Send trace.
     */
    static void trace(String msg)
    {
        if (debug)
            Log.i("VileSpeech", "hx: " + msg);
    }
}
