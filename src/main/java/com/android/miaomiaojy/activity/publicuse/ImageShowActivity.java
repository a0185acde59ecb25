/*
 * Shows one image full screen, loaded asynchronously by ImageLoader from the "IMGPATH" extra after
 * a "-1" or "-2" suffix before ".jpg" is dropped. The image view is sized to the screen, and the
 * load callback shows the bitmap as is, scales it when it exceeds the screen, or closes the
 * activity when no bitmap was loaded.
 */
package com.android.miaomiaojy.activity.publicuse;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.miaomiaojy.R;
import com.utils.ImageLoader;

public class ImageShowActivity extends Activity {
	private ImageView imageView;
	String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		path = this.getIntent().getExtras().getString("IMGPATH");
		System.out.println(path);
		// For example "photo-2.jpg" becomes "photo.jpg"; the "-1" form is checked first.
		if(path.indexOf("-1.jpg")!=-1){
			path = path.replace("-1.jpg", ".jpg");
		}else if(path.indexOf("-2.jpg")!=-1){
			path = path.replace("-2.jpg", ".jpg");
		}
		System.out.println(path);
		 // Window features must be requested before setContentView, which Android enforces.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏显示
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);                
		Display display = getWindowManager().getDefaultDisplay();
		final int screenWidth = display.getWidth();
		final int screenHeight =display.getHeight();
		setContentView(R.layout.activity_imageshow);
		imageView = (ImageView) findViewById(R.id.imageView1);
		
	    LinearLayout.LayoutParams paramsImg = (LinearLayout.LayoutParams) imageView.getLayoutParams();
	    paramsImg.width = screenWidth;
	    paramsImg.height = screenHeight;
		ImageLoader loader = new ImageLoader(this, path, 0, 0, new ImageLoader.Callback() {
			@Override
			public void postLoad(ImageLoader loader) {
				if (loader.bitmap == null) {
					finish();
				} else {
					
					int bitmapWidth = loader.bitmap.getWidth();
					int bitmapHeight = loader.bitmap.getHeight();
					if(bitmapWidth <= screenWidth && bitmapHeight <= screenHeight){
						
					    imageView.setImageBitmap(loader.bitmap);
					}else{
						// Only one target dimension is given and the other is 0: a 2000x1000
						// bitmap on a 1080-wide screen calls zoomImage(bitmap, 1080, 0), while a
						// taller-than-wide bitmap gets the screen height instead.
						imageView.setImageBitmap(ImageLoader.zoomImage(loader.bitmap, 
								bitmapWidth >= bitmapHeight ? screenWidth : 0, 
							    bitmapWidth < bitmapHeight ? screenHeight : 0));
					}
				}
			}
		});

		loader.execute(0);
	}

}
