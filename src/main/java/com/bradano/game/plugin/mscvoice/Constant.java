/*
 * Integer codes passed from the voice plugin to native callbacks. The ERROR_ values go to onError,
 * and the CLIENT_STATUS_ values go to onClientStatusChange. The two groups share numbers, for
 * example 2 and 4, so the callback a value arrives on tells them apart.
 */
package com.bradano.game.plugin.mscvoice;

public class Constant {
	
	public static int ERROR_GRAMMAR_BUILD_FAIL = 1;
    public static int ERROR_ENGINE_INIT_FAIL = 2;
    public static int ERROR_ALL = 3;
    public static int ERROR_COMPONENT_NOT_INSTALLED = 4;
    
    
    public static int CLIENT_STATUS_FINISH = 5;
    public static int CLIENT_STATUS_SPEECH_START = 2;
    public static int CLIENT_STATUS_SPEECH_END = 4;
    public static int CLIENT_STATUS_START_RECORDING = 0;
    public static int CLIENT_STATUS_UPDATE_RESULTS = 10;
    public static int CLIENT_STATUS_USER_CANCELED = 61440;
    public static int CLIENT_STATUS_BUILD_GRAMMAR_SUCCESS = 100;
    public static int CLIENT_STATUS_BUILD_GRAMMAR_FAIL = 101;
	
}
