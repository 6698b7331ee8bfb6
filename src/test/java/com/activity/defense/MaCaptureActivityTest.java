/*
 * Adding a device by QR code is tested along the screens a user passes through. openScanner goes
 * from an account with no panel to the scanner. One test renders a real QR code into a camera
 * preview frame; the other calls handleDecode directly with crafted results. The scan-result
 * dialog is found through ShadowDialog, and its device id is checked before a button is pressed.
 * Outcomes are read from the database, toasts and whether the scanner is finishing.
 */
package com.activity.defense;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.view.ScanResultDeviceDialog;
import com.zendevel.R;
import com.zxing.camera.CameraManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a device by QR code: My Home, the add-device screen, the hint, then the scanner. */
@RunWith(RobolectricTestRunner.class)
public class MaCaptureActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// The phone is on silent: closing the beep's file descriptor needs java.io opened to
		// Robolectric, which this JVM does not do.
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/** From an account with no panel to the scanner, its preview surface made as the host makes it. */
	private MaCaptureActivity openScanner() throws Exception {
		// The account's platform data lists one device whose id matches the codes used in these
		// tests.
		start(m_tmp, true, "[device QR000001]\nPsw = QR000001\n").findViewById(R.id.tv_burglar_arm).performClick();
		open(MaAddDevActivity.class).findViewById(R.id.btn_add_by_qr).performClick();
		open(MaCaptureHintActivity.class).findViewById(R.id.btn_capture_scan_start).performClick();
		MaCaptureActivity capture = open(MaCaptureActivity.class);
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		return capture;
	}

	private static Dialog confirmDialog(String strDevId) throws Exception {
		// The decode result is handled asynchronously, so the test waits until the latest dialog
		// is the scan-result dialog and is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScanResultDeviceDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(strDevId, ((TextView) dialog.findViewById(R.id.tv_deviceId)).getText().toString());
		return dialog;
	}

	@Test
	public void scannedDeviceCodeIsAddedAndSaved() throws Exception {
		MaCaptureActivity capture = openScanner();
		// The camera is held in a private field of CameraManager, read by reflection so the test
		// can invoke its preview callback.
		Field field = CameraManager.class.getDeclaredField("m_camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		// A preview frame (Y plane first) with the code in the middle.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix matrix = new QRCodeWriter().encode("{\"D\":\"QR000001\",\"T\":\"88\"}", BarcodeFormat.QR_CODE, 100, 100);
		// The frame has a full luma plane plus half that size again for chroma, filled with 0xff
		// so the whole frame starts white.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 0xff);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					// Each dark module becomes a 0 luma byte, offset so the 100 by 100 code sits
					// in the middle. For a 640 by 480 preview the offsets would be 270 across and
					// 190 down.
					data[(y + (size.height - matrix.getHeight()) / 2) * size.width + x + (size.width - matrix.getWidth()) / 2] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(data);
		// In this dialog the negative button confirms the add; the scanner then closes and the
		// device is in the database.
		confirmDialog("QR000001").findViewById(R.id.btn_negative).performClick();
		waitFor(capture::isFinishing);
		assertEquals("QR000001", new MaDataBase(capture).fetchDeviceAllData().get(0).get("DevId"));
	}

	@Test
	public void unknownDeviceAndOtherCodesAreRefused() throws Exception {
		MaCaptureActivity capture = openScanner();
		// A device JSON whose id the platform does not know still opens the dialog.
		capture.handleDecode(new Result("{\"DevID\":\"QR000009\"}", null, null, BarcodeFormat.QR_CODE), null);
		confirmDialog("QR000009").findViewById(R.id.btn_negative).performClick();
		final String strNoDev = RuntimeEnvironment.getApplication().getString(R.string.cmd_result_06);
		// The platform refuses the unknown device with a toast, and the scanner stays open for
		// another try.
		waitFor(() -> strNoDev.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(capture.isFinishing());
		// A code that is not device JSON gives the code-error toast at once and closes the
		// scanner.
		capture.handleDecode(new Result("http://example.invalid/", null, null, BarcodeFormat.QR_CODE), null);
		assertEquals(capture.getString(R.string.add_device_code_error), ShadowToast.getTextOfLatestToast());
		waitFor(capture::isFinishing);
	}
}
