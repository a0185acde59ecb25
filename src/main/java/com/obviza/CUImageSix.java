/*
 * Custom LinearLayout that shows up to six images from a URL list, inflating a fixed layout with
 * six ImageViews and a container layout2 in its constructor. A caller passes the list and a cell
 * size to setListImageUrls, which hides the whole view for an empty or null list, sizes every
 * cell, then calls showImageView. showImageView reveals the first N cells, starts loading each URL
 * into its cell and attaches a click handler. Each handler reports its cell, 1-based position and
 * URL to the CUImageClickListener registered through setCUImageClickListener, read at click time.
 */
package com.obviza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.localphotodemo.imageaware.RotateImageViewAware;
import com.android.localphotodemo.util.UniversalImageLoadTool;
import com.android.miaomiaojy.R;
import com.utils.Mlog;

import java.util.List;

public class CUImageSix extends LinearLayout {
	
	/**
	 * Size of the last list given to setListImageUrls, or whatever setImageCount stored; starts at
	 * 1 before any list is set.
	 */
	private int imageCount =1;
	
	/**
	 * rootView is what inflate returns with this as parent, which is this view itself, so hiding
	 * it hides the whole component; layout2 is shown only for four or more images.
	 */
	private View rootView,layout2;

	/**
	 * 6个ImageView
	 */
	private ImageView imageView1,imageView2,imageView3,imageView4,imageView5,imageView6;
	
	/**
	 * One instance, rebuilt on each setListImageUrls call, is set on all six cells, so they share
	 * one size object.
	 */
	private LayoutParams mLayoutParams;

	/**
	 * Held by reference, not copied; showImageView reads URLs from it by index.
	 */
	private List<String> listImageUrls;
	
	/**
	 * May be null, in which case clicks are ignored.
	 */
	private CUImageClickListener mListener;
	

