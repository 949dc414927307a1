/*
 * Tests promoter QR codes through a real encoder and a ZXing decoder. decode reads a saved PNG
 * back to its text. savePicture writes a code into the camera folder as the newest picture, and
 * scanFromTheAlbum scans the newest album picture from the personal page. A code with an empty
 * tg_id must be shown but refused as invalid. A register code must open registration with the
 * promoter id filled in, and a buy code must offer an order and open the listings.
 */
package com.telralor.game.ui.promotioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telralor.game.host.AppTestBase;
import com.telralor.game.qrcode.encode.QrEncoder;
import com.telralor.game.ui.GameAuctionsFragment;
import com.telralor.game.ui.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Robolectric's native graphics mode gives bitmaps real pixels, which the encoder and decoder
 * need; the legacy mode does not render pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest extends AppTestBase {

    private static String decode(String file) throws Exception {
        Bitmap b = BitmapFactory.decodeFile(file);
        // One ARGB int per pixel, row by row with the stride equal to the width;
        // RGBLuminanceSource turns them into luminance, HybridBinarizer into black and white, and
        // QRCodeReader throws if no code is found.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /** A promoter's code saved as the newest picture of the phone's gallery. */
    private static void savePicture(String json) {
        // The JSON's hashCode is in the file name, so each payload gets its own file.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/qr" + json.hashCode() + ".png");
        assertTrue(QrEncoder.encode(PromotionQRCodeCreatorFrag.QR_URL_PREFIX + json, 280, 280, null, file.getPath()));
        // Dated a minute ahead so the file sorts as newest even against pictures saved at the
        // current time.
        file.setLastModified(System.currentTimeMillis() + 60000);
    }

    /** From the personal page: the QR icon, then a picture from the album. */
    private void scanFromTheAlbum() {
        app.click("PersonaPageTab", 0);
        app.click("iv_qrCode", 0);
        app.click("btn_album", 0);
        app.waitForNetwork();
    }

    @Test
    public void thePromoterCodeIsSavedAndItsEmptyPromoterIsRefused() throws Exception {
        launchToMain();
        closeDialogs();
        app.open(PromotionQRCodeCreatorFrag.class.getName());
        // The creator screen has written the register code to this path; its text must be the
        // prefix plus JSON with an empty tg_id.
        String file = PromotionQRCodeCreatorFrag.getQrFilePath("qr_register");
        assertEquals(PromotionQRCodeCreatorFrag.QR_URL_PREFIX + "{\"tg_id\":\"\",\"type\":\"register\"}", decode(file));
        app.back();

        scanFromTheAlbum();
        assertEquals(QRCodeScan.class.getName(), screen());
        assertEquals(PromotionQRCodeCreatorFrag.QR_URL_PREFIX + "{\"tg_id\":\"\",\"type\":\"register\"}", app.text("scan_result_tv"));
        // Even after the scan result is shown, an empty promoter id must be refused.
        assertEquals("无效的二维码!", app.text("buy_hint_text"));
    }

    @Test
    public void registerAndBuyLinksOpenRegistrationAndTheListings() throws Exception {
        launchToMain();
        closeDialogs();
        savePicture("{\"tg_id\":\"810002\",\"type\":\"register\"}");
        scanFromTheAlbum();
        assertEquals(RegisterActivity.class, app.activity().getClass());
        assertEquals("810002", app.text("register_tjcode"));
        app.back();
        // Waits after leaving registration so the next scan starts once the main screen's requests
        // are done.
        app.waitForNetwork();

        savePicture("{\"tg_id\":\"810002\",\"type\":\"buy\",\"buy\":{\"game\":\"glory\",\"category\":\"1\",\"seller_uuid\":\"u10002\"}}");
        scanFromTheAlbum();
        // startsWith because the hint goes on past the fixed greeting; the actual hint is the
        // failure message.
        assertTrue(app.text("buy_hint_text"), app.text("buy_hint_text").startsWith("好运到，马上下单"));
        app.click("confirm_btn", 0);
        app.waitForNetwork();
        assertEquals(GameAuctionsFragment.class.getName(), screen());
    }
}
