/*
 * Shared helpers for the document tests. The class extends TestSupport so its statics, such as
 * startServer, loginAs and idleUntil, can be called through this class. Each picker helper follows
 * one pattern: click the button on the calling activity, take the started Intent, build the child
 * screen from it, act on it, check its result code, and pass that code and result Intent back to
 * the caller with receiveResult.
 */
package com.welvatra.hx.postcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.postcome.activity.ComePersonTreeActicity;
import com.welvatra.hx.postcome.activity.MeetingContnetActivity;

/**
 * 公文测试的公共部分：打开列表行、选人与填意见
 */
class PostTestSupport extends TestSupport {

	/** 点列表的第 position 行 */
	static void clickRow(ListView listView, int position) {
		// Calling the item click listener directly with a freshly built row works without layout;
		// the id argument is simply the position.
		View row = listView.getAdapter().getView(position, null, listView);
		listView.getOnItemClickListener().onItemClick(listView, row, position, position);
	}

	/** 点选人（selectperson），在选人树中进入部门 dept，点名为 name 的人，结果交回 activity */
	static void pickPerson(Activity activity, String dept, String name) {
		activity.findViewById(R.id.selectperson).performClick();
		Intent treeIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComePersonTreeActicity.class.getName(), treeIntent.getComponent().getClassName());
		ComePersonTreeActicity tree = Robolectric.buildActivity(ComePersonTreeActicity.class, treeIntent).setup().get();
		ListView listView = (ListView) tree.findViewById(R.id.contactTreeListView);
		// The first click opens the department and the second picks the person; the person's index
		// is looked up only after the department is opened, since the rows change.
		clickRow(listView, indexOf(listView, dept));
		clickRow(listView, indexOf(listView, name));
		// The person tree confirms with result code 1, which is passed back under the same code.
		assertEquals(1, shadowOf(tree).getResultCode());
		shadowOf(activity).receiveResult(treeIntent, 1, shadowOf(tree).getResultIntent());
	}

	/**
	 * Linear search by PersonBean name that returns the first match; every item must be a
	 * PersonBean, and a missing name fails the test with an AssertionError.
	 */
	private static int indexOf(ListView listView, String name) {
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (name.equals(((PersonBean) listView.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError("没有 " + name);
	}

	/** 点填写意见，写入 text 后点“是” */
	static void writeOpinion(Activity activity, String text) {
		activity.findViewById(R.id.contentclick).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MeetingContnetActivity.class.getName(), intent.getComponent().getClassName());
		MeetingContnetActivity editor = Robolectric.buildActivity(MeetingContnetActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.editTextPopUp)).setText(text);
		editor.findViewById(R.id.buttonYes).performClick();
		// The editor closes with result code 3, and its result Intent carries the text back to the
		// caller.
		assertEquals(3, shadowOf(editor).getResultCode());
		shadowOf(activity).receiveResult(intent, 3, shadowOf(editor).getResultIntent());
	}
}
