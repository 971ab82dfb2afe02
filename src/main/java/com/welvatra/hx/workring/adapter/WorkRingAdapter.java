/*
 * Binds a list of post items to list rows; each row shows the author's avatar, name with a gender
 * icon, release time as relative text or a date, place, text, one large picture or a grid of
 * attachments, and the praise, collect, reply and share counts. setDataChanged must run before
 * rows are drawn, because it fills the per-position flag map that getView reads to decide whether
 * an item has pictures. Taps on a picture open the picture viewer with the item index and picture
 * index. The praise and collect areas post to the server through ServerAdaptor, then change the
 * item's state and count in place and invalidate the list so the rows are rebuilt. The reply area
 * and the avatar open other screens with the item's data or author id.
 */
package com.welvatra.hx.workring.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AppUtils;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.workring.activity.DiscussActivity;
import com.welvatra.hx.workring.activity.WorkPersonActivity;
import com.welvatra.hx.workring.bean.AttachmentUrlBean;
import com.welvatra.hx.workring.bean.JokeBeanContent;
import com.welvatra.hx.workring.pic.MainActivity;
import com.welvatra.hx.workring.view.ItemPopHomeWindow;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class WorkRingAdapter extends BaseAdapter {

	/**
	 * 点击放大
	 * 
	 * @param item
	 *            弹出第几个
	 * @param location
	 *            第几页
	 */
	void clickEnlarge(int item, int location) {
		// item is the index into jokeBeans and location is the picture within that item; the whole
		// attachment list goes along so the viewer can page through every picture of the item, and
		// the cast lets it be stored as a Serializable extra.
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("item", item);
		intent.putExtra("location", location);
		intent.putExtra("url",
				(Serializable) jokeBeans.get(item).getAttachmentUrl());
		mContext.startActivity(intent);
	};

	/**
	 * These view fields are overwritten by every getView call, so they only point at the row being
	 * built during that call; the click listeners capture the final index i instead of reading
	 * these fields later.
	 */
	ImageView ivUserIcon;

	TextView tvUserName;

	TextView tvTime;

	TextView tvLocation;

	ImageView ivContent;

	TextView tvContent;

	TextView tvZan;

	TextView tvShare;

	TextView tvCollect;

	TextView tvDiscuss;

	RelativeLayout rlZan;

	RelativeLayout rlLike;

	RelativeLayout rlDiscuss;

	RelativeLayout rlShare;

	/**
	 * Replaced with a new grid and a new AttachmentChooseAdapter for each row, so the grid's data
	 * always belongs to the row just inflated.
	 */
	private AttachmentGridView attachmentGridView;// 网格控件

	private AttachmentChooseAdapter adapter;

	/**
	 * After setDataChanged this is the caller's own list object, not a copy; getView writes
	 * default counts into its items and the server callbacks change their praise and collect
	 * state, so the caller sees those changes too.
	 */
	private List<JokeBeanContent> jokeBeans = new ArrayList<JokeBeanContent>();

	/**
	 * Maps a list position to whether that item has at least one attachment; setDataChanged only
	 * puts entries and never clears the map, so entries for positions past a shorter new list stay
	 * from the old one.
	 */
	private Map<Integer, Boolean> flag;

	protected Context mContext;

	private LinearLayout.LayoutParams params;// 控件的大小

	private ProgressDialog pd;// 进度条

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	private DisplayImageOptions options2;// 图片

	/**
	 * Width passed to setWidth; until it is called it stays 0, which falls in the 720-or-less case
	 * when the four-picture grid is sized.
	 */
	private int width = 0;

	/**
	 * Parsed current time and parsed release time from the most recent getView call, used only to
	 * compute the elapsed time.
	 */
	private Date d1;

	private Date d2;

	/**
	 * Avatar options use the default avatar as both loading stub and empty-URL image, cache in
	 * memory and on disk, and draw the bitmap with rounded corners of radius 100; the shared
	 * ImageLoader singleton is then initialised with the default configuration for this context.
	 */
	public WorkRingAdapter(Context context) {
		mContext = context;
		flag = new HashMap<Integer, Boolean>();
		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar1)
				.showImageForEmptyUri(R.drawable.default_avatar1)
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(100))

				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	@Override
	public int getCount() {
		return jokeBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return jokeBeans.get(position);
	}

	/**
	 * Always 0, so the adapter gives the list no stable per-row ids.
	 */
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	/**
	 * 显示
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int i = position;
		// A new row is inflated on every call and convertView is not used, so each lookup and
		// listener below belongs to this fresh row.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.itemview_homelist, null);
		ivUserIcon = (ImageView) view.findViewById(R.id.ivUserIcon);
		tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		tvLocation = (TextView) view.findViewById(R.id.tvLocation);
		ivContent = (ImageView) view.findViewById(R.id.ivContent);
		tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvZan = (TextView) view.findViewById(R.id.tvZan);
		tvShare = (TextView) view.findViewById(R.id.tvShare);
		tvCollect = (TextView) view.findViewById(R.id.tvLike);
		tvDiscuss = (TextView) view.findViewById(R.id.tvDiscuss);
		rlDiscuss = (RelativeLayout) view.findViewById(R.id.rlDiscuss);
		rlLike = (RelativeLayout) view.findViewById(R.id.rlLike);
		rlShare = (RelativeLayout) view.findViewById(R.id.rlShare);
		rlZan = (RelativeLayout) view.findViewById(R.id.rlZan);

		attachmentGridView = (AttachmentGridView) view
				.findViewById(R.id.imageChooseGrid);
		adapter = new AttachmentChooseAdapter(mContext);
		attachmentGridView.setAdapter(adapter);

		// Null or empty counts are replaced by "0" in the item itself, so the TextViews show 0 and
		// the later Integer.parseInt in the callbacks gets a number; "".equals comes first so a
		// null value does not throw.
		if ("".equals(jokeBeans.get(position).getCollectNumber())
				|| jokeBeans.get(position).getCollectNumber() == null) {
			jokeBeans.get(position).setCollectNumber("0");
		}
		if ("".equals(jokeBeans.get(position).getPraiseNumber())
				|| jokeBeans.get(position).getPraiseNumber() == null) {
			jokeBeans.get(position).setPraiseNumber("0");
		}
		if ("".equals(jokeBeans.get(position).getReplyNumber())
				|| jokeBeans.get(position).getReplyNumber() == null) {

			jokeBeans.get(position).setReplyNumber("0");

		}

		if ("".equals(jokeBeans.get(position).getShareNumber())
				|| jokeBeans.get(position).getShareNumber() == null) {

			jokeBeans.get(position).setShareNumber("0");
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		java.util.Date date = new java.util.Date();
		sdf.format(date);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Relative time is computed only when the release time is exactly 19 characters, the
		// length of the yyyy-MM-dd HH:mm:ss pattern; any other non-null value is shown as it
		// stands.
		if (jokeBeans.get(position).getReleaseTime() != null
				&& !jokeBeans.get(position).getReleaseTime().equals("")
				&& jokeBeans.get(position).getReleaseTime().length() == 19) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The current time is formatted and parsed back with the same pattern, which drops the
			// milliseconds, so the difference below is a whole number of seconds in milliseconds.
			String nowDate1 = sdf1.format(new java.util.Date());

			try {
				d1 = df.parse(nowDate1);
				d2 = df.parse(jokeBeans.get(position).getReleaseTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Each unit below is the same millisecond difference divided by integer division, so
			// the values are truncated, not rounded.
			long diff = d1.getTime() - d2.getTime();

			long days = diff / (1000 * 60 * 60 * 24);

			long hour = diff / (1000 * 60 * 60);
			long min = diff / (1000 * 60);
			long sencond = diff / (1000);
			// The first band that holds wins: 90,000 ms gives 90 seconds and 1 minute, shown as 1
			// minute ago; 5 hours shows 5 hours ago; 50 hours fails the hour band and shows 2 days
			// ago. A difference of 0, a future time, or 3 days or more falls to the else branch,
			// which shows the first 10 characters, the date part.
			if (sencond< 60 &&sencond>0) {
				tvTime.setText(String.valueOf(sencond) + "秒前");
			} else if (min < 60&&min>0) {
				tvTime.setText(String.valueOf(min) + "分钟前");
			} else if (hour < 24&&hour>0) {
				tvTime.setText(String.valueOf(hour) + "小时前");
			} else if (days < 3&&days>0) {

				tvTime.setText(String.valueOf(days) + "天前");
			} else {
				String jokeDate = jokeBeans.get(position).getReleaseTime()
						.substring(0, 10);
				tvTime.setText(jokeDate);
			}

		} else {
			tvTime.setText(jokeBeans.get(position).getReleaseTime());
		}

		// The place label is hidden when the place is null or empty.
		if (!"".equals(jokeBeans.get(position).getPlace())
				&& jokeBeans.get(position).getPlace() != null) {
			tvLocation.setText(jokeBeans.get(position).getPlace());
		} else {

			tvLocation.setVisibility(View.GONE);
		}
		tvUserName.setText(jokeBeans.get(position).getNickName());

		// Sex "1" shows the woman icon, "0" the man icon, and anything else clears the icon;
		// setBounds is needed because setCompoundDrawables draws a drawable with the bounds it
		// already has.
		if (jokeBeans.get(position).getSex() != null
				&& "1".equals(jokeBeans.get(position).getSex())) {

			Drawable left = mContext.getResources().getDrawable(
					R.drawable.woman);
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			tvUserName.setCompoundDrawables(left, null, null, null);
		} else if (jokeBeans.get(position).getSex() != null
				&& "0".equals(jokeBeans.get(position).getSex())) {

			Drawable left = mContext.getResources()
					.getDrawable(R.drawable.man);
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			tvUserName.setCompoundDrawables(left, null, null, null);

		} else {
			tvUserName.setCompoundDrawables(null, null, null, null);

		}
		tvCollect.setText(jokeBeans.get(position).getCollectNumber());

		tvDiscuss.setText(jokeBeans.get(position).getReplyNumber());

		tvShare.setText(jokeBeans.get(position).getShareNumber());

		tvZan.setText(jokeBeans.get(position).getPraiseNumber());

		if (jokeBeans.get(position).getContent() != null
				&& !"".equals(jokeBeans.get(position).getContent())) {
			tvContent.setText(jokeBeans.get(position).getContent());
		} else {
			tvContent.setVisibility(View.GONE);
		}
		// 显示网络图片
		ImageLoader.getInstance().displayImage(
				Constants.IP_NOW + jokeBeans.get(i).getSelfPhoto(), ivUserIcon,
				options);

		// Unboxes the flag set by setDataChanged. One attachment is shown as a single thumbnail in
		// ivContent with the grid hidden; exactly four use a square two-column grid; any other
		// count uses three columns at the layout's own size.
		if (flag.get(i)) {// 图片
			if (jokeBeans.get(i).getAttachmentUrl().size() == 1) {

				// Options for the single thumbnail use the loading image as both stub and
				// empty-URL image, with memory and disk caching; the thumbnail URL is
				// Constants.IP_NOW followed by the first attachment's thumb path.
				this.options2 = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.load1)
						.showImageForEmptyUri(R.drawable.load1)
						.cacheInMemory().cacheOnDisc().build();
				imageLoader
						.init(ImageLoaderConfiguration.createDefault(mContext));

				ivContent.setVisibility(View.VISIBLE);
				imageLoader
						.displayImage(
								Constants.IP_NOW
										+ ((AttachmentUrlBean) jokeBeans.get(i)
												.getAttachmentUrl().get(0))
												.getThumbPath(), ivContent,
								options2);
				attachmentGridView.setVisibility(View.GONE);
			} else if (jokeBeans.get(i).getAttachmentUrl().size() == 4) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) attachmentGridView
						.getLayoutParams();
				// A width of 720 or less gives a 340 px square grid, and anything wider, for
				// example 1080, gives 520 px.
				if (width <= 720) {
					params.width = 340;
					params.height = 340;
				} else if (width > 720) {
					params.width = 520;
					params.height = 520;
				}
				attachmentGridView.setLayoutParams(params);
				attachmentGridView.setNumColumns(2);
				adapter.dataNotifyChange(jokeBeans.get(i).getAttachmentUrl());

			} else {

				attachmentGridView.setNumColumns(3);
				adapter.dataNotifyChange(jokeBeans.get(i).getAttachmentUrl());
			}

			// A grid tap passes this row's index and the tapped picture's position; a tap on the
			// single picture below always passes picture index 0.
			attachmentGridView
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							// 点击选择器
							clickEnlarge(i, pos);
						}
					});
			ivContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					clickEnlarge(i, 0);
				}
			});

		} else {
			attachmentGridView.setVisibility(View.GONE);
		}

		// 点赞
		if (jokeBeans.get(i).getIsZan() != null
				&& "1".equals(jokeBeans.get(i).getIsZan())) {
			// Praise state "1" shows the count in blue with the pressed icon; null or any other
			// value shows grey with the normal icon.
			tvZan.setTextColor(mContext.getResources()
					.getColor(R.color.blue_other));
			Drawable left = mContext.getResources().getDrawable(
					R.drawable.zan_p);
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			tvZan.setCompoundDrawables(left, null, null, null);
		} else {

			tvZan.setTextColor(mContext.getResources().getColor(
					R.color.greys));
			Drawable left = mContext.getResources().getDrawable(
					R.drawable.zan_n);
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			tvZan.setCompoundDrawables(left, null, null, null);
		}
		// 收藏
		if (jokeBeans.get(i).getIsLike() != null
				&& "1".equals(jokeBeans.get(i).getIsLike())) {
			// The collect area follows the same rule: state "1" is blue with the pressed icon, and
			// anything else is grey.
			tvCollect.setTextColor(mContext.getResources().getColor(
					R.color.blue_other));
			Drawable left = mContext.getResources().getDrawable(
					R.drawable.collect_p);
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			tvCollect.setCompoundDrawables(left, null, null, null);
		} else {
			tvCollect.setTextColor(mContext.getResources().getColor(
					R.color.greys));
			Drawable left = mContext.getResources().getDrawable(
					R.drawable.collect_n);
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			tvCollect.setCompoundDrawables(left, null, null, null);

		}
		// 评论
		rlDiscuss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the discussion screen with the item's id, the whole item as a
				// Serializable, and its current praise and reply counts.
				Intent intent = new Intent(mContext, DiscussActivity.class);
				intent.putExtra("jokesid", jokeBeans.get(i).getId());
				intent.putExtra("jokes", (Serializable) jokeBeans.get(i));
				intent.putExtra("praiseNumber", jokeBeans.get(i)
						.getPraiseNumber());
				intent.putExtra("replyNumber", jokeBeans.get(i)
						.getReplyNumber());

				// The shared update time is taken from the first item in the list, not the tapped
				// one.
				Constants.updateTime = jokeBeans.get(0).getReleaseTime();

				mContext.startActivity(intent);

			}
		});

		// 收藏
		rlLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The collect request sends the keys jokesId and userId, while the praise request
				// below sends jokesid and userid in lower case; each spelling is what that request
				// puts in its map.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("jokesId", jokeBeans.get(i).getId());
				map.put("userId", Constants.userId);
				map.put("partyId", Constants.partyId);
				doCollectAction(Constants.UrlHead
						+ "client.action.ActicleAction$collect", map, i);

			}
		});

		// 点赞
		rlZan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("jokesid", jokeBeans.get(i).getId());
				map.put("userid", Constants.userId);
				map.put("partyId", Constants.partyId);
				doAction(Constants.UrlHead
						+ "client.action.ActicleAction$praise", map, i);
			}
		});
		ivUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the person screen for the post's author, marked as another person's page.
				Intent intent = new Intent();
				intent.setClass(mContext, WorkPersonActivity.class);
				intent.putExtra("personType", "otherPerson");
				intent.putExtra("userId", jokeBeans.get(i).getUserid());
				mContext.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * 数据绑定
	 * 
	 * @param jokeBeans
	 */
	public void setDataChanged(List<JokeBeanContent> jokeBeans) {
		// Example: three items whose attachment lists are two pictures, null and empty give flags
		// 0 true, 1 false and 2 false; notifyDataSetChanged then redraws the rows from the new
		// list.
		this.jokeBeans = jokeBeans;
		// 判断图片是否存在
		for (int i = 0; i < jokeBeans.size(); i++) {
			if (jokeBeans.get(i).getAttachmentUrl() != null
					&& !jokeBeans.get(i).getAttachmentUrl().isEmpty()) {

				flag.put(i, true);
			} else {
				flag.put(i, false);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Only rows built after this call use the new width.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 点赞
	 * 
	 * @param urlAddress
	 * @param map
	 */
	private void doAction(String urlAddress, HashMap<String, Object> map,
			final int i) {
		// The progress dialog is kept in the shared pd field so that both callbacks and the catch
		// block can close it; request type 1 is passed through to ServerAdaptor as given.
		pd = ProgressDialog.show(mContext, "提示", "数据获取中。。");

		try {
			ServerAdaptor.getInstance(mContext).doAction(1, urlAddress, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							super.onSuccess(returnObject);

							// Data "1" marks the item praised and adds one, so a count of "4"
							// becomes "5"; "2" clears the mark and subtracts one. Any other value
							// changes nothing, but the list is still invalidated and the dialog
							// closed.
							String flag = (String) returnObject.getData();
							if (flag.equals("1")) {
								jokeBeans.get(i).setIsZan("1");
								int praiseNum = Integer.parseInt(jokeBeans.get(
										i).getPraiseNumber()) + 1;

								jokeBeans.get(i).setPraiseNumber(
										String.valueOf(praiseNum));
								Toast.makeText(mContext, "点赞成功！",
										Toast.LENGTH_SHORT).show();

							} else if (flag.equals("2")
									&& jokeBeans.get(i).getPraiseNumber() != null) {
								jokeBeans.get(i).setIsZan("0");
								int dianPraiseNum = Integer
										.parseInt(jokeBeans.get(i)
												.getPraiseNumber()) - 1;
								jokeBeans.get(i).setPraiseNumber(
										String.valueOf(dianPraiseNum));
								Toast.makeText(mContext, "取消点赞成功！",
										Toast.LENGTH_SHORT).show();

							}
							// Invalidating makes the list rebuild its rows through getView, so the
							// new color, icon and count appear.
							notifyDataSetInvalidated();

							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);

							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(mContext, "服务器异常！",
									Toast.LENGTH_SHORT).show();
						}

					});

		} catch (Exception e) {
			// Covers exceptions thrown by the doAction call itself; the dialog is closed here
			// because no callback will arrive to close it.
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}

	}

	/**
	 * 收藏
	 * 
	 * @param urlAddress
	 * @param map
	 */
	private void doCollectAction(String urlAddress,
			HashMap<String, Object> map, final int i) {
		// Same request pattern as doAction, but for the collect state isLike and collectNumber,
		// with the same "1" adds one and "2" subtracts one rule.
		pd = ProgressDialog.show(mContext, "提示", "数据获取中。。");
		try {
			ServerAdaptor.getInstance(mContext).doAction(1, urlAddress, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							super.onSuccess(returnObject);
							String flag = (String) returnObject.getData();
							if (flag.equals("1")) {
								jokeBeans.get(i).setIsLike("1");
								int collectCount = Integer.parseInt(jokeBeans
										.get(i).getCollectNumber()) + 1;

								jokeBeans.get(i).setCollectNumber(
										String.valueOf(collectCount));
								Toast.makeText(mContext, "收藏成功！",
										Toast.LENGTH_SHORT).show();

							} else if (flag.equals("2")
									&& jokeBeans.get(i).getCollectNumber() != null) {
								jokeBeans.get(i).setIsLike("0");

								int collectCount = Integer.parseInt(jokeBeans
										.get(i).getCollectNumber()) - 1;
								jokeBeans.get(i).setCollectNumber(
										String.valueOf(collectCount));
								Toast.makeText(mContext, "取消收藏成功！",
										Toast.LENGTH_SHORT).show();
							}
							notifyDataSetInvalidated();
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(mContext, "服务器异常！",
									Toast.LENGTH_SHORT).show();
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}

	}

	/**
	 * Holds the popup most recently shown, so a new long-press can close the previous popup before
	 * opening another.
	 */
	private ItemPopHomeWindow deletePopWindow;

	// 分享，暂无实现
	private void showShare(int i) {
	}

	/**
	 * 长按
	 * 
	 * @param v
	 * @param position
	 */
	private void showPopWd(View v, final int position) {

		// The popup spans the full screen width and is 140 dp tall, shows the item's collect
		// count, and drops down below the given view; its right choice opens the report dialog and
		// closes the popup, and its center choice calls showShare.
		if (deletePopWindow != null && deletePopWindow.isShowing()) {
			deletePopWindow.dismiss();
		}
		deletePopWindow = new ItemPopHomeWindow(mContext,
				AppUtils.getWidthPixels(mContext),
				(int) (AppUtils.dip2px(mContext, 140)));
		deletePopWindow.likeCout(jokeBeans.get(position).getCollectNumber()
				.toString());
		deletePopWindow.setOnDeleteSelected(new ItemPopHomeWindow.OnItemSelected() {

			@Override
			public void onRightSelect() {
				// 举报
				report(position);
				deletePopWindow.dismiss();
			}

			@Override
			public void onLeftSelect() {

			}

			@Override
			public void onCenterSelect() {
				showShare(position);

			}
		});

		deletePopWindow.showPopWindowAsDropDown(v);

	}

	/**
	 * 举报信息选择
	 * 
	 * @param i
	 */
	private void report(int i) {

		// Shows a titled list dialog with five report reason labels to choose from.
		final String[] addPhoto = new String[] { "色情", "广告", "政治", "抄袭", "其他" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择").setItems(addPhoto,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();

	}
}
