/*
 * Binds a list of GoodsDetailNormsBean spec options to rows, each showing the spec text with a
 * border and text color chosen from the bean's flag strings. Callers hand in a list with setNorms,
 * which refreshes the view. They read a row's bean back through getNorm, because getItem gives
 * back only the position.
 */
package com.zalderel.hcz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppConstants;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.GoodsDetailNormsBean;

import java.util.ArrayList;

public class GoodsNormsAdapter extends BaseAdapter {

	private ArrayList<GoodsDetailNormsBean> norms;
	private Context context;

	public GoodsNormsAdapter(Context context) {
		this.context = context;
		// norms has no initializer, so this always creates an empty list, and getCount returns 0
		// until setNorms is called.
		if (null == norms) {
			norms = new ArrayList<GoodsDetailNormsBean>();
		}
	}

	/**
	 * Keeps the caller's list itself, not a copy. It must not be null, because getCount calls
	 * size() on it. The same list passed again is kept as it is, not emptied.
	 */
	public void setNorms(ArrayList<GoodsDetailNormsBean> norms) {
		if (this.norms != norms) {
			this.norms.clear();
		}
		this.norms = norms;
		notifyDataSetChanged();
	}

	public GoodsDetailNormsBean getNorm(int position) {
		return norms.get(position);
	}

	@Override
	public int getCount() {
		return norms.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecViewHolder holder = null;
		if (null == convertView) {
			holder = new SpecViewHolder();
			// Inflated with the application context from AppConstants, not the constructor's
			// context, and with no parent. The holder is stored as the view's tag so recycled rows
			// skip the lookups.
			convertView = View.inflate(AppConstants.appContext,
					R.layout.goods_details_xh_item, null);
			holder.specText = (TextView) convertView.findViewById(R.id.tv_xh);
			holder.borderLayout = (LinearLayout) convertView
					.findViewById(R.id.ly_border);
			convertView.setTag(holder);
		} else {
			holder = (SpecViewHolder) convertView.getTag();
		}

		GoodsDetailNormsBean bean = norms.get(position);
		holder.specText.setText(bean.getSpec_info());
		// Flags are compared as strings. A ywhflag of "true" gives a solid border, red when
		// defflag is "0", and one text color. Any other ywhflag, null included, gives a dashed
		// border and a different text color.
		if ("true".equals(bean.getYwhflag())) {
			if ("0".equals(bean.getDefflag())) {
				holder.borderLayout.setBackgroundResource(R.drawable.goods_detail_red_border);
			} else {
				holder.borderLayout.setBackgroundResource(R.drawable.goods_detail_border);
			}
			holder.specText.setTextColor(context.getResources().getColor(R.color.c_999999));			
		} else {
			holder.borderLayout.setBackgroundResource(R.drawable.goods_detail_dashed_border);
			holder.specText.setTextColor(context.getResources().getColor(R.color.c_e3e3e3));
		}

		return convertView;
	}

	static class SpecViewHolder {
		TextView specText;
		LinearLayout borderLayout;
	}
}
