/*
 * Lets the user pick pictures from the phone's DCIM and Pictures folders and returns them to the
 * caller. A worker thread walks both folders and builds a map from each folder that directly holds
 * pictures to its pictures, newest first. It then hands the map to the UI thread, which fills the
 * folder list. The folder list and the picture grid share one body and only one shows at a time.
 * The photos field is null while the folder list shows, and chosen gathers ticks from every folder
 * until 确定 sends them back.
 */
package com.android.localphotodemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.localphotodemo.bean.PhotoInfo;
import com.android.localphotodemo.util.UniversalImageLoadTool;
import com.android.miaomiaojy.R;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks pictures from the phone: first the folders under DCIM and Pictures that hold pictures,
 * then the pictures of the folder tapped, each tap ticking or unticking one (in any number of
 * folders). 确定 finishes with RESULT_OK and the ticked ones as the extra "img", an
 * ArrayList&lt;PhotoInfo&gt; in the order they were ticked; 返回 goes back from a folder to the
 * folders, and from the folders closes the picker with nothing picked.
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener {
	/**
	 * Checked against the lowercased name, so "IMG.JPG" becomes "img.jpg" and matches ".jpg".
	 */
	private static final String[] PICTURE_TYPES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	private TextView title;
	private TextView ok;
	private View folderView;
	private GridView photoView;
	/**
	 * A folder gets an entry only when find adds a picture to it, so every list here has at least
	 * one item; FolderAdapter relies on this for its cover. LinkedHashMap keeps the scan order.
	 */
	private Map<File, List<PhotoInfo>> folders = new LinkedHashMap<File, List<PhotoInfo>>();
	/**
	 * The keys of folders in the same order, so a list position maps straight to its folder.
	 */
	private List<File> folderList = new ArrayList<File>();
	/** The pictures of the open folder; null while the folders show. */
	private List<PhotoInfo> photos;
	/**
	 * Matching is by object identity, since PhotoInfo does not override equals. This works because
	 * each picture has exactly one PhotoInfo, held in folders. It is an ArrayList so it can go
	 * into the result Intent as a Serializable extra.
	 */
	private ArrayList<PhotoInfo> chosen = new ArrayList<PhotoInfo>();
	private BaseAdapter folderAdapter;
	private BaseAdapter photoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		title = (TextView) findViewById(R.id.title);
		ok = (TextView) findViewById(R.id.btnright);
		ok.setOnClickListener(this);
		findViewById(R.id.btnback).setOnClickListener(this);
		ViewGroup body = (ViewGroup) findViewById(R.id.body);
		// Inflated without attaching and then added by hand; the grid starts hidden so the folder
		// list shows first.
		folderView = getLayoutInflater().inflate(R.layout.fragment_photofolder, body, false);
		photoView = (GridView) getLayoutInflater().inflate(R.layout.fragment_photoselect, body, false);
		body.addView(folderView);
		body.addView(photoView);
		photoView.setVisibility(View.GONE);

		ListView listView = (ListView) folderView.findViewById(R.id.listView);
		folderAdapter = new FolderAdapter();
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File folder = folderList.get(position);
				// A non-null photos marks a folder as open; onBackPressed and PhotoAdapter both
				// read it.
				photos = folders.get(folder);
				title.setText(folder.getName());
				photoAdapter.notifyDataSetChanged();
				folderView.setVisibility(View.GONE);
				photoView.setVisibility(View.VISIBLE);
			}
		});
		photoAdapter = new PhotoAdapter();
		photoView.setAdapter(photoAdapter);
		photoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoInfo photo = photos.get(position);
				// remove returns false when the picture was not ticked, so one call either unticks
				// it or tells us to tick it.
				if (!chosen.remove(photo)) {
					chosen.add(photo);
				}
				// With three ticked the button reads "确定(3)"; with none it reads plain "确定".
				ok.setText(chosen.isEmpty() ? "确定" : "确定(" + chosen.size() + ")");
				photoAdapter.notifyDataSetChanged();
			}
		});

		// listFiles and lastModified touch storage, so the scan runs off the UI thread. It fills a
		// local map, and folders and folderList are changed only inside runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				final Map<File, List<PhotoInfo>> found = new LinkedHashMap<File, List<PhotoInfo>>();
				find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
				find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						folders.putAll(found);
						folderList.addAll(found.keySet());
						folderAdapter.notifyDataSetChanged();
						// The spinner is hidden even when nothing was found; the toast below
						// covers that case.
						folderView.findViewById(R.id.loadingLay).setVisibility(View.GONE);
						if (folderList.isEmpty()) {
							Toast.makeText(SelectPhotoActivity.this, "手机里没有图片", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** Adds the pictures in folder and the folders under it, the newest first in each. */
	private static void find(File folder, Map<File, List<PhotoInfo>> found) {
		// listFiles gives null for a path that is not a readable folder, which ends that branch of
		// the scan.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		// Sorts newest first: files changed at 200 and 100 come out as 200, then 100. Subfolders
		// are sorted in with the files, so they are also scanned newest first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			String name = file.getName().toLowerCase();
			// Names starting with "." are skipped, for both files and folders.
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				// Pictures in a subfolder go under that subfolder's own key. A folder that holds
				// only subfolders gets no entry.
				find(file, found);
				continue;
			}
			for (String type : PICTURE_TYPES) {
				if (name.endsWith(type)) {
					if (!found.containsKey(folder)) {
						found.put(folder, new ArrayList<PhotoInfo>());
					}
					found.get(folder).add(new PhotoInfo(file.getAbsolutePath()));
					// Stops after the first matching type so a file is added only once.
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnright) {
			Intent data = new Intent();
			data.putExtra("img", chosen);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// The back button in the title bar takes the same path as the hardware back key.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (photos != null) {
			// chosen is left as it is, so ticks survive going back and opening another folder.
			photos = null;
			title.setText("选择图片");
			photoView.setVisibility(View.GONE);
			folderView.setVisibility(View.VISIBLE);
			return;
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folderList.size();
		}

		@Override
		public Object getItem(int position) {
			return folderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_photofolder, parent, false);
			}
			File folder = folderList.get(position);
			List<PhotoInfo> inFolder = folders.get(folder);
			ImageView cover = (ImageView) convertView.findViewById(R.id.imageView);
			// Each list is non-empty, so get(0) always exists; it is the folder's newest picture.
			UniversalImageLoadTool.disPlay(inFolder.get(0).getPath_file(), new ImageViewAware(cover), R.drawable.default_image_grey);
			((TextView) convertView.findViewById(R.id.info)).setText(folder.getName());
			((TextView) convertView.findViewById(R.id.num)).setText(inFolder.size() + "张");
			return convertView;
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports no rows while the folder list shows and photos is null.
			return photos == null ? 0 : photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_selectphoto, parent, false);
			}
			// The tick mark is redrawn from chosen on every bind, so recycled cells never keep
			// another picture's tick.
			PhotoInfo photo = photos.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
			UniversalImageLoadTool.disPlay(photo.getPath_file(), new ImageViewAware(image), R.drawable.default_image_grey);
			((ImageView) convertView.findViewById(R.id.selectImage))
					.setImageResource(chosen.contains(photo) ? R.drawable.gou_selected : R.drawable.gou_normal);
			return convertView;
		}
	}
}
