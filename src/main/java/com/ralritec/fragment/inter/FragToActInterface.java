/*
 * Implemented by a host activity; it receives a current-fragment code and a Bundle.
 */
package com.ralritec.fragment.inter;

import android.os.Bundle;

/** Fragment向所在Activity回传 */
public interface FragToActInterface {
	void deal(int currentFrag, Bundle bundle);
}
