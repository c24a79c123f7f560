package pk.meltatec.shbcareers;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * This view never opens or releases the camera, and surfaceDestroyed does nothing. Stopping the
 * preview and releasing the camera are left to the owner.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback focusCallback;

	public CameraPreview(Context context, Camera camera,
			Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback focusCallback) {
		super(context);

		this.camera = camera;
		this.previewCallback = previewCallback;
		this.focusCallback = focusCallback;
		this.surfaceHolder = this.getHolder();
		this.surfaceHolder.addCallback(this);
		// Push buffers are required for camera preview before Android 3.0; later versions ignore
		// this setting.
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		try {
			// A failure is only logged, and the preview then has no surface until surfaceChanged
			// retries.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("DBG", "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Make sure to stop the preview before resizing or reformatting it.

		if (this.surfaceHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// start preview with new settings
		try {
			// Hard code camera surface rotation 90 degs for portrait
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(this.surfaceHolder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			// autoFocus is valid only while the preview runs, so it must follow startPreview. Any
			// failure in this block is logged and the preview stays stopped.
			camera.autoFocus(focusCallback);
		} catch (Exception e) {
			Log.d("DBG",
					"Error starting camera preview: " + e.getMessage());
		}

	}

}
