/*
 * Lets the user pan and pinch-zoom an image behind a fixed crop frame, then saves what lies inside
 * the frame. initCropImage decodes the image from a content Uri or a file path in the intent
 * extras and sizes the frame from layoutSize or isPhoto. onWindowFocusChanged then fits the image
 * to the frame with a fresh matrix. onTouch edits the image matrix as fingers move, and keeps the
 * last touch point, pinch distance and up-event flags in fields between calls. On save,
 * captureCropArea copies the frame area from cropLayout's drawing cache, the copy is written to
 * the image cache directory, and its path is returned as the activity result.
 */
package com.draverix.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import display.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import util.DensityUtils;
import util.ImageUtils;
import util.StorageUtils;
import app.feedback.StatusBarUtils;

public class CorpImgActivity extends AppCompatActivity implements View.OnTouchListener {

	public final static String TAG = "CorpImgActivity";

	/**
	 * Extra key for a Uri read through the content resolver. If IMAGE_PATH_KEY is also present,
	 * that image replaces this one, because the path is decoded second.
	 */
	public static String IMAGE_URL_KEY = "image_url";
	/**
	 * Extra key for an input file path, and also the result key that holds the path of the saved
	 * crop.
	 */
	public static String IMAGE_PATH_KEY = "image_path";

	public RelativeLayout cropLayout;
	public View cropSelectView;
	public ImageView cropImageView;

	/**
	 * Recycled and set to null on save. onWindowFocusChanged skips fitting while it is null.
	 */
	public Bitmap sourceBitmap; // 原图

	/**
	 * Gap between cropLayout and the centred frame, recomputed on each capture.
	 */
	public int offsetX, offsetY;

	// 上次触点位置
	public float lastX;
	/**
	 * Pointer position from the previous DOWN or drag MOVE. Each drag step moves the image by the
	 * difference from this point.
	 */
	public float lastY;

	/**
	 * Starts at 0, which equals dragMode, so one finger drags until a second finger far enough
	 * away switches to zoomMode.
	 */
	public int touchMode;

	public final int zoomMode = 1;
	public final int dragMode = 0;

	// Remember some things for zooming
	public float pinchDistance = 1f;
	/**
	 * Midpoint of the two fingers when zoom starts. It stays fixed for the rest of that pinch and
	 * is the centre of every scale step.
	 */
	public PointF midPoint = new PointF();

	/**
	 * These two flags record whether ACTION_POINTER_UP and ACTION_UP have arrived. Only when both
	 * have arrived, in either order, does the gesture go back to drag mode.
	 */
	public boolean secondaryPointerUp;
	public boolean pointerUp;

	/**
	 * With no layoutSize extra, this default falls to the final else branch in initCropImage, the
	 * same 300x160dp frame that any unrecognised size gets.
	 */
	public String layoutSize = "4x2";
	public boolean isPhoto = false;

	/**
	 * 截取图片
	 */
	private Bitmap captureCropArea() {

		// The cache holds the whole layout as drawn, image and frame together, so the crop shows
		// the image exactly as it was panned and zoomed.
		cropLayout.setDrawingCacheEnabled(true);
		cropLayout.buildDrawingCache();

		// The frame is centred, so its offset is half the leftover space. For a 1080px layout and
		// a 900px frame, offsetX is 90.
		offsetX = (cropLayout.getWidth() - cropSelectView.getWidth()) / 2;
		offsetY = (cropLayout.getHeight() - cropSelectView.getHeight()) / 2;

		// Every side is trimmed by 8dp. At density 3 that is 24px, so the 900px frame above gives
		// a crop that starts at x 114 and is 852px wide.
		int offset = DensityUtils.dip2px(this, 8f);

		Bitmap cameraBitmap = cropLayout.getDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(cameraBitmap, offsetX + offset, offsetY + offset,
				cropSelectView.getWidth() - offset * 2, cropSelectView.getHeight() - offset * 2);

		// The cache is dropped only after createBitmap has copied the region out.
		cropLayout.destroyDrawingCache();

		return bitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtils.setTranslucent(CorpImgActivity.this, 0);

		setContentView(R.layout.activity_corp_img);
		ButterKnife.bind(this);

		findViews();

		initCropImage();
	}

