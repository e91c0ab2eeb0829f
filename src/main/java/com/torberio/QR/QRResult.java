/*
 * Text read from a QR code, as handed to a QRDecodeListener.
 */
package com.torberio.QR;

public class QRResult {
	private final String text;

	public QRResult(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
