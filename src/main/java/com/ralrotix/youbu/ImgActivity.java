/*
 * Gets a profile picture from the camera or the gallery, cuts it to a centred SIDE-pixel square,
 * writes it as JPEG and hands it to imgCuted, an empty hook for subclasses. showDialog starts one
 * of two activities for result, and onActivityResult sends both request codes through the same
 * crop step.
 */
package com.ralrotix.youbu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.ralrotix.base.ui.BaseActivity;
import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像：拍照或从相册选择，裁成正方形存到 imagePath()，再交给 imgCuted
 */
public class ImgActivity extends BaseActivity {

	private static final String TAG = "ImgActivity";
	private static final int RC_CAMERA = 200;
	private static final int RC_PICK = 201;
	private static final int SIDE = 300;

	protected void showDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_CAMERA);
						} else {
							startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RC_PICK);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result with no Intent, ends here without a message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap picture = null;
		if (requestCode == RC_CAMERA) {
			// The camera intent is started without an output file, so the picture comes back as a
			// Bitmap in the data extra.
			picture = data.getParcelableExtra("data");
		} else if (requestCode == RC_PICK && data.getData() != null) {
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				// The gallery image is first copied into imagePath() and decoded from that file;
				// crop later overwrites the same file.
				UtilFile.saveFile(in, imagePath(), false);
				picture = BitmapFactory.decodeFile(imagePath());
			} catch (IOException | RuntimeException e) {
				O.e(TAG, "pick", e);
			}
		}
		if (picture == null) {
			// Results for other request codes return silently; only the two picker requests show a
			// failure message.
			if (requestCode == RC_CAMERA || requestCode == RC_PICK) {
				O.show(this, "读取图片失败");
			}
			return;
		}
		imgCuted(crop(picture));
	}

	/**
	 * The middle square of the picture at SIDE pixels, saved to imagePath().
	 */
	private Bitmap crop(Bitmap picture) {
		// Centre crop: a 640x480 picture gives side 480 and offsets 80 and 0, and that square is
		// then scaled to 300 by 300.
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		Bitmap cropped = Bitmap.createScaledBitmap(square, SIDE, SIDE, true);
		try (FileOutputStream out = new FileOutputStream(imagePath())) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			O.e(TAG, "crop", e);
		}
		return cropped;
	}

	/**
	 * Called with the cropped picture, which imagePath() then holds.
	 */
	public void imgCuted(Bitmap bitmap) {
	}

	protected String imagePath() {
		return new File(getFilesDir(), "avatar.jpg").getPath();
	}

	protected String compresImgPath() {
		return new File(getFilesDir(), "avatar_small.jpg").getPath();
	}
}
