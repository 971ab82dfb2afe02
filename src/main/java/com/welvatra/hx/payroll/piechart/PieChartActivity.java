/*
 * Draws a pie chart of the locally stored monthly wages, with a colored list of each month's
 * amount below it. onCreate reads all payslips from PayRollDb, newest month first, and parses each
 * wage into a float. It hands the values to PieView and writes one legend line per month, giving a
 * month index i the same color in both. PieView sizes each slice by its share of the sum. An empty
 * list shows a text note, and an all-zero total draws a gray disc.
 */
package com.welvatra.hx.payroll.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.payroll.db.PayRollDb;
import com.welvatra.hx.payroll.bean.PayRollBeanList;

import java.util.List;

/**
 * 工资饼图：本地各月实发工资的占比，下列各月金额
 */
public class PieChartActivity extends BaseActivity {
	/**
	 * The colors cycle: entries 0 and 6 share the first color, so with more than six months some
	 * colors repeat.
	 */
	private static final int[] COLORS = { 0xFF0479FB, 0xFFF5A623, 0xFF7ED321, 0xFFD0021B, 0xFF9013FE, 0xFF50E3C2 };

	private LinearLayout legendLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("工资统计");
		setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This is a synchronous database read on the calling thread during onCreate.
		List<PayRollBeanList> list = new PayRollDb(this).getPayRollList();
		float[] values = new float[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// Wages that do not parse, including "" and null, count as 0. They then give a
			// zero-width slice but still get a legend line.
			values[i] = parse(list.get(i).getWages());
		}

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(new PieView(this, values), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		legendLayout = new LinearLayout(this);
		legendLayout.setOrientation(LinearLayout.VERTICAL);
		content.addView(legendLayout);
		for (int i = 0; i < list.size(); i++) {
			TextView tv = new TextView(this);
			// The same index picks the legend color and the slice color, so each line matches its
			// slice.
			tv.setTextColor(COLORS[i % COLORS.length]);
			tv.setPadding(20, 5, 20, 5);
			tv.setText(list.get(i).getPayRollTime() + "：" + list.get(i).getWages());
			legendLayout.addView(tv);
		}
		// The no-payslip note is added after the loop, which wrote no lines for an empty list.
		if (list.size() == 0) {
			TextView tv = new TextView(this);
			tv.setText("暂无工资单");
			legendLayout.addView(tv);
		}
		mainView.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Any parse failure maps to 0, so a bad value never stops the chart from drawing.
	 */
	private static float parse(String wages) {
		try {
			return Float.parseFloat(wages);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 按各值占总和的比例画扇形
	 */
	static class PieView extends View {
		private final float[] values;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PieView(Context context, float[] values) {
			super(context);
			this.values = values;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The total is recomputed on every draw from the fixed values array.
			float total = 0;
			for (float v : values) {
				total += v;
			}
			// The square fits the smaller side with a 20 px margin. A 1080 x 800 view gives size
			// 760 and a rect from (160, 20) to (920, 780).
			float size = Math.min(getWidth(), getHeight()) - 40;
			RectF rect = new RectF((getWidth() - size) / 2, 20, (getWidth() + size) / 2, 20 + size);
			// A total of 0 or less would give a division by zero or meaningless angles, so a plain
			// gray disc is drawn instead.
			if (total <= 0) {
				paint.setColor(Color.LTGRAY);
				canvas.drawOval(rect, paint);
				return;
			}
			// Drawing starts at -90 degrees so the first slice begins at the top. Angles then run
			// clockwise.
			float start = -90;
			for (int i = 0; i < values.length; i++) {
				// With values 3000 and 1000 the total is 4000. The sweeps are 270 and 90, so the
				// first slice runs from -90 to 180 and the second from 180 to 270.
				float sweep = values[i] / total * 360;
				paint.setColor(COLORS[i % COLORS.length]);
				canvas.drawArc(rect, start, sweep, true, paint);
				start += sweep;
			}
		}
	}
}
