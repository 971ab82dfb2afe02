/*
 * Full-screen pager that shows a list of remote images, with a row of dot indicators and a button
 * that saves the image currently shown. onCreate reads the image list and starting index from the
 * intent. init then starts one asynchronous load per image and initDot builds one dot per image.
 * Each finished load writes its bitmap into the shared images list and rebuilds the adapter. The
 * bitmap field holds the save target, and num counts saves since the last page change.
 */
package com.welvatra.hx.workring.pic;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvatra.hx.common.AppUtils;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.workring.bean.AttachmentUrlBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看较大图片
 *
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private List<Image> images;// 下载到的图片(Bitmap)集合
	private ImageAdapter adapter;// 图片适配器
	private MyViewPager pager;// 声明画廊对象
	private List<ImageView> imageViewDot;// 包含操作小点的集合
	private List<AttachmentUrlBean> attachmentUrlBeans = new ArrayList<AttachmentUrlBean>();// 包含图片位置链接的集合
	private LinearLayout linearLayoutDots;// 包含操作小点的布局（画廊指示器）
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView saveImg;
	/**
	 * Starting page index taken from the intent, then the page selected. It also decides which
	 * initial load becomes the save target.
	 */
	private int location = 0;
	/**
	 * Bitmap the save button writes. It is set by whichever load callback matches the page in
	 * location, and is null until the first such callback runs.
	 */
	private Bitmap bitmap = null;
	/**
	 * Successful saves since the last page change: 0 allows a save, 1 only shows an already-saved
	 * toast. onPageSelected resets it to 0.
	 */
	private int num = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load)
				.showImageForEmptyUri(R.drawable.load).cacheInMemory()
				.cacheOnDisc().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		pager = (MyViewPager) findViewById(R.id.my_pager);
		linearLayoutDots = (LinearLayout) findViewById(R.id.layout_dot_cycle);
		saveImg = (ImageView) findViewById(R.id.savepic_img);
		saveImg.setOnClickListener(this);
		System.out.println("pager:" + pager);
		images = new ArrayList<Image>();// 实例化图片集合
		
		// The intent must carry a non-empty list under "url" and an index under "location" inside
		// it, because init, initDot and the dot highlight below index the list directly.
		attachmentUrlBeans = (List<AttachmentUrlBean>) getIntent().getSerializableExtra("url");
		location = getIntent().getIntExtra("location", 0);

		init();
		initDot();
		pager.setAdapter(new ImageAdapter(images));
		pager.setCurrentItem(location);
		imageViewDot.get(location).setBackgroundResource(
				R.drawable.bd);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(final int position) {
				// Resetting the counter lets the newly shown page be saved once, even if the
				// previous page was already saved.
				num = 0;
				// 之后完成的加载以当前页为准
				location = position;
				for (int i = 0; i < attachmentUrlBeans.size(); i++) {
					if (i == position) {
						imageViewDot.get(i).setBackgroundResource(
								R.drawable.bd);
					} else {
						imageViewDot.get(i).setBackgroundResource(
								R.drawable.hd);
					}
				}
				ImageLoader.getInstance().loadImage(	// 开始异步加载图片
						new StringBuilder().append(Constants.IP_NOW).append(attachmentUrlBeans.get(position).getFilePath()).toString(), // 图片地址
						options, new SimpleImageLoadingListener() {
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// A finished load becomes the save target only if its page is still shown.
								if (position != pager.getCurrentItem()) {
									return;
								}
								// 记录当前页的图片，供保存使用
								if (bitmap != null && !bitmap.isRecycled()) {
									bitmap = null;
								}
								bitmap = loadedImage;
							};
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
							};
						});
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}



	/**
	 * 初始化操作小点的方法
	 */
	private void initDot() {
		imageViewDot = new ArrayList<ImageView>();
		for (int i = 0; i < attachmentUrlBeans.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.hd);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imageView.setId(1000 + i);
			imageViewDot.add(imageView);
			linearLayoutDots.addView(imageView, layoutParams);
		}
	}

	private void init() {
		for (int i = 0; i < attachmentUrlBeans.size(); i++) {
			// Captured copy of the index for the callbacks. It shadows the num field, so the
			// comparisons below use the image index, not the save counter.
			final int num = i;
			final Image image = new Image();
			// The Image is added before loading starts, so the list size matches the URL count and
			// indexes stay aligned when loads finish out of order.
			images.add(image);
			ImageLoader.getInstance().loadImage(	// 开始异步加载图片
					new StringBuilder().append(Constants.IP_NOW).append(attachmentUrlBeans.get(i).getFilePath()).toString(), // 图片地址
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							
							images.get(num).setBitmap(loadedImage);// 将图片添加到集合中
							// Rebuilding the adapter is what shows the new bitmap. The pager is
							// then kept on the page it was showing.
							int current = pager.getCurrentItem();
							pager.setAdapter(new ImageAdapter(images));
							pager.setCurrentItem(current);
							// Compared with location at callback time, so if the user has already
							// moved to this page, the initial load still sets the save target.
							// Example: start at 0, swipe to 2, then image 2 finishes; 2 equals
							// location 2, so bitmap becomes image 2.
							if (num == location) {
								bitmap = loadedImage;
							}
						};
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							// Shows the placeholder drawable while loading. For the starting page it
							// also becomes the save target until the real image arrives.
							Resources res = getResources();
							BitmapDrawable bd = (BitmapDrawable) res
									.getDrawable(R.drawable.load);
							Bitmap bm = bd.getBitmap();
							if (num == location) {
								bitmap = bm;
							}
							images.get(num).setBitmap(bm);
						};
					});
		}

	}

	/**
	 * Pointer-down position kept by TounchListener to tell a tap from a drag.
	 */
	PointF prev = new PointF();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savepic_img:
			// After one save succeeds on this page, a second tap only shows the already-saved
			// toast and writes nothing.
			if (num == 0) {
				saveImg(bitmap);
			} else if( num == 1){
				// A duration argument of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(this, "图片已保存", 0).show();
			}
			break;
		}
	}

	private void saveImg(Bitmap b) {
				String path = Environment.getExternalStorageDirectory()
						.getPath()
						+ File.separator
						+ "clcw"
						+ "/"
						+ "SaveImg" + "/";

				// The name comes only from AppUtils.getStringToday(), so saves that yield the same
				// string replace each other; the existing file is deleted first.
				File mediaFile = new File(path + File.separator
						+ AppUtils.getStringToday() + ".jpg");
				if (mediaFile.exists()) {
					mediaFile.delete();
				}
				if (!new File(path).exists()) {
					new File(path).mkdirs();
				}
				try {
					mediaFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(mediaFile);
					// Encodes as PNG; the quality value 100 has no effect for PNG.
					b.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
					// The counter only rises after the stream closes without an IOException, so a
					// failed save can be tried again.
					num++;
					Toast.makeText(this, "保存成功", 0).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "保存失败", 0).show();
				}
				System.gc();
	}



	/**
	 * 图片滑动的适配器
	 *
	 */
	public class ImageAdapter extends PagerAdapter {
		private List<Image> list;

		/**
		 * 根据图片集合创建适配器
		 *
		 * @param list
		 *            图片集合
		 */
		public ImageAdapter(List<Image> list) {
			this.list = list;
		}

		/**
		 * 将一个组件容器中的内容移除
		 *
		 * @param container
		 *            组件容器
		 * @param position
		 *            移除的对象编号
		 * @param object
		 *            要移除的对象
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Counts the outer images list rather than list; both are the same object because
			// every adapter here is built from images.
			return images.size();
		}

		public View instantiateItem(ViewGroup container, int position) {
			Image image = list.get(position);
			// 超级图片控件
			MyPhotoView pv = null;
			if (image != null) {
				System.out.println("context:" + container.getContext());
				pv = new MyPhotoView(container.getContext());
				pv.setImage(image.getBitmap());
			}
			// The -1 values are MATCH_PARENT for width and height, so each page fills the pager.
			container.addView(pv, -1, -1);
			return pv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class TounchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				prev.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				// An up event at exactly the down coordinates counts as a tap and closes the
				// activity; any movement, such as a swipe, leaves it open.
				if (event.getX() == prev.x && event.getY() == prev.y) {
					finish();
				}
				break;
			}
			return true;
		}
	}
}
