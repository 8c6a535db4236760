/*
 * Drives a brand menu list in which each row shows a brand name. The row whose brand id equals
 * that of the brand given to setSelectedBrand gets a visible marker, a white background and a
 * distinct title color; the other rows get the dark unselected style. The adapter keeps the
 * caller's list itself and reports no rows for a null list.
 */
package com.zalderel.hcz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.SalesGoodsBrandBean;

import java.util.List;

/***
 * 特卖品牌适配器
 *
 */
public class SalesBrandMenuAdapter extends BaseAdapter {

    private List<SalesGoodsBrandBean> brands;
    private LayoutInflater inflater;
    private Context context;
    private SalesGoodsBrandBean selectedBrand;

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    public SalesBrandMenuAdapter(Context context, List<SalesGoodsBrandBean> brands) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.brands = brands;
    }

    /***
     * 选择品牌
     * @param selectedBrand
     */
    public void setSelectedBrand(SalesGoodsBrandBean selectedBrand) {
        // Only the brand id is compared later, so any bean with the same id selects the row.
        // Passing null shows every row unselected.
        this.selectedBrand = selectedBrand;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return brands == null ? 0 : brands.size();
    }

    /***
     * 根据位置获取对象
     * @param position
     * @return
     */
    public SalesGoodsBrandBean getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No view holder is used, so the two findViewById lookups below run on every bind.
            convertView = inflater.inflate(R.layout.main_sale_topic_menu_item, null);
        }

        SalesGoodsBrandBean bean = getBrand(position);
        TextView titleText = (TextView) convertView.findViewById(R.id.tv_menu_title);
        titleText.setText(bean.getBrand_name());
        View currentSelectLayout = convertView.findViewById(R.id.curr_sel_layout);

        if (selectedBrand != null) {
            // Calls equals on the row's id, so a row bean with a null brand id throws once a
            // selection is set. Each branch sets visibility, background and color, because a
            // recycled view keeps the look of the row it showed before.
            if (bean.getBrand_id().equals(selectedBrand.getBrand_id())) {
                currentSelectLayout.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                titleText.setTextColor(context.getResources().getColor(R.color.c_ed145b));
            } else {
                currentSelectLayout.setVisibility(View.GONE);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.c_373737));
                titleText.setTextColor(context.getResources().getColor(R.color.c_999999));
            }
        } else {
            currentSelectLayout.setVisibility(View.GONE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.c_373737));
            titleText.setTextColor(context.getResources().getColor(R.color.c_999999));
        }

        return convertView;
    }
}
