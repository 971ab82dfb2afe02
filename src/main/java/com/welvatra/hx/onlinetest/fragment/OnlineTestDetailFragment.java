/*
 * Shows one true/false question from the shared question list and writes the user's pick back into
 * that same list entry. The position travels in the fragment arguments, so a re-created fragment
 * reads the same entry. onCreateView restores any earlier pick before it attaches the listener.
 * After that, each change stores the answer, marks the question answered and asks the hosting
 * activity to move on.
 */
package com.welvatra.hx.onlinetest.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.onlinetest.Onclick;
import com.welvatra.hx.onlinetest.bean.OnlineTestDetailBean;

/**
 * 答题页的一道判断题：选“对”（答案 "1"）或“错”（答案 "0"）后记入
 * Constants.onlineTestDetailBeans 的这一题，并翻到下一题
 */
@SuppressLint("ValidFragment")
public class OnlineTestDetailFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	private View rootView;
	/**
	 * Index into Constants.onlineTestDetailBeans. The 0 here only holds until onCreateView reads
	 * the real value from the arguments.
	 */
	private int postion = 0;

	public OnlineTestDetailFragment() {
	}

	// 位置存入参数，转屏后由无参构造重建的页面仍是这一题
	public OnlineTestDetailFragment(int postion) {
		Bundle args = new Bundle();
		args.putInt("postion", postion);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() is null if the no-argument constructor was used without setting
		// arguments. The fragment has to come from the positional constructor, or be re-created by
		// the framework with its saved arguments.
		postion = getArguments().getInt("postion");
		rootView = inflater.inflate(R.layout.onlinetestctj_fragment, container, false);
		OnlineTestDetailBean bean = Constants.onlineTestDetailBeans.get(postion);
		((TextView) rootView.findViewById(R.id.title)).setText(bean.getContent());
		// 答案说明只在错题集里显示
		rootView.findViewById(R.id.detail_tv).setVisibility(View.GONE);
		RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		// 重建页面时恢复已选的答案（先于监听，免得又翻页）
		if (!"".equals(bean.getIsSelect())) {
			// An empty isSelect means the question has not been answered yet. Otherwise an answer
			// of "1" checks the true button and any other value checks the false one.
			radioGroup.check("1".equals(bean.getAnswer()) ? R.id.right_rb : R.id.wrong_rb);
		}
		radioGroup.setOnCheckedChangeListener(this);
		return rootView;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		OnlineTestDetailBean bean = Constants.onlineTestDetailBeans.get(postion);
		bean.setAnswer(checkedId == R.id.right_rb ? "1" : "0");
		// Setting isSelect after the answer is what lets onCreateView restore the choice later.
		// The host activity must implement Onclick.onclick, or the cast on the next line throws
		// ClassCastException.
		bean.setIsSelect("1");
		((Onclick.onclick) getActivity()).sureOnclick();
	}
}