	/**
	 * The cells and layout2 are looked up once here; every later call reuses these references.
	 */
	public CUImageSix(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.cu_image_layout, this);
		layout2 =  rootView.findViewById(R.id.layout2);
		imageView1 =  (ImageView) rootView.findViewById(R.id.image1);
		imageView2 =  (ImageView) rootView.findViewById(R.id.image2);
		imageView3 =  (ImageView) rootView.findViewById(R.id.image3);
		imageView4 =  (ImageView) rootView.findViewById(R.id.image4);
		imageView5 =  (ImageView) rootView.findViewById(R.id.image5);
		imageView6 =  (ImageView) rootView.findViewById(R.id.image6);

	}

	/**
	 * Returns the same list object passed to setListImageUrls, or null before the first call.
	 */
	public List<String> getListImageUrls() {
		return listImageUrls;
	}
	/**
	 * @param listImageUrls
	 * @param width
	 * @param hight
	 */
	public void setListImageUrls(final List<String> listImageUrls,int width,int hight) {
		// Stored before the size check, so even an empty or null list replaces the previous one.
		this.listImageUrls = listImageUrls;
		try{
			// A null list throws here and the catch below hides the view.
			imageCount = listImageUrls.size();
			// Zero hides the view and returns before any cell is touched, so the cells keep their
			// earlier images and handlers.
			if(imageCount <=0){
				rootView.setVisibility(View.GONE);
				return;
			}
			rootView.setVisibility(View.VISIBLE);
			if(imageCount <=3){
				layout2.setVisibility(View.GONE);
			}else{
				layout2.setVisibility(View.VISIBLE);
			}
			
			// Each cell gets width minus 8 px and the given height, plus a 2 px right margin; for
			// example width 120 and height 90 give 112×90 cells.
			mLayoutParams = new LayoutParams(width-8, hight);
			mLayoutParams.rightMargin = 2;
			
			imageView1.setLayoutParams(mLayoutParams);
			imageView2.setLayoutParams(mLayoutParams);
			imageView3.setLayoutParams(mLayoutParams);
			imageView4.setLayoutParams(mLayoutParams);
			imageView5.setLayoutParams(mLayoutParams);
			imageView6.setLayoutParams(mLayoutParams);
			
			// Counts above 6 match no case in showImageView, so no URL is loaded and the cells
			// keep their earlier visibility and handlers.
			showImageView(imageCount);
		}catch(Exception e){
			// Any failure in the block above, not only a null list, ends with the view hidden and
			// this same message.
			e.printStackTrace();
			rootView.setVisibility(View.GONE);
			Mlog.e("images size must be > 0.");
			return;
		}

	}

	public int getImageCount() {
		return imageCount;
	}

	/**
	 * Only stores the number; the cells are not redrawn, and the next setListImageUrls call
	 * overwrites this value.
	 */
	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	/**
	 * Can be set before or after the list, because the click handlers read mListener only when
	 * clicked.
	 */
	public void setCUImageClickListener(CUImageClickListener litsenner) {
		this.mListener = litsenner;
	}
	/**
	 * 显示1--6个imageview
	 * @param totalImageCount
	 */
	private void showImageView(int totalImageCount) {
		// Each case makes cells 1..N VISIBLE and the rest INVISIBLE, which keeps their space in
		// the layout so visible cells do not shift. It then loads URL i−1 into cell i with the
		// grey placeholder and gives cell i a handler with position i. Cells past N keep any
		// handler from an earlier, longer list.
		switch (totalImageCount) {
		case 1:
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			imageView6.setVisibility(View.INVISIBLE);
			
			// List index is zero-based while the reported position is one-based: cell 1 takes
			// get(0).
			UniversalImageLoadTool.disPlay(  listImageUrls.get(0), new RotateImageViewAware(imageView1, listImageUrls.get(0)),R.drawable.default_image_grey);
			imageView1.setOnClickListener(new OnCUImageClickListener(imageView1,1,listImageUrls.get(0)));
			break;
		case 2:
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			imageView6.setVisibility(View.INVISIBLE);
			
			UniversalImageLoadTool.disPlay( listImageUrls.get(0), new RotateImageViewAware(imageView1, listImageUrls.get(0)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(1), new RotateImageViewAware(imageView2, listImageUrls.get(1)),R.drawable.default_image_grey);
			imageView1.setOnClickListener(new OnCUImageClickListener(imageView1,1,listImageUrls.get(0)));
			imageView2.setOnClickListener(new OnCUImageClickListener(imageView2,2,listImageUrls.get(1)));
			break;
		case 3:
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.VISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			imageView6.setVisibility(View.INVISIBLE);
			
			
			UniversalImageLoadTool.disPlay( listImageUrls.get(0), new RotateImageViewAware(imageView1, listImageUrls.get(0)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(1), new RotateImageViewAware(imageView2, listImageUrls.get(1)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(2), new RotateImageViewAware(imageView3, listImageUrls.get(2)),R.drawable.default_image_grey);
			
			imageView1.setOnClickListener(new OnCUImageClickListener(imageView1,1,listImageUrls.get(0)));
			imageView2.setOnClickListener(new OnCUImageClickListener(imageView2,2,listImageUrls.get(1)));
			imageView3.setOnClickListener(new OnCUImageClickListener(imageView3,3,listImageUrls.get(2)));
			break;
		case 4:
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.VISIBLE);
			imageView4.setVisibility(View.VISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			imageView6.setVisibility(View.INVISIBLE);
			
			
			UniversalImageLoadTool.disPlay( listImageUrls.get(0), new RotateImageViewAware(imageView1, listImageUrls.get(0)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(1), new RotateImageViewAware(imageView2, listImageUrls.get(1)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(2), new RotateImageViewAware(imageView3, listImageUrls.get(2)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(3), new RotateImageViewAware(imageView4, listImageUrls.get(3)),R.drawable.default_image_grey);
			
			imageView1.setOnClickListener(new OnCUImageClickListener(imageView1,1,listImageUrls.get(0)));
			imageView2.setOnClickListener(new OnCUImageClickListener(imageView2,2,listImageUrls.get(1)));
			imageView3.setOnClickListener(new OnCUImageClickListener(imageView3,3,listImageUrls.get(2)));
			imageView4.setOnClickListener(new OnCUImageClickListener(imageView4,4,listImageUrls.get(3)));
			
			break;
		case 5:
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.VISIBLE);
			imageView4.setVisibility(View.VISIBLE);
			imageView5.setVisibility(View.VISIBLE);
			imageView6.setVisibility(View.INVISIBLE);
			
			UniversalImageLoadTool.disPlay( listImageUrls.get(0), new RotateImageViewAware(imageView1, listImageUrls.get(0)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(1), new RotateImageViewAware(imageView2, listImageUrls.get(1)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(2), new RotateImageViewAware(imageView3, listImageUrls.get(2)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(3), new RotateImageViewAware(imageView4, listImageUrls.get(3)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(4), new RotateImageViewAware(imageView5, listImageUrls.get(4)),R.drawable.default_image_grey);
			
			imageView1.setOnClickListener(new OnCUImageClickListener(imageView1,1,listImageUrls.get(0)));
			imageView2.setOnClickListener(new OnCUImageClickListener(imageView2,2,listImageUrls.get(1)));
			imageView3.setOnClickListener(new OnCUImageClickListener(imageView3,3,listImageUrls.get(2)));
			imageView4.setOnClickListener(new OnCUImageClickListener(imageView4,4,listImageUrls.get(3)));
			imageView5.setOnClickListener(new OnCUImageClickListener(imageView5,5,listImageUrls.get(4)));
			break;
		case 6:
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.VISIBLE);
			imageView4.setVisibility(View.VISIBLE);
			imageView5.setVisibility(View.VISIBLE);
			imageView6.setVisibility(View.VISIBLE);
			
			UniversalImageLoadTool.disPlay( listImageUrls.get(0), new RotateImageViewAware(imageView1, listImageUrls.get(0)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(1), new RotateImageViewAware(imageView2, listImageUrls.get(1)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(2), new RotateImageViewAware(imageView3, listImageUrls.get(2)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(3), new RotateImageViewAware(imageView4, listImageUrls.get(3)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(4), new RotateImageViewAware(imageView5, listImageUrls.get(4)),R.drawable.default_image_grey);
			UniversalImageLoadTool.disPlay( listImageUrls.get(5), new RotateImageViewAware(imageView6, listImageUrls.get(5)),R.drawable.default_image_grey);
			
			imageView1.setOnClickListener(new OnCUImageClickListener(imageView1,1,listImageUrls.get(0)));
			imageView2.setOnClickListener(new OnCUImageClickListener(imageView2,2,listImageUrls.get(1)));
			imageView3.setOnClickListener(new OnCUImageClickListener(imageView3,3,listImageUrls.get(2)));
			imageView4.setOnClickListener(new OnCUImageClickListener(imageView4,4,listImageUrls.get(3)));
			imageView5.setOnClickListener(new OnCUImageClickListener(imageView5,5,listImageUrls.get(4)));
			imageView6.setOnClickListener(new OnCUImageClickListener(imageView6,6,listImageUrls.get(5)));
			break;
		}
	}
	/**
	 * Captures its cell, position and URL when showImageView runs, so later changes to the list do
	 * not change what a click reports.
	 */
	private class OnCUImageClickListener implements OnClickListener {
		private ImageView imageView;
		private int position = 0;
		private String imageUrl;

		public OnCUImageClickListener(ImageView imageView, int position,String imageUrl) {
			this.position = position;
			this.imageUrl  = imageUrl;
			this.imageView = imageView;
		}

		@Override
		public void onClick(View v) {
			// Reads the outer field at click time. It passes the captured cell rather than v,
			// which is the same view because the handler is set on that cell.
			if(mListener != null){
				mListener.onImageClicked(this.imageView, position, imageUrl);
			}
		}
	};

	/**
	 * image点击事件监听
	 */
	public interface CUImageClickListener {
		/**
		 * position runs from 1 to 6, url is the list entry at position − 1, and view is the
		 * clicked cell.
		 */
		public void onImageClicked(View view, int position, String url);
	}
}
