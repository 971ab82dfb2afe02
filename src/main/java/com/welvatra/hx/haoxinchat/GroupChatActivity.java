/*
 * Shows the user's chat groups in a pull-to-refresh list and opens a chat screen for the tapped
 * group. A load starts when the container reports state 3 to onChangeState, which posts 11117;
 * mHandler then calls getGroupList unless a load is already running. The SDK listener answers by
 * posting 11118, with the group list on success or with no list after an error. Handling 11118
 * ends the refresh and refills mGroupList, the list the adapter shows. The broadcast receiver
 * removes a group by id or asks for a new refresh; it is registered in initViews and unregistered
 * in onDestroy.
 */
package com.welvatra.hx.haoxinchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.haoqee.thinkchat.ChatMainActivity;
import com.haoqee.thinkchat.CreateGroupActivity;
import com.haoqee.thinkchat.adapter.GroupAdapter;
import com.haoqee.thinkchat.global.FeatureFunction;
import com.haoqee.thinkchat.widget.MyPullToRefreshListView;
import com.welvatra.hx.common.activity.BaseActivity;
import com.xizue.thinkchatsdk.Interface.TCGroupListListener;
import com.xizue.thinkchatsdk.TCChatManager;
import com.xizue.thinkchatsdk.entity.TCError;
import com.xizue.thinkchatsdk.entity.TCGroup;
import com.xizue.thinkchatsdk.entity.TCPageInfo;
import com.xizue.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.List;

