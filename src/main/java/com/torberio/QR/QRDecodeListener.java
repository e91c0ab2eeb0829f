/*
 * Receives the text a QRReader found in a camera frame, on the main thread.
 */
package com.torberio.QR;

public interface QRDecodeListener {
	void onQrDecoded(QRResult result);
}
