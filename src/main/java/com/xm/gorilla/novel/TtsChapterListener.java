package com.xm.gorilla.novel;

import com.xm.gorilla.util.TtsCore;

/**
 * Adds chapter-level events to the TTS synthesis callbacks.
 */
public interface TtsChapterListener extends TtsCore.SynthesisListener {
	void onChapterEnd(); // when the content is playing to the end

	void onChapterSpeakProgress(int percent, int beginPos, int endPos);
	// when the progress is update;
}
