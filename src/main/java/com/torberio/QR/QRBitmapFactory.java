/*
 * Draws texts as black on white QR codes (ZXing) at one error correction level, and tells how
 * many bytes the largest code holds at that level.
 */
package com.torberio.QR;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

import java.util.Collections;

public class QRBitmapFactory {
	private static final ErrorCorrectionLevel LEVEL = ErrorCorrectionLevel.L;

	/**
	 * Returns a bitmap of at least width x height pixels; a code with more modules than that
	 * (quiet zone included) comes out larger.
	 */
	public static Bitmap createBitmap(String text, int width, int height) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
				Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, LEVEL));
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Bytes that fit into a version 40 code in byte mode: its data codewords less the mode
	 * indicator and the character count.
	 */
	public static int getMaxCapacity() {
		Version version = Version.getVersionForNumber(40);
		int dataBytes = version.getTotalCodewords() - version.getECBlocksForLevel(LEVEL).getTotalECCodewords();
		return (dataBytes * 8 - 4 - Mode.BYTE.getCharacterCountBits(version)) / 8;
	}
}
