/*
 * Robolectric tests of the QR screens. They check that a scanned camera frame becomes a stored
 * route, that text without coordinate pairs is shown but stores nothing, that the location editor
 * shows a download-link code, and that a long stored route is split over several slider codes.
 * Helpers store a route in the database, build an NV21 preview frame from a QR matrix and push it
 * through the camera's preview callback, decode QR bitmaps back out of view backgrounds, and read
 * every stored point as one string.
 */
package com.torberio.pocketGulliver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torberio.QR.QRBitmapFactory;
import com.torberio.UI.SlideToConfirm;
import com.torberio.resolution.R;

import Lanrodor.route.RoutePoint;
import Lanrodor.routing.RouteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRJobsTest {

	@Before
	public void freshDatabase() {
		// the shared helper would otherwise keep the previous test's application
		RouteDatabaseHelper.instance = null;
		// AsyncTask background work runs synchronously where it is submitted instead of waiting in
		// a queue.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Stores a route through createRoute and places its points at the given coordinates (0 = left unset). */
	private static void storeRoute(double... latLng) {
		SQLiteDatabase db = RouteDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		List<String> names = new ArrayList<>();
		// There is one name per latitude/longitude pair, so four values give two points; an odd
		// trailing value is dropped by the integer division.
		for (int i = 0; i < latLng.length / 2; i++) names.add("P");
		// The loop below addresses the points as "P 1", "P 2", …, so createRoute must number the
		// stored names from 1.
		assertTrue(MultiTurnBase.createRoute("Tour", db, names));
		for (int i = 0; i < latLng.length / 2; i++)
			MultiTurnBase.updatePointCoordinates("P " + (i + 1), new RoutePoint(latLng[2 * i], latLng[2 * i + 1]), db);
	}

	private static QRScan startQrScan() {
		QRScan scan = Robolectric.buildActivity(QRScan.class).setup().get();
		// Lets the main-thread work delayed up to 1.1 s after setup run before the screen is used.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		return scan;
	}

	/** Decodes the QR bitmaps drawn as backgrounds of views of the given type, in view order. */
	private static List<String> codes(View v, Class<?> type) {
		List<String> out = new ArrayList<>();
		if (type.isInstance(v) && v.getBackground() instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) v.getBackground()).getBitmap();
			int[] px = new int[b.getWidth() * b.getHeight()];
			// Copies the ARGB pixels row by row with stride equal to the width, the layout
			// RGBLuminanceSource expects.
			b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			try {
				// PURE_BARCODE tells ZXing the image holds only the code; any decode failure falls
				// into the catch, and the view is skipped.
				out.add(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
						Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
			} catch (Exception notQr) {
				// a plain picture
			}
		}
		// Parents are visited before their children and children in index order, so the list
		// follows view order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			out.addAll(codes(((ViewGroup) v).getChildAt(i), type));
		return out;
	}

	private static List<String> slideCodes(Activity a) {
		return codes(a.getWindow().getDecorView(), SlideToConfirm.class);
	}

	private static String storedPoints() {
		// Gives one "name:lat,lng|" per point in sort order, or "" when nothing is stored; one
		// point yields "Tour:48.1,11.5|".
		Cursor c = RouteDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"select r.name, p.latitude, p.longitude from routes r join route_points p on p.route_ID = r._id order by p.sort_order", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(0)).append(':').append(c.getDouble(1)).append(',').append(c.getDouble(2)).append('|');
		c.close();
		return sb.toString();
	}

	@Test
	public void scannedFrameImportsRouteAndCloses() throws Exception {
		storeRoute(48.1, 11.5);
		QRScan scan = startQrScan();
		feed(scan, "39.5,-0.4|39.6,-0.3");
		assertEquals(scan.getString(R.string.SuccessByExport), ShadowToast.getTextOfLatestToast());
		String name = scan.getString(R.string.newRoute);
		// The import stores both pairs under the newRoute string as the route name.
		assertEquals(name + ":39.5,-0.4|" + name + ":39.6,-0.3|", storedPoints());
		// the route stored before is replaced, its stage kept in the backlog
		assertArrayEquals(new String[] { "P 1" }, new BacklogRoute(RouteDatabase.getInstance(scan).getReadableDatabase()).getKeys());
		// Slider codes print four decimals, so 39.5 becomes "39.5000", and each pair ends in '|'.
		assertTrue(slideCodes(scan).contains("39.5000,-0.4000|39.6000,-0.3000|"));
		ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
		// Within 12 s of the import, the screen has finished itself.
		assertTrue(scan.isFinishing());
	}

	@Test
	public void scannedTextImportsOnlyCoordinatePairs() throws Exception {
		ActivityController<QRScan> controller = Robolectric.buildActivity(QRScan.class).setup();
		feed(controller.get(), "no coordinates here");
		assertEquals("no coordinates here", ShadowToast.getTextOfLatestToast());
		assertEquals("", storedPoints());
		// The second frame only counts if the scanner works again after this pause and resume.
		controller.pause().stop().start().resume();
		// "39.5" has no longitude and "abc,1" is not numeric, so only 39.5,-0.4 is stored.
		feed(controller.get(), "39.5|abc,1|39.5,-0.4");
		assertEquals(controller.get().getString(R.string.newRoute) + ":39.5,-0.4|", storedPoints());
	}

	/** Feeds the camera of the screen a preview frame (NV21) showing the text as a QR code. */
	private static void feed(QRScan scan, String text) throws Exception {
		// The camera is a private field of the reader, so it is read by reflection.
		Camera camera = ReflectionHelpers.getField(scan.qrReader, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is a square with sides equal to the preview height; columns past its width are
		// painted white below.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// NV21 is a full-size luma plane plus an interleaved chroma plane of half that size;
		// 640x480 gives 307200 + 153600 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, so the frame stays grey-scale; the luma bytes are overwritten
		// next.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				nv21[y * size.width + x] = (byte) (x < m.getWidth() && m.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(nv21);
		// Runs the results the callback posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void locationEditorShowsDownloadLinkQr() {
		Intent edit = new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("39.4699,-0.3763"));
		About about = Robolectric.buildActivity(About.class, edit).setup().get();
		ShadowLooper.idleMainLooper();
		// Exactly one RelativeLayout background decodes, and it gives the download URL.
		assertEquals(Arrays.asList(about.getString(R.string.AppDownloadURL)),
				codes(about.getWindow().getDecorView(), RelativeLayout.class));
	}

	@Test
	public void longRouteIsSplitToQrCapacityAndSkipsUnsetPoints() {
		// the first and the last point are left unset
		double[] pts = new double[2 * 202];
		StringBuilder all = new StringBuilder();
		for (int i = 1; i < 201; i++) {
			pts[2 * i] = 39 + i / 1000.0;
			pts[2 * i + 1] = -0.3 - i / 1000.0;
			// Locale.US forces '.' as the separator. Every pair here is 16 characters
			// ("39.0010,-0.3010|"), so 200 pairs make 3200.
			all.append(String.format(java.util.Locale.US, "%.4f,%.4f|", pts[2 * i], pts[2 * i + 1]));
		}
		storeRoute(pts);
		List<String> codes = slideCodes(startQrScan());
		// 3200 characters need exactly two codes at the QR capacity.
		assertEquals(2, codes.size());
		int total = 0;
		for (String code : codes) {
			assertTrue(code.length() <= QRBitmapFactory.getMaxCapacity());
			assertTrue(all.toString().contains(code));
			total += code.length();
		}
		// Every code is a substring, and the lengths add up to the whole, so the split loses and
		// repeats nothing, and the two zero points add no text.
		assertEquals(all.length(), total);
	}
}
