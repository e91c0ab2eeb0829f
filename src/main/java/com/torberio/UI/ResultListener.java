/*
 * Callback that receives the list of styled texts a RawTextLoader produced.
 */
package com.torberio.UI;

import java.util.ArrayList;

public interface ResultListener {
	void onResult(ArrayList spannedTexts);
}
