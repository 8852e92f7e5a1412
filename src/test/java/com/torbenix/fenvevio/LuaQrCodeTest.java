/*
 * Tests both QR calls. QRCODE_SCAN asks for the camera permission, opens the scan activity, and
 * answers with the scanned text or a cancel code, finishing the activity either way. SHOW_QRCODE
 * draws the given text into the image of a dialog. The test decodes that image back with ZXing to
 * prove the code holds the text.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Selberix.lxqw.AppHost;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torbenix.fenvevio.scan.base.QRConstants;
import com.torbenix.fenvevio.scan.base.ScanQrCodeActivity;
import com.torbenix.fenvevio.scan.qrcode.core.QrCodeView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LuaQrCodeTest {

    @Test
    public void scanHandsTheCameraResultOrTheCancelBack() throws Exception {
        AppHost app = AppHost.startAgreed();
        LuaVm.async("QRCODE_SCAN", 111, "{}");
        AppHost.answerPermissions(app.startNext(), false, true);
        // A permanent refusal answers with the no-permission error code and never opens the
        // scanner.
        assertEquals(QRConstants.ERR_CODE.ERR_SCAN_HAS_NO_PERMISSION, LuaVm.answer(111).getInt("code"));

        LuaVm.async("QRCODE_SCAN", 112, "{}");
        AppHost.answerPermissions(app.startNext(), true, false);
        // Once the permission is granted the next activity is the scanner; the QR view, the
        // container's first child, is fed text as if the camera had read it.
        ScanQrCodeActivity scan = (ScanQrCodeActivity) app.startNext();
        ViewGroup container = (ViewGroup) scan.findViewById(R.id.qrcodeViewContainer);
        ((QrCodeView) container.getChildAt(0)).deliverText("lxqw://login?code=42");
        JSONObject result = LuaVm.answer(112);
        assertTrue(result.getBoolean("succ"));
        assertEquals("lxqw://login?code=42", result.getString("data"));
        assertTrue(scan.isFinishing());

        LuaVm.async("QRCODE_SCAN", 113, "{}");
        // The third scan opens the scanner directly, with no request activity first, since the
        // grant from call 112 still holds.
        scan = (ScanQrCodeActivity) app.startNext();
        // The close button answers succ false with the cancelled code and finishes the scanner.
        scan.findViewById(R.id.close).performClick();
        JSONObject cancel = LuaVm.answer(113);
        assertFalse(cancel.getBoolean("succ"));
        assertEquals(QRConstants.ERR_CODE.ERR_SCAN_CANCELLED, cancel.getInt("code"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void showQrCodeDrawsTheText() throws Exception {
        AppHost.startAgreed();
        LuaVm.invoke("SHOW_QRCODE", "{\"text\":\"https://g.cn/invite?u=7\"}");
        AlertDialog dialog = (AlertDialog) AppHost.showingDialog();
        // The QR image is the only child of the dialog's custom view.
        ImageView view = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The bitmap pixels become a ZXing luminance source; the PURE_BARCODE hint tells the
        // reader the image holds nothing but the code.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("https://g.cn/invite?u=7", new QRCodeReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        // The image is 70% of the 320-pixel test screen width: (int) (320 × 0.7) = 224.
        assertEquals((int) (320 * 0.7f), code.getWidth());

        LuaVm.invoke("SHOW_QRCODE", "{\"text\":\"\"}");
        // Empty text opens no new dialog, so the earlier one is still the showing dialog.
        assertEquals(dialog, AppHost.showingDialog());
    }
}
