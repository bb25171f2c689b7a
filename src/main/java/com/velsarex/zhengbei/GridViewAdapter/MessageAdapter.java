/*
 * Binds message items into list rows and opens a full-screen popup showing a message's body when
 * its row is tapped. getView inflates or reuses a row, fills in the title, the sender with a
 * read-state suffix and a short time string, then puts a click listener on the row container. Each
 * tap builds a new popup and stores it in the shared popupWindow field, which the popup's close
 * button then dismisses.
 */
package com.velsarex.zhengbei.GridViewAdapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.model.MessageBean;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MessageBean.ItemsBean> messageList;
	/**
	 * Holds the popup from the most recent tap; the close button reads this field when clicked, so
	 * it dismisses whichever popup was created last.
	 */
	PopupWindow popupWindow;

	public MessageAdapter(Context mContext, ArrayList<MessageBean.ItemsBean> messageList) {
		this.mContext = mContext;
		this.messageList = messageList;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row gets an empty holder stored as its tag, and a recycled row hands back its old
		// one; every field is looked up again below, so the references always belong to the
		// current row view.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_message, null, false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title = convertView.findViewById(R.id.tv_title);
		holder.tv_title.setText(messageList.get(position).getTitle());
		holder.tv_send = convertView.findViewById(R.id.tv_send);
		 holder.tv_send.setText(messageList.get(position).getUsername_from() );
		// An is_read of 0 appends (未读) to the sender name, and any other value appends (已读); for
		// example, sender A with is_read 1 shows "A(已读)".
		if(messageList.get(position).getIs_read() ==0){ holder.tv_send.setText(messageList.get(position).getUsername_from()+"(未读)" );}
		else{ holder.tv_send.setText(messageList.get(position).getUsername_from()+"(已读)" );}

		holder.tv_addtime = convertView.findViewById(R.id.tv_addtime);
		holder.tv_addtime.setText(Utils.getTimeShortStr(messageList.get(position).getAdd_time()));
		//点击查看详情
		holder.container = convertView.findViewById(R.id.container);
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final, so a tap reads the list entry at that index when it is
				// clicked, not when the row was bound; the popup layout is inflated anew on every
				// tap.
				View vContainer = LayoutInflater.from(mContext).inflate(R.layout.layout_messageitem, null);
				 TextView tv_msg = vContainer.findViewById(R.id.tv_msg);
				 tv_msg.setText(messageList.get(position).getMsg());

				ImageButton btn_close = vContainer.findViewById(R.id.btn_close);
				btn_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				popupWindow = new PopupWindow(vContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				popupWindow.setFocusable(true);
				popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//设置弹出窗体需要软键盘
				popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
				popupWindow.showAtLocation(vContainer, Gravity.BOTTOM, 0, 0);
			}
		});
		return convertView;
	}

	//自定义适配器对象ViewHolder将对象放置进去加载显示
	 private class ViewHolder {

		//布局组件定义
		 TextView tv_title;
		 TextView  tv_addtime ;
		 TextView  tv_send ;
		View container;

	}

}
