/*
 * Feeds a list view with the first-level entries of the left menu. updateItems copies a list of
 * MenuBean into the adapter's own list, and getView inflates or reuses a row, then fills its icon
 * and title from the bean at that position.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.MenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧菜单的一级条目适配器
 *
 */
public class LeftMenuAdapter extends BaseAdapter {
	
	
	private Activity activity;
	//一级条目数据源
	private List<MenuBean> menuItems = new ArrayList<MenuBean>();
	
	public LeftMenuAdapter(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Replaces the contents of the adapter's own list, so later changes to the caller's list don't
	 * show. Nothing here notifies the list view, so callers refresh it after this call.
	 */
	public void updateItems(List<MenuBean> menuBeans) {
		menuItems.clear();
		menuItems.addAll(menuBeans);
	}
	
	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int index) {
		return menuItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	class MenuViewHolder {
		public ImageView  icon; //条目图标
		public TextView titleView; //条目标题
	}
	
	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		MenuBean menu = menuItems.get(index);//从数据源中取出对应条目的数据
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_lv_left_menu, viewGroup, false);//初始化条目布局
			MenuViewHolder viewHolder = new MenuViewHolder();
			viewHolder.icon = (ImageView)view.findViewById(R.id.ic_left_menu);
			viewHolder.titleView = (TextView)view.findViewById(R.id.txt_left_menu);
			view.setTag(viewHolder);//ViewHolder存入view中以便复用
		} 
		// Reached for both new and recycled rows, so each bind overwrites the icon, title and tag
		// left by the row's last item.
		MenuViewHolder viewHolder = (MenuViewHolder)view.getTag();
		viewHolder.icon.setImageResource(menu.ic);
		viewHolder.titleView.setText(menu.txt);
		// The bean is stored as the title view's tag, so code holding that view can get the item
		// back.
		viewHolder.titleView.setTag(menu);
		return view;
	}

}
