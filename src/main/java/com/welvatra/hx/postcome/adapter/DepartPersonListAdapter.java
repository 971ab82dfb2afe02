/*
 * Shows a mixed list of people and departments, picking a person or department row layout per item
 * and marking the view id 0 or 1 so that recycled rows are reused only for the same kind. Person
 * checkboxes are hidden, while department checkboxes stay visible. A click on either box updates
 * node state in ContactPersonTreeService. The first node under the item's parent is then read
 * back, and its type is posted to the handler as 1 or 0. Checking a department first resets the
 * stored node states, so only one department's selection is kept at a time.
 */
package com.welvatra.hx.postcome.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.service.ContactPersonTreeService;

import java.util.ArrayList;
import java.util.List;

public class DepartPersonListAdapter extends BaseAdapter {

    private Context context;

    private List<PersonBean> personList;

    /**
     * Holds the tree state that both click listeners change; it is built from the context in both
     * constructors.
     */
    private ContactPersonTreeService personService;

    /**
     * Null when the two-argument constructor is used; the department listener checks for this
     * before querying.
     */
    private Handler handler;

    public DepartPersonListAdapter(Context context, List<PersonBean> personList, Handler handler) {
        this.context = context;
        if (this.personList == null) {
            this.personList = new ArrayList<>();
        }
        this.personList = personList;
        personService = new ContactPersonTreeService(context);
        this.handler = handler;
    }

    public DepartPersonListAdapter(Context context, List<PersonBean> personList) {
        this.context = context;
        if (this.personList == null) {
            this.personList = new ArrayList<>();
        }
        this.personList = personList;
        personService = new ContactPersonTreeService(context);
    }

    @Override
    public int getCount()
    {
        return personList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return personList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        final PersonBean bean = personList.get(position);
        // An empty group id marks a person; any other value, null included, takes the department
        // branch.
        if ("".equals(bean.getGroupId())) {
            // View id 0 tags a person row and 1 a department row; a recycled view of the other
            // kind is dropped and a new layout inflated, so the tag's fields match this branch.
            if (convertView == null||convertView.getId() == 1) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.internal_selected_list_item, null);
                convertView.setId(0);
                holder.contactNameBgTv = (TextView) convertView.findViewById(R.id.contactNameBgTv);
                holder.txtView_constant = (TextView) convertView.findViewById(R.id.txtView_constant);
                holder.phoneNumView = (TextView) convertView.findViewById(R.id.phoneNumView);
                holder.cbSelectedPerson = (CheckBox) convertView.findViewById(R.id.cb_selected_person);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows the name's last character as an avatar, so a name of length 3 shows its third
            // character; the name must be non-empty for substring to succeed.
            holder.contactNameBgTv.setText(bean.getName().substring(bean.getName().length() - 1, bean.getName().length()));
            holder.txtView_constant.setText(bean.getName());
            holder.phoneNumView.setText(bean.getMobile());
            // Person type "1" checks the box and anything else unchecks it, so recycled rows do
            // not keep an old state.
            if ("1".equals(bean.getPersonType())) {
                holder.cbSelectedPerson.setChecked(true);
            } else {
                holder.cbSelectedPerson.setChecked(false);
            }
            holder.cbSelectedPerson.setOnClickListener(new CheckBoxEditorActionListener(bean));
            //设置checkbox不可见
            holder.cbSelectedPerson.setVisibility(View.GONE);
        }else {
            // The department checkbox is not hidden here, so department rows can be checked from
            // the list.
            if (convertView == null||convertView.getId() == 0) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.internalchoose_list_item, null);
                convertView.setId(1);
                holder.orgImageIcon = (ImageView) convertView.findViewById(R.id.orgImageIcon);
                holder.organizationalTv = (TextView) convertView.findViewById(R.id.organizationalTv);
                holder.orgChooseCb = (CheckBox) convertView.findViewById(R.id.orgChooseCb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Type "1" means this department is selected.
            if ("1".equals(bean.getPersonType())) {
                holder.orgChooseCb.setChecked(true);
            } else {
                holder.orgChooseCb.setChecked(false);
            }
            holder.organizationalTv.setText(bean.getName());
            // The listener is rebound on every call so that a recycled row acts on the bean now at
            // its position.
            holder.orgChooseCb.setOnClickListener(new DeptCheckBoxEditorActionListener(bean));

        }

