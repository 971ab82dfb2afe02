/*
 * Draws a vertical index strip of equal-height slots and reports the slot under the finger to a
 * listener while it is pressed or dragged. dispatchTouchEvent maps the touch height to a slot
 * index, stores it in choose and requests a redraw. onDraw then paints that slot blue and the
 * others gray. Lifting or cancelling the touch clears the highlight.
 */
package com.welvatra.hx.contact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母栏：按住或滑过某个字母时通知监听者。第一项 "a" 表示回到顶部（显示为 ↑），其余为大写字母。
 */
public class RightCharacterListView extends View {
	private static final String[] LETTERS = { "a", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the highlighted slot, or -1 when no slot is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public RightCharacterListView(Context context) {
		super(context);
	}

	public RightCharacterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Each of the 27 slots gets an equal share of the height. The text size is 80% of the
		// smaller of slot height and view width.
		float single = (float) height / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(single * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			String label = "a".equals(LETTERS[i]) ? "↑" : LETTERS[i];
			float x = width / 2f - paint.measureText(label) / 2f;
			// The baseline sits at the bottom edge of slot i.
			float y = single * i + single;
			canvas.drawText(label, x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: height 540 and y 100 give 100 / 540 * 27 = 5, the slot of "E".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener fires only when the slot changes, not on every move. Indexes outside
			// the strip, from dragging past either end, are ignored.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}

	/**
	 * 字母变化监听
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