public class GroupChatActivity extends BaseActivity implements View.OnClickListener,
        MyPullToRefreshListView.OnChangeStateListener, AdapterView.OnItemClickListener {

    public static final String ACTION_KICK_GROUP = "com.xizue.thinchat.fragment.ACTION_KICK_GROUP";
    public static final String REFRESH_CONTACT_GROUP_ACTION     = "com.xizue.thinchat.fragment.REFRESH_CONTACT_GROUP_ACTION";
    public static final String ACTION_DELETE_GROUP     = "com.xizue.thinchat.fragment.ACTION_DELETE_GROUP";
    public static final String ACTION_DELETE_MY_GROUP     = "com.xizue.thinchat.fragment.ACTION_DELETE_MY_GROUP";
    /**
     * True from the moment 11117 starts a fetch until 11118 arrives, so a second pull during a
     * load only closes the indicator instead of sending another request.
     */
    private boolean mIsRefreshing = false;
    private ListView                                    mListView;
    private GroupAdapter mAdapter;
    private TextView                                    mRefreshViewLastUpdated;
    private MyPullToRefreshListView            mContainer;

    /**
     * The same instance is handed to GroupAdapter, so every change is made in place (remove,
     * clear, addAll) and followed by notifyDataSetChanged; assigning a new list here would leave
     * the adapter showing the old one.
     */
    private List<TCGroup>      mGroupList = new ArrayList<TCGroup>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        mContext = this;
    }

    /**
     * Covers the FILL_PARENT constant and the one-argument getDrawable used below.
     */
    @SuppressWarnings("deprecation")
	private void initViews() {

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; the layout params are supplied when the view is added to
        // mainView.
        View contentView = inflater.inflate(R.layout.fragment_group_layout,
                null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        mainView.addView(contentView, lp);
        setTitleText("群组");

        // The title bar buttons belong to the activity's layout rather than to contentView, so
        // they are looked up on the activity.
        ImageView rightButton = (ImageView) findViewById(R.id.title_rightImage);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(GroupChatActivity.this, CreateGroupActivity.class);
                startActivity(in);
            }
        });
        ImageView backButton = (ImageView) findViewById(R.id.title_leftImage);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupChatActivity.this.finish();
            }
        });
        mContainer = (MyPullToRefreshListView) contentView
                .findViewById(R.id.container);
        // The listener is set before clickrefresh below, so the refresh started there can reach
        // onChangeState.
        mContainer.setOnChangeStateListener(this);
        mRefreshViewLastUpdated = (TextView) contentView
                .findViewById(R.id.pull_to_refresh_time);


        mListView = (ListView) mContainer.getList();
        // A transparent cache color hint stops the list from drawing a solid color behind rows
        // while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(mContext.getResources().getDrawable(
                R.drawable.transparent_selector));

        mAdapter = new GroupAdapter(mContext, mGroupList);
        mListView.setAdapter(mAdapter);

        // Requests a refresh from the container; REFRESH_CONTACT_GROUP_ACTION later reuses this
        // same call.
        mContainer.clickrefresh();

        // Registered on each creation and paired with the unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_KICK_GROUP);
        filter.addAction(REFRESH_CONTACT_GROUP_ACTION);
        filter.addAction(ACTION_DELETE_GROUP);
        filter.addAction(ACTION_DELETE_MY_GROUP);
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Three of the four actions remove the group whose id is in the "id" extra, and the refresh
     * action reloads everything instead. A missing action or id is ignored, and an id that is not
     * in the list changes nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (TextUtils.isEmpty(action))
                return;

            if (action.equals(ACTION_KICK_GROUP)) {
                String id = intent.getStringExtra("id");

                if (TextUtils.isEmpty(id))
                    return;

                // Removes at most the first match and then stops, so the index shift caused by
                // remove never skips an element. Example: with groups A, B, C and id B, index 1 is
                // removed, leaving A, C.
                for (int i = 0; i < mGroupList.size(); i++) {

                    if (id.equals(mGroupList.get(i).getGroupID())) {
                        mGroupList.remove(i);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }else if(action.equals(REFRESH_CONTACT_GROUP_ACTION)){
                mContainer.clickrefresh();
            }else if(action.equals(ACTION_DELETE_GROUP)){

                String id = intent.getStringExtra("id");
                if (TextUtils.isEmpty(id))
                    return;

                for (int i = 0; i < mGroupList.size(); i++) {
                    if (id.equals(mGroupList.get(i).getGroupID())) {
                        mGroupList.remove(i);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }else if(action.equals(ACTION_DELETE_MY_GROUP)){

                String id = intent.getStringExtra("id");
                if (TextUtils.isEmpty(id))
                    return;

                for (int i = 0; i < mGroupList.size(); i++) {
                    if (id.equals(mGroupList.get(i).getGroupID())) {
                        mGroupList.remove(i);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Builds the adapter only if none exists; otherwise the shared mGroupList has already been
     * changed and only needs a redraw.
     */
    private void updateListView() {

        if (null != mAdapter) {

            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new GroupAdapter(mContext, mGroupList);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Asynchronous: the result comes back through mGroupListListener, not as a return value.
     */
    private void getGroupList() {

        TCChatManager.getInstance().getGroupList(mGroupListListener);
    }

    /**
     * The callbacks only post messages, so mGroupList and the views are changed only by mHandler.
     * That handler runs on the main thread because it is created while the activity is
     * constructed.
     */
    private TCGroupListListener mGroupListListener = new TCGroupListListener() {

        @Override
        public void onError(TCError error) {

            // Message 11818 hands the error text to mBaseHandler from the base class.
            Message msg = new Message();
            msg.what = 11818;
            msg.obj = error.errorMessage;
            mBaseHandler.sendMessage(msg);

            // The empty 11118 still ends the refresh and clears mIsRefreshing; its null obj sends
            // handling into the fallback branch.
            mHandler.sendEmptyMessage(11118);
        }

        @Override
        public void doComplete() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void doComplete(List groupList) {
            // A successful load carries the list in obj; 11118 replaces mGroupList with it when it
            // is not empty.
            Message msg = new Message();
            msg.obj = groupList;
            msg.arg1 = 1;
            msg.what = 11118;
            mHandler.sendMessage(msg);

        }

        @Override
        public void doComplete(List groupList, TCPageInfo pageInfo) {

        }
    };


    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // If a fetch is already running, only the pull indicator is closed. Otherwise the
                // flag is set before the request, so a repeat pull cannot start a second one.
                case 11117:
                    if (mIsRefreshing) {
                        mContainer.onRefreshComplete();
                    } else {
                        mIsRefreshing = true;
                        getGroupList();
                    }

                    break;
                // The flag and the indicator are reset first, on success and on error alike, so a
                // failed load never leaves the list stuck refreshing.
                case 11118:
                    mIsRefreshing = false;
                    mContainer.onRefreshComplete();
                    @SuppressWarnings("unchecked")
                    List<TCGroup> result = (List<TCGroup>) msg.obj;

                    // A null or empty result keeps what is already shown. Example: after an error
                    // with 5 groups on screen, result stays null and the list is unchanged; with
                    // nothing on screen, the groups returned by queryGroupList are appended
                    // instead.
                    if (result == null || result.size() == 0) {
                        // Fall back to the locally stored groups when nothing is shown yet
                        if (mGroupList.size() == 0)
                            result = TCChatManager.getInstance()
                                    .queryGroupList(200);
                        if (result != null)
                            mGroupList.addAll(result);
                    } else {
                        // A non-empty result replaces the old contents in place, keeping the
                        // adapter's list instance.
                        if (null != mGroupList)
                            mGroupList.clear();
                        mGroupList.addAll(result);
                    }

                    updateListView();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onChangeState(MyPullToRefreshListView container, int state) {

        // The last-updated label changes on every state report, but only state 3 starts a load.
        mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
        switch (state) {
            case 3:

                mHandler.sendEmptyMessage(11117);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // Reuses the session TCChatManager already holds for this group, if there is one.
        // Otherwise it builds a new session from the group's id, name and small logo with chat
        // type 200, so the chat screen always receives a session.
        Intent intent = new Intent(mContext, ChatMainActivity.class);

        TCSession session = TCChatManager
                .getInstance().getSessionByID(
                        mGroupList.get(position).getGroupID(),
                        200);

        if (null == session) {
            session = new TCSession();
            session.setChatType(200);
            session.setFromId(mGroupList.get(position).getGroupID());
            session.setSessionName(mGroupList.get(position)
                    .getGroupName());
            session.setSessionHead(mGroupList.get(position)
                    .getGroupLogoSmall());
        }

        intent.putExtra("session", session);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initViews before the base class tears down.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
