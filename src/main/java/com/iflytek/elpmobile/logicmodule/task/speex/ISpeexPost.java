package com.iflytek.elpmobile.logicmodule.task.speex;

import java.util.List;

/**
 * Holds the spelling recordings waiting to be sent (PcmFileCache).
 */
public interface ISpeexPost {
	/** the recordings waiting to be sent; never null */
	List<String> getPostPcmFiles();
}
