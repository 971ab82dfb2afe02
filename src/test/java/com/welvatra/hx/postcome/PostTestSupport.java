package com.welvatra.hx.postcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.postcome.activity.ComePersonTreeActicity;
import com.welvatra.hx.postcome.activity.MeetingContnetActivity;

/**
 * 公文测试的公共部分：本地组织机构、打开列表行、选人与填意见
 */
class PostTestSupport extends TestSupport {

	/**
	 * 本地组织机构（通讯录同步所得）：办公室（管理员）> 市场部（张三、李四）、技术部（王五）
	 */
	static void seedTree() {
		seedPerson("g1", "", "办公室", "1", "0");
		seedPerson("g11", "", "市场部", "11", "1");
		seedPerson("g12", "", "技术部", "12", "1");
		seedPerson("p1", "1", "管理员", "", "1");
		seedPerson("p2", "2", "张三", "", "11");
		seedPerson("p3", "3", "李四", "", "11");
		seedPerson("p4", "4", "王五", "", "12");
	}

	private static void seedPerson(String primaryId, String userId, String name, String groupId, String parentId) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context()).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("pe_primary_id", primaryId);
		v.put("pe_user_id", userId);
		v.put("pe_name", name);
		v.put("pe_enable", "0");
		v.put("pe_group_id", groupId);
		v.put("pe_parent_id", parentId);
		v.put("pe_sort_index", "");
		v.put("pe_person_type", "0");
		db.insert("tb_person", null, v);
	}

	/** 点列表的第 position 行 */
	static void clickRow(ListView listView, int position) {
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
		clickRow(listView, indexOf(listView, dept));
		clickRow(listView, indexOf(listView, name));
		assertEquals(1, shadowOf(tree).getResultCode());
		shadowOf(activity).receiveResult(treeIntent, 1, shadowOf(tree).getResultIntent());
	}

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
		assertEquals(3, shadowOf(editor).getResultCode());
		shadowOf(activity).receiveResult(intent, 3, shadowOf(editor).getResultIntent());
	}
}
