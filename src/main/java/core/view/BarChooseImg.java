/*
 * Builds its bottom panel in code, then starts the camera or the gallery picker for a result with
 * the request codes RESULT_TAKE_PHOTO or RESULT_LOCAL_PHOTO. The superclass handles those results
 * first, and this page stays open only while a crop is pending.
 */
package core.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import core.container.AllActivity;

import java.io.File;
import java.util.Calendar;

/**
 * 选择头像：底部弹出“拍照 / 从相册选择 / 取消”。拍到或选到的图片交给 AllActivity 的
 * onActivityResult 裁剪，裁剪结果的路径记在 listAllChoosedUrl 里，由 UserSet 在 onResume 上传。
 * 裁剪返回或中途取消后关闭本页。
 */
public class BarChooseImg extends AllActivity implements View.OnClickListener {

	/** 相机照片的保存位置（file: Uri 字符串），拍照返回后据此裁剪 */
	public static String path;

	private Button takePhoto;
	private Button localPhoto;
	private Button cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, hence before setContentView
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.BOTTOM);
		root.setBackgroundColor(Color.parseColor("#66000000"));
		// 点空白处关闭
		root.setOnClickListener(this);
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		// A clickable panel consumes taps that land on it, so only taps on the dimmed area outside
		// reach the root's listener and close the page.
		panel.setClickable(true);
		takePhoto = addButton(panel, "拍照");
		localPhoto = addButton(panel, "从相册选择");
		cancel = addButton(panel, "取消");
		root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private Button addButton(LinearLayout panel, String text) {
		Button btn = new Button(this);
		btn.setText(text);
		btn.setOnClickListener(this);
		panel.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return btn;
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by identity; the root and the cancel button both fall to the final
		// branch.
		if (v == takePhoto) {
			File dir = new File(Environment.getExternalStorageDirectory().getPath(), "/wytd/camera/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Named by the current time in milliseconds, so each shot gets its own file.
			File file = new File(dir, Calendar.getInstance().getTimeInMillis() + ".jpg");
			// Static, so it outlives this instance until the crop step reads it.
			path = Uri.fromFile(file).toString();
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(it, RESULT_TAKE_PHOTO);
		} else if (v == localPhoto) {
			Intent it = new Intent(Intent.ACTION_PICK);
			it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(it, RESULT_LOCAL_PHOTO);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 与 AllActivity 的判断一致：这两种情况下裁剪已经开始，等裁剪返回
		boolean cropping = (requestCode == RESULT_LOCAL_PHOTO && data != null)
				|| (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK);
		// A gallery pick with data or a camera shot with RESULT_OK keeps the page for the crop; a
		// cancelled camera shot or any other request code closes it.
		if (!cropping) {
			finish();
		}
	}
}