        return convertView;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<PersonBean> getPersonList() {
        return personList;
    }

    public void setPersonList(List<PersonBean> personList) {
        this.personList = personList;
    }

    /**
     * Carries the fields of both layouts; only those found for the inflated layout are set, and
     * the rest stay null.
     */
    public static class ViewHolder {

        public View convertView;

        public TextView contactNameBgTv;

        public TextView txtView_constant;

        public TextView phoneNumView;

        public CheckBox cbSelectedPerson;

        public ImageView orgImageIcon;

        public ImageView orgImageIv;

        public TextView organizationalTv;

        public TextView personCountTv;

        public CheckBox orgChooseCb;

    }

    /**
     * Handles a person row's checkbox for the one bean given at construction.
     */
    class CheckBoxEditorActionListener implements View.OnClickListener {

        private PersonBean bean;

        public CheckBoxEditorActionListener(PersonBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            // The CheckBox has already toggled before onClick runs, so this is the new state.
            boolean flag = ((CheckBox) view).isChecked();
            List<PersonBean> list = new ArrayList<PersonBean>();
            list.add(bean);
            // Checking sets this node to "1" and has the service update its parents. Unchecking
            // fills the update list through iteratorList, sets those ids to "0" and clears the
            // list.
            if (flag) {
                ArrayList<String> primaryIdList = new ArrayList<String>();
                primaryIdList.add(bean.getPrimaryId());
                personService.changeNodeState(primaryIdList, "1");
                personService.changeParentNodeState(bean);
            }else {
                personService.iteratorList(list, 1);
                personService.changeNodeState(personService.getUpdateNode(), "0");
                personService.setUpdateNode(new ArrayList<String>());
            }
            // Queries the parent's nodes with argument 1; the result must hold at least one node,
            // or get(0) throws.
            List<PersonBean> beanList = personService.selectNodeData(bean.getParentId(), 1);

            if ("1".equals(beanList.get(0).getPersonType())) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Department listener: a check replaces any earlier selection instead of adding to it.
     */
    class DeptCheckBoxEditorActionListener implements View.OnClickListener {

        private PersonBean bean;

        public DeptCheckBoxEditorActionListener(PersonBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            boolean flag = ((CheckBox) view).isChecked();
            List<PersonBean> list = new ArrayList<PersonBean>();
            list.add(bean);
            if (flag) {
                ArrayList<String> primaryIdList = new ArrayList<String>();
                primaryIdList.add(bean.getPrimaryId());
                //先将节点状态清零，再选中当前部门
                personService.changeNodeStateToZero();
                // Because the reset above runs first, checking department A and then B leaves only
                // B set to "1" by this click before its parents are updated.
                personService.changeNodeState(primaryIdList, "1");
                personService.changeParentNodeState(bean);
            }else {
                // Unchecking collects the ids reached from this department into the update list
                // and sets each one to "0".
                personService.iteratorList(list, 1);
                personService.changeNodeState(personService.getUpdateNode(), "0");

            }
            // The update list is cleared after both branches, so no ids carry over to the next
            // click.
            personService.setUpdateNode(new ArrayList<String>());
            // Without a handler the state change is kept, but no query or message follows.
            if (handler == null) {
                return;
            }

            List<PersonBean> beanList = personService.selectNodeData(bean.getParentId(), 1);

            // The first node's type "1" sends message 1; any other value sends 0.
            if ("1".equals(beanList.get(0).getPersonType())) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }


}