	/**
	 * 初始化要裁剪的图片
	 */
	private void initCropImage() {

		// 获取图片
		Bundle data = getIntent().getExtras();

		// Either source may be given. If both are, the path branch below runs last and its bitmap
		// is the one kept.
		if (data != null && data.containsKey(IMAGE_URL_KEY)) {

			Uri imageUrl = (Uri) data.get(IMAGE_URL_KEY);
			if (imageUrl != null) {
				try {
					// A failed decode leaves sourceBitmap null, which makes onWindowFocusChanged
					// skip fitting.
					sourceBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUrl));
					cropImageView.setImageBitmap(sourceBitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		if (data != null && data.containsKey(IMAGE_PATH_KEY)) {

			String imagePath = (String) data.get(IMAGE_PATH_KEY);
			if (imagePath != null) {
				try {
					sourceBitmap = BitmapFactory.decodeStream(new FileInputStream(imagePath));
					// Only path sources are rotated, by the angle ImageUtils.getRotateDegree
					// reports for the file. Uri sources are shown as decoded.
					int imageRotate = ImageUtils.getRotateDegree(imagePath);
					if (imageRotate != 0) {
						sourceBitmap = ImageUtils.rotateBitmap(sourceBitmap, imageRotate);
					}
					cropImageView.setImageBitmap(sourceBitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// isPhoto is read only when there is no layoutSize extra. A null layoutSize value matches
		// no branch below and gets the default frame.
		if (data != null && data.containsKey("layoutSize")) {
			String size = data.getString("layoutSize");
			layoutSize = size;
		} else {
			if (data != null && data.containsKey("isPhoto")) {
				isPhoto = data.getBoolean("isPhoto");
			}
		}

		// Each branch sets the frame size in dp and centres it in cropLayout. isPhoto takes
		// priority over layoutSize.
		if (isPhoto) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropSelectView.getLayoutParams();
			params.width = ScreenUtils.dpToPx(CorpImgActivity.this, 140f);
			params.height = ScreenUtils.dpToPx(CorpImgActivity.this, 110f);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if ("1x1".equals(layoutSize)) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropSelectView.getLayoutParams();
			params.width = ScreenUtils.dpToPx(CorpImgActivity.this, 100f);
			params.height = ScreenUtils.dpToPx(CorpImgActivity.this, 100f);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

		} else if ("2x2".equals(layoutSize)) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropSelectView.getLayoutParams();
			params.width = ScreenUtils.dpToPx(CorpImgActivity.this, 160f);
			params.height = ScreenUtils.dpToPx(CorpImgActivity.this, 160f);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

		} else if ("4x1".equals(layoutSize)) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropSelectView.getLayoutParams();
			params.width = ScreenUtils.dpToPx(CorpImgActivity.this, 300f);
			params.height = ScreenUtils.dpToPx(CorpImgActivity.this, 80f);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

		} else if ("4x3".equals(layoutSize)) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropSelectView.getLayoutParams();
			params.width = ScreenUtils.dpToPx(CorpImgActivity.this, 300f);
			params.height = ScreenUtils.dpToPx(CorpImgActivity.this, 240f);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

		} else if ("4x4".equals(layoutSize)) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropSelectView.getLayoutParams();
			params.width = ScreenUtils.dpToPx(CorpImgActivity.this, 300f);
			params.height = ScreenUtils.dpToPx(CorpImgActivity.this, 320f);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

		} else {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropSelectView.getLayoutParams();
			params.width = ScreenUtils.dpToPx(CorpImgActivity.this, 300f);
			params.height = ScreenUtils.dpToPx(CorpImgActivity.this, 160f);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

		}


	}

	private void findViews() {

		// Must run before initCropImage, which reads cropSelectView and cropImageView.
		cropSelectView = (View) findViewById(R.id.crop_handler_select);
		cropImageView = (ImageView) findViewById(R.id.crop_handler_img);
		cropLayout = (RelativeLayout) findViewById(R.id.crop_handler_layout);

		// Touches on the image view, not on the frame, drive pan and zoom.
		cropImageView.setOnTouchListener(this);
	}

	/**
	 * Determine the midpoint between the first two fingers
	 */
	private void computeMidpoint(PointF point, MotionEvent event) {
		// Averages the first two pointers. For (100,200) and (300,400) the midpoint is (200,300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 计算两点之间的距离
	 */
	private float computeSpacing(MotionEvent event) {

		// Distance between the first two pointers, so offsets of 3 and 4 give 5. If the pointer
		// lookup throws, the method returns 0, which callers treat as no reading.
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);

			return (float) Math.sqrt(x * x + y * y);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int maskedAction = event.getAction() & event.getActionMasked();

		switch (maskedAction) {

			// Only records the start point. Nothing moves until ACTION_MOVE.
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE: {

				Matrix matrix = cropImageView.getImageMatrix();

				// In drag mode the image follows the finger by the change since the last event.
				// For example, lastX 100 and a current x of 130 translate the image by 30px.
				if (touchMode == dragMode) { // 拖动

					// 计算到上次触点的距离
					float px = event.getX() - lastX;
					float py = event.getY() - lastY;

					// 平移变化
					matrix.postTranslate(px, py);
					// 记录触点变化
					lastX = event.getX();
					lastY = event.getY();

				} else if (touchMode == zoomMode && !secondaryPointerUp
						&& !pointerUp) {

					// Scaling is incremental. Each move scales by the ratio to the previous
					// distance and then stores the new one, so going from 200px to 220px scales by
					// 1.1 around midPoint.
					float newDistance = computeSpacing(event);

					if (newDistance != 0 && pinchDistance != 0) {
						float scale = newDistance / pinchDistance;
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);

						// 更新距离
						pinchDistance = newDistance;
					}

				}

				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: {

				// A second finger starts zoom only when the two pointers are more than 10px apart.
				// Otherwise the mode stays the same, though pinchDistance still takes the reading.
				// The flags are reset so leftovers from an earlier gesture cannot end this one
				// early.
				float newDistance = computeSpacing(event);

				if (newDistance != 0f) {
					pinchDistance = newDistance;

					if (pinchDistance > 10f) {
						// 处理多点触摸松开顺序问题
						secondaryPointerUp = false;
						pointerUp = false;
						touchMode = zoomMode;

						// 计算中点
						computeMidpoint(midPoint, event);
					}
				}

				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {

				secondaryPointerUp = true;

				// 触发器处理顺序不一致
				if (pointerUp) {
					secondaryPointerUp = false;
					pointerUp = false;
					touchMode = dragMode;
					pinchDistance = 1f;
				}
				break;

			}

			case MotionEvent.ACTION_UP:
				// Mirrors the POINTER_UP case: whichever of the two events arrives second does the
				// reset.
				pointerUp = true;
				if (secondaryPointerUp) {
					secondaryPointerUp = false;
					pointerUp = false;
					touchMode = dragMode;
					pinchDistance = 1f;
				}
				break;

			default:
				break;
		}

		// Redraws after every event so matrix changes appear. Returning true consumes the event,
		// so the later MOVE and UP events keep arriving.
		cropImageView.invalidate();

		return true; // imageMatrix 操作结束
	}

	@OnClick({R.id.back_bt, R.id.save_bt})
	public void OnClick(View view) {
		switch (view.getId()) {

			case R.id.back_bt: {
				// Leaves without setting a result.
				finish();
			}
			break;
			case R.id.save_bt: {
				// The capture has to happen before sourceBitmap is recycled below, because the
				// drawing cache draws the image view.
				Bitmap bitmap = captureCropArea();
				File file = null;

				try {
					file = ImageUtils.saveBitmap(StorageUtils.getImageCacheDir(this).getPath(), bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (sourceBitmap != null) {
					sourceBitmap.recycle();
					sourceBitmap = null;
				}

				// If saving failed, file stays null and no result is set, so the caller gets the
				// default canceled result.
				if (file != null) {
					Intent intent = new Intent();
					intent.putExtra(IMAGE_PATH_KEY, file.getPath());
					setResult(RESULT_OK, intent);
				}
				finish();
			}
			break;

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Runs each time the window gains focus, resetting any pan and zoom. Nothing is done when
		// sourceBitmap could not be decoded. Portrait images are fitted to the frame width and others to the
		// frame height, then centred. For example, a 1000x2000 image with a 900px frame gives
		// scale 0.9 and newH 1800.
		if (hasFocus && sourceBitmap != null) {
			int w = cropLayout.getWidth();
			int h = cropLayout.getHeight();

			int dw = sourceBitmap.getWidth();
			int dh = sourceBitmap.getHeight();

			int selW = cropSelectView.getWidth();
			int selH = cropSelectView.getHeight();
			int newW = selW;
			int newH = selH;

			float scale = 1f; // 缩放比例

			if (dw < dh) {
				scale = 1f * selW / (1f * dw);
				newH = (int) (scale * dh);

			} else {
				scale = 1f * selH / (1f * dh);
				newW = (int) (scale * dw);
			}

			Matrix matrix = new Matrix();

			matrix.postScale(scale, scale);

			// Centres the scaled image in cropLayout using integer division. With h 1920 and newH
			// 1800 the top edge is at 60px. An image larger than the layout gets a negative
			// offset.
			matrix.postTranslate((w - newW) / 2, (h - newH) / 2);

			// MATRIX scale type makes the view apply the matrix set next instead of fitting the
			// image itself.
			cropImageView.setScaleType(ImageView.ScaleType.MATRIX);
			cropImageView.setImageMatrix(matrix);
			cropImageView.setImageBitmap(sourceBitmap);

		}

	}


}
