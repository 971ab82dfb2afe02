/*
 * 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：地图视图。不下载地图瓦片，只画一块底色和经纬网格，
 * 再依次画出 getOverlays() 中的覆盖物；子视图按 MapView.LayoutParams 中的经纬度摆放；
 * 拖动平移地图，轻点交给覆盖物的 onTap。
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	private Projection projection = new Projection(this);
	/** 默认中心：北京天安门 */
	private GeoPoint center = new GeoPoint(39908722, 116397499);
	private int zoom = 12;
	private ZoomControls zoomControls;
	private Paint gridPaint = new Paint();

	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private int touchSlop;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE2));
		gridPaint.setColor(Color.rgb(0xD6, 0xD2, 0xC4));
		gridPaint.setStrokeWidth(1);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** 显示或隐藏右下角的缩放按钮 */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.zoomIn();
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.zoomOut();
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
					LayoutParams.BOTTOM_RIGHT));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	void setMapCenter(GeoPoint point) {
		if (point == null)
			return;
		center = point;
		requestLayout();
		invalidate();
	}

	int setZoomLevel(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		requestLayout();
		invalidate();
		return zoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 经纬网格，只为看得出地图在动
		int step = 64;
		Point origin = projection.toPixels(center, null);
		for (int x = origin.x % step; x < getWidth(); x += step)
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		for (int y = origin.y % step; y < getHeight(); y += step)
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x, y;
			if (lp.point != null) {
				// 锚点是经纬度在屏幕上的位置
				Point p = projection.toPixels(lp.point, null);
				x = p.x + lp.x;
				y = p.y + lp.y;
			} else {
				// 没有经纬度时锚点相对视图：左上角，或按对齐方式取右边/底边
				x = (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? getWidth() : lp.x;
				y = (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? getHeight() : lp.y;
			}
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				x -= w / 2;
				break;
			case Gravity.RIGHT:
				x -= w;
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				y -= h / 2;
				break;
			case Gravity.BOTTOM:
				y -= h;
				break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop))
				dragging = true;
			if (dragging) {
				// 地图跟着手指走：新中心 = 屏幕中心反向移动后的经纬度
				GeoPoint c = projection.fromPixels((int) (getWidth() / 2 - (event.getX() - lastX)),
						(int) (getHeight() / 2 - (event.getY() - lastY)));
				lastX = event.getX();
				lastY = event.getY();
				setMapCenter(c);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						invalidate();
						break;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	/** 子视图的摆放：经纬度锚点（可为 null）、像素偏移和对齐方式 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int LEFT = Gravity.LEFT;
		public static final int RIGHT = Gravity.RIGHT;
		public static final int TOP = Gravity.TOP;
		public static final int BOTTOM = Gravity.BOTTOM;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
		public static final int CENTER = Gravity.CENTER;
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public static final int BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			this.alignment = TOP_LEFT;
		}
	}
}
