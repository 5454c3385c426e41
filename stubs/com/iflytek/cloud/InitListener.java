/* Stand-in for the cloud speech SDK's InitListener (the SDK is served by no registry). */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
