/*
 * Hosts a ZXing CaptureManager on a DecoratedBarcodeView for a single scan started in onCreate,
 * and forwards pause, resume, destroy, saved state and key presses to it.
 */
package core.pelviria.events.eventCard;

import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import core.pelviria.utils.PelviriaActivity;

import miraro.pelviria.R;

    public class Activity_Scanner extends PelviriaActivity {

    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        barcodeView = findViewById(R.id.barcode_scanner);

        captureManager = new CaptureManager(this, barcodeView);
        // Scan options are read from the launching intent and restored from saved state; decode()
        // then waits for one barcode, which is returned to the caller.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the barcode view handles are consumed; all other keys go to the normal activity
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }


}
