/*
 * Shows a portrait camera preview, passes each preview frame to a ZBar ImageScanner and acts on
 * the first frame that decodes. A valid URL opens in a viewer and "job_id:<id>" opens
 * ShowJobDetails; any other text shows an invalid-code toast, and every decoded result closes this
 * screen. onResume opens the camera, builds the scanner and adds a CameraPreview wired to the
 * preview and autofocus callbacks, while onPause and onBackPressed release the camera. The shared
 * scanning flag stops the once-a-second refocus loop that the autofocus callback and runnable keep
 * going through the handler.
 */
package pk.meltatec.shbcareers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.Toast;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import pk.meltatec.finja.R;

public class QRActivity extends BaseActivity {

    private boolean finished = false;
    /**
     * Gates autoFocusRunnable; it is cleared whenever the camera is released or a result is
     * handled, and set again in onResume.
     */
    private boolean scanning = true;
    /**
     * Recreated in each onResume; autoFocusCallback posts the refocus runnable to it.
     */
    private Handler handler;
    private Camera camera;
    private CameraPreview cameraPreview;
    /**
     * Rebuilt on each onResume and used by previewCallback for every frame.
     */
    ImageScanner scanner;
    private Toolbar toolbar;


    private void setupToolbar() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Scan QR");

    }

    static {
        // Runs once when the class is loaded, before any ImageScanner is created.
        System.loadLibrary("iconv");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_scan);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViewById(R.id.toolbar_animate);

        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setupToolbar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.main, menu);

        // The Search item is matched by this title string in onOptionsItemSelected, so both places
        // must change together.
        menu.add("Search")
                .setIcon(R.drawable.search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean goBack = false;

        if (item != null) {
            // Home/up closes the screen, hides the keyboard and returns true without calling the
            // base class.
            if (item.getItemId() == android.R.id.home) {
                goBack = true;
                finish();
                Navigator.hideKeyboard(this);
            }
        }
        if (!goBack) {
            if (item.getTitle().equals("Search"))

            {
                startActivity(new Intent(this, SearchActivity.class));
            }
            // Every other item, including Search after SearchActivity is started, is also passed
            // to the base class.
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is given back while the scanner is away; onResume opens it and adds a new
        // preview, so the old preview goes too.
        releaseCamera();
        ((FrameLayout) findViewById(R.id.cameraPreview)).removeView(cameraPreview);
    }


    @Override
    public void onBackPressed() {


        // Clearing scanning first stops a pending autoFocusRunnable from focusing the camera being
        // shut down; releaseCamera then finds the camera and releases it.
        scanning = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            cameraPreview.getHolder().removeCallback(cameraPreview);
            camera.stopPreview();
        }
        finished = true;
        releaseCamera();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler = new Handler();
        // onPause stopped the scanning along with the camera.
        scanning = true;
        camera = openCamera();
        scanner = new ImageScanner();
        // On symbol type 0 (all symbols), a density of 3 makes ZBar scan every third pixel row and
        // column, so each frame is scanned faster but less thoroughly.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // A busy or missing camera gets no preview.
        if (camera != null) {
            cameraPreview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
            preview.addView(cameraPreview);
        }

    }

    /**
     * Returns null instead of throwing, so callers must check the result as onResume does.
     */
    public static Camera openCamera() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }


    /**
     * The surface callback is removed before release, and the field is nulled so a later call
     * (onBackPressed followed by onPause) does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            scanning = false;
            cameraPreview.getHolder().removeCallback(cameraPreview);
            camera.release(); // release the camera for other applications
            camera = null;
        }
    }

    /**
     * Posted one second after each focus attempt; the scanning check ends the chain once the
     * camera is released or a result is handled.
     */
    private Runnable autoFocusRunnable = new Runnable() {

        @Override
        public void run() {
            if (scanning) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // Wraps the raw frame bytes as an 8-bit greyscale Y800 image, sized from the camera's
            // current preview size.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // scanImage returns the number of symbols found; 0 leaves everything as is and waits
            // for the next frame.
            int result = scanner.scanImage(barcode);

            if (result != 0) {
                SymbolSet syms = scanner.getResults();
                // When several symbols decode in one frame, only the last one's data is kept.
                String QRCString = "";
                for (Symbol sym : syms) {
                    QRCString = sym.getData();
                }

                if (URLUtil.isValidUrl(QRCString)) {

                    // Each branch stops in the same order: it clears scanning, detaches the frame
                    // and surface callbacks, stops the preview and finishes before starting any
                    // next screen.
                    scanning = false;
                    QRActivity.this.camera.setPreviewCallback(null);
                    cameraPreview.getHolder().removeCallback(cameraPreview);
                    QRActivity.this.camera.stopPreview();
                    finished = true;

                    finish();

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(QRCString));
                    startActivity(i);

                } else if (QRCString.split(":")[0].equals("job_id")) {

                    if (QRCString.split(":").length == 2) {


                        scanning = false;
                        QRActivity.this.camera.setPreviewCallback(null);
                        cameraPreview.getHolder().removeCallback(cameraPreview);
                        QRActivity.this.camera.stopPreview();
                        finished = true;

                        finish();

                        Intent detailIntent = new Intent(QRActivity.this, ShowJobDetails.class);
                        detailIntent.putExtra("jid", QRCString.split(":")[1]);
                        detailIntent.putExtra("typeOfJobs", "QR");
                        startActivity(detailIntent);

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_qr_msg), Toast.LENGTH_LONG).show();
                        scanning = false;
                        QRActivity.this.camera.setPreviewCallback(null);
                        cameraPreview.getHolder().removeCallback(cameraPreview);
                        QRActivity.this.camera.stopPreview();
                        finished = true;

                        finish();
                    }


                } else {

                    // Text that is neither a URL nor a job code still ends the scan rather than
                    // waiting for another frame.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_qr_msg), Toast.LENGTH_LONG).show();

                    scanning = false;
                    QRActivity.this.camera.setPreviewCallback(null);
                    cameraPreview.getHolder().removeCallback(cameraPreview);
                    QRActivity.this.camera.stopPreview();
                    finished = true;

                    finish();

                }
            }
        }
    };


    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Success and failure both schedule another attempt after 1000 ms, and the loop
            // continues until autoFocusRunnable finds scanning false.
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };

}
