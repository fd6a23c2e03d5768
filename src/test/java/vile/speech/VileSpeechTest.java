/*
 * Tests the speech extension with Robolectric's shadow SpeechRecognizer: the recognizer intent,
 * how recognizer events reach Haxe, errors, stopping and a second recording. launch resets the
 * static isRecording flag before building MainActivity, so a flag left set by an earlier test does
 * not reach this one. Recognizer events are driven through the shadow's trigger methods.
 */
package vile.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.belnerex.vileminion.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.haxe.lime.RecordingHaxeObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VileSpeechTest {
	
	RecordingHaxeObject haxe = new RecordingHaxeObject();
	
	@Before
	public void launch() {
		VileSpeech.isRecording = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		VileSpeech.set_haxe_object(haxe);
		VileSpeech.set_debug(true);
	}
	
	static ShadowSpeechRecognizer recognizer() {
		// Idles first, so that a recognizer created on the main looper exists before the latest
		// one is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}
	
	static Bundle results(String... texts) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(texts)));
		return bundle;
	}
	
	@Test
	public void startRecordingListensWithTheAppsIntentOnce() {
		assertTrue(VileSpeech.start_recording());
		// A second start while already recording returns false.
		assertFalse(VileSpeech.start_recording());
		Intent intent = recognizer().getLastRecognizerIntent();
		assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		assertEquals("en", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// The intent asks for free-form English and a single result.
		assertEquals(1, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		assertTrue(VileSpeech.is_recording());
	}
	
	@Test
	public void recognizerEventsReachHaxe() {
		VileSpeech.start_recording();
		ShadowSpeechRecognizer recognizer = recognizer();
		recognizer.triggerOnReadyForSpeech(new Bundle());
		// onBeginningOfSpeech is called on the extension's listener instance directly, not through
		// the shadow.
		VileSpeech.instance.onBeginningOfSpeech();
		recognizer.triggerOnRmsChanged(4.5f);
		recognizer.triggerOnEndOfSpeech();
		recognizer.triggerOnResults(results("hello minion", "hello onion"));
		recognizer.triggerOnResults(results("late"));
		// Only the first of several results reaches Haxe, and results that arrive after the
		// recording has ended are not reported.
		assertEquals(Arrays.asList("onRecordingReady[]", "onBeginningOfSpeech[]", "onVoiceVolumeChanged[4.5]",
				"onEndOfSpeech[]", "onSpeechResult[hello minion]"), haxe.calls);
		assertFalse(VileSpeech.is_recording());
	}
	
	@Test
	public void anErrorGivesANullResult() {
		VileSpeech.start_recording();
		recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		// An error ends the recording with a null result.
		assertEquals(Arrays.asList("onSpeechResult[null]"), haxe.calls);
	}
	
	@Test
	public void stopRecordingAndASecondRecording() {
		VileSpeech.stop_recording();
		assertTrue(VileSpeech.start_recording());
		VileSpeech.stop_recording();
		// Stopping does not end the recording at once: it stays on until the recognizer's results
		// arrive.
		assertTrue(VileSpeech.is_recording());
		recognizer().triggerOnResults(results("first"));
		assertFalse(VileSpeech.is_recording());
		assertTrue(VileSpeech.start_recording());
		recognizer().triggerOnResults(results("second"));
		assertEquals(Arrays.asList("onSpeechResult[first]", "onSpeechResult[second]"), haxe.calls);
	}
}
