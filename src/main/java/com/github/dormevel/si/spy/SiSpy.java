package com.github.dormevel.si.spy;

import com.github.dormevel.si.recorder.SiRecorder;

/**
 * The model that SpyWebDriver records into: a SiRecorder under the spy's name.
 */
public class SiSpy extends SiRecorder {
}
