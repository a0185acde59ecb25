/*
 * Shows a set of pictures full screen in a ViewFlipper, one child per address. A dot row and a
 * page label track the shown picture. onCreate parses the addresses and adds one child and one dot
 * per address, then shows the clamped start index. A horizontal fling steps through the pictures
 * by calling show, which ignores indexes out of range, so paging stops at both ends. The save
 * button copies the shown picture's file from the image loader's disc cache into Pictures.
 */
package com.android.miaomiaojy.activity.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.localphotodemo.util.UniversalImageLoadTool;
import com.android.miaomiaojy.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.utils.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures full screen, one at a time. Extras: "intent_obj", the addresses each followed by
 * "|" ("a|b|"; one address alone may go without it), and "position", the index of the one to show
 * first. A swipe to the left shows the next, to the right the previous; the page number and the
 * dots tell which is shown; 保存 puts the shown one, once loaded, into the phone's Pictures folder.
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {
	private ViewFlipper pager;
	private LinearLayout dots;
	private TextView page;
	/**
	 * Index i here is also child i of pager and dot i of dots; show and onClick rely on this.
	 */
	private List<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_activity);
		pager = (ViewFlipper) findViewById(R.id.myfivepanelpager);
		dots = (LinearLayout) findViewById(R.id.position_view_group);
		page = (TextView) findViewById(R.id.tv_page);
		findViewById(R.id.saveImage).setOnClickListener(this);

		String all = getIntent().getStringExtra("intent_obj");
		// "a|b|" yields "a" and "b", and a null extra yields no addresses. Empty pieces, such as
		// the gap in "a||b", are dropped.
		for (String url : (all == null ? "" : all).split("\\|")) {
			if (!TextUtils.isEmpty(url)) {
				urls.add(url);
			}
		}
		for (String url : urls) {
			ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.viewpager_item, pager, false);
			// The loader fills the view later; the grey placeholder shows until then.
			UniversalImageLoadTool.disPlay(url, new ImageViewAware(image), R.drawable.default_image_grey);
			pager.addView(image);
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.hongsexiaodian);
			dot.setPadding(5, 0, 5, 0);
			dots.addView(dot);
		}
		int position = getIntent().getIntExtra("position", 0);
		// Clamps the start index: position 7 with 3 pictures shows index 2, and a negative one
		// shows 0. With no pictures it asks for 0, which show rejects.
		show(Math.max(0, Math.min(position, urls.size() - 1)));

		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the detector in the gesture, so it can report the
				// fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				// Only a mostly horizontal fling pages. Distances of dx = -120 and dy = 30 count
				// as a swipe left.
				if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
					// A leftward swipe (dx < 0) asks for the next picture. At either end show
					// rejects the index, so paging does not wrap.
					show(pager.getDisplayedChild() + (dx < 0 ? 1 : -1));
				}
				return true;
			}
		});
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	/** Shows the picture at index, when there is one. */
	private void show(int index) {
		// Rejects indexes outside the list, which covers the ends of paging and an empty list.
		if (index < 0 || index >= urls.size()) {
			return;
		}
		pager.setDisplayedChild(index);
		// Index 0 of 3 pictures reads "1/3".
		page.setText((index + 1) + "/" + urls.size());
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The shown picture's dot is fully opaque and the others are dimmed to 0.3.
			dots.getChildAt(i).setAlpha(i == index ? 1f : 0.3f);
		}
	}

	@Override
	public void onClick(View v) {
		if (urls.isEmpty()) {
			return;
		}
		String url = urls.get(pager.getDisplayedChild());
		// The loader's cached file for this address does not exist until the picture has finished
		// loading.
		File loaded = ImageLoader.getInstance().getDiscCache().get(url);
		if (loaded == null || !loaded.exists()) {
			Toast.makeText(this, "图片还没有加载完", Toast.LENGTH_SHORT).show();
			return;
		}
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The name is MD5Utils.encrypt of the address plus ".jpg". The cached bytes are copied
		// unchanged, whatever their format.
		File saved = new File(folder, MD5Utils.encrypt(url.getBytes()) + ".jpg");
		// The Pictures folder may not exist yet, and opening the output file needs it.
		folder.mkdirs();
		// try-with-resources closes both streams even when the copy fails.
		try (InputStream in = new FileInputStream(loaded); OutputStream out = new FileOutputStream(saved)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			Toast.makeText(this, "图片已保存到" + saved.getPath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
		}
	}
}
