/* Stand-in for the cloud speech SDK's GrammarListener (the SDK is served by no registry). */
package com.iflytek.cloud;

public interface GrammarListener {
	void onBuildFinish(String grammarId, SpeechError error);
}
