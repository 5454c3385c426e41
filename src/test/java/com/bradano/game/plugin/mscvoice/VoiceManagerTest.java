/*
 * Robolectric tests of the voice plug-in and of its result parsers. They build an ABNF cloud
 * grammar, start recognition, and feed words through SpeechRecognizer.getRecognizer().hear(). They
 * then compare the status codes and errors that VoiceManager handed the game, in order, through
 * GameNatives.calls.
 */
package com.bradano.game.plugin.mscvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.privavio.game.paqiangCar.AppTestBase;
import com.privavio.game.paqiangCar.GameNatives;

import org.junit.Test;

import java.util.Arrays;

public class VoiceManagerTest extends AppTestBase {
	/**
	 * The grammar accepts forward, back, stop, or turn with an optional left or right, so "turn"
	 * "left" matches and "jump" does not.
	 */
	private static final String GRAMMAR = "#ABNF 1.0 UTF-8;\nlanguage zh-CN;\nmode voice;\nroot $main;\n"
			+ "$main = $move | stop;\n$move = forward | back | (turn [left | right]);\n";

	@Test
	public void grammarBuildsOrFails() {
		launch();

		VoiceManager.setCloudGrammar(GRAMMAR);
		// The first build reports status 100; the empty grammar reports an ERROR_GRAMMAR error
		// followed by status 101.
		VoiceManager.setCloudGrammar("");
		idle();

		assertEquals(Arrays.asList("onClientStatusChange[100, ]",
				"onError[" + SpeechError.ERROR_GRAMMAR + "]", "onClientStatusChange[101, ]"),
				GameNatives.calls);
	}

	@Test
	public void recognitionNeedsAGrammarThenReportsTheWordsHeard() throws Exception {
		launch();
		// Without a built grammar, recognition refuses to start.
		assertFalse(VoiceManager.startVoiceRecognition());

		VoiceManager.setCloudGrammar(GRAMMAR);
		idle();
		GameNatives.calls.clear();
		assertTrue(VoiceManager.startVoiceRecognition());
		SpeechRecognizer.getRecognizer().hear("turn", "left");
		idle();
		assertEquals(Arrays.asList("onClientStatusChange[2, ]", "onClientStatusChange[4, ]",
				"onClientStatusChange[5, turnleft]"), GameNatives.calls);
		// The volume comes out as twice the length of the heard text: "turnleft" has 8 characters,
		// so 16.
		assertEquals(2 * "turnleft".length(), VoiceManager.getCurrentVolume());

		GameNatives.calls.clear();
		assertTrue(VoiceManager.startVoiceRecognition());
		SpeechRecognizer.getRecognizer().hear("jump");
		// A word outside the grammar gives ERROR_NO_MATCH; finishing and cancelling then report
		// statuses 4 and 61440.
		VoiceManager.finishSpeaking();
		VoiceManager.canelVoiceRecognition();
		idle();
		assertEquals(Arrays.asList("onClientStatusChange[2, ]", "onClientStatusChange[4, ]",
				"onError[" + SpeechError.ERROR_NO_MATCH + "]", "onClientStatusChange[4, ]",
				"onClientStatusChange[61440, ]"),
				GameNatives.calls);
	}

	@Test
	public void parsersReadResultsAndAnswerEmptyWhenBroken() {
		assertEquals("turnleft", JsonParser.parseGrammarResult(
				"{\"ws\":[{\"cw\":[{\"w\":\"turn\",\"sc\":90},{\"w\":\"term\",\"sc\":10}]},{\"cw\":[{\"w\":\"left\",\"sc\":80}]}]}"));
		// Truncated JSON or XML is caught and answered with an empty string, not an exception.
		assertEquals("", JsonParser.parseGrammarResult("{\"ws\":[{\"cw\":"));
		assertEquals("go left", XmlParser.parseNluResult("<nlu><rawtext>go left</rawtext></nlu>"));
		assertEquals("", XmlParser.parseNluResult("<nlu><rawtext>"));
	}
}
