/*
 * Scans the back camera's preview frames for a QR code without showing them. After each start()
 * the first text found is posted once to the listener on the main thread; stop() frees the camera.
 */
package com.torberio.QR;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class QRReader implements Camera.PreviewCallback {
	private final QRDecodeListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final QRCodeReader reader = new QRCodeReader();
	private Camera camera;
	private Camera.Size size;
	private boolean decoded;

	private QRReader(QRDecodeListener listener) {
		this.listener = listener;
	}

	public static QRReader attach(QRDecodeListener listener) {
		return new QRReader(listener);
	}

	/**
	 * Opens the camera unless it is still open from an earlier start, and starts the preview
	 * into an offscreen texture, since a camera delivers no frames without a target.
	 */
	public void start() throws IOException {
		if (camera == null) camera = Camera.open();
		if (camera == null) throw new IOException("No back-facing camera");
		decoded = false;
		size = camera.getParameters().getPreviewSize();
		camera.setPreviewTexture(new SurfaceTexture(0));
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void stop() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Frames come in the camera's default NV21 format, whose first width x height bytes are the
	 * luminance plane.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded) return;
		try {
			final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false))));
			decoded = true;
			mainHandler.post(new Runnable() {
				public void run() {
					listener.onQrDecoded(new QRResult(result.getText()));
				}
			});
		} catch (ReaderException e) {
			// no readable QR code in this frame
		}
	}
}
