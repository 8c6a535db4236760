/*
 * Shows the signed-in member's goods collection as a paged list and lets them open or remove
 * entries. onResume reloads page one through CollectApi with the "get_collect_list" tag, loadMore
 * asks for later pages with "get_collect_list_more", and a confirmed removal sends
 * "delete_collect_list"; response routes each reply by that tag. The adapter is built over
 * collectList, so every reply edits that one list in place and then notifies the adapter. pageNum,
 * showCancelledTip and the footer's visibility carry state from one reply to the next.
 */
package com.zalderel.hcz.activity;

import app.api.CollectApi;

import app.common.AppUtils;
import app.common.LogUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.CollectAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.UserCollectBean;
import com.zalderel.hcz.widget.ListLoadHelper;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品收藏列表，可以删除收藏，查看收藏详情；
 */
public class CollectAct extends BaseAct implements View.OnClickListener {

    public static final String TAG = "CollectAct";

    /**
     * Page most recently requested: loadCollectList resets it to 1, loadMore raises it, and it is
     * lowered again when a later page comes back empty or fails.
     */
    private int pageNum = 1;

    /**
     * Shared with the adapter. It is replaced in onCreate before the adapter is made; after that
     * it is only cleared and refilled, so the adapter keeps seeing the same instance.
     */
    private List<UserCollectBean> collectList = new ArrayList<UserCollectBean>();

    private Button editButton;

    private LinearLayout emptyLayout;

    /**
     * Set when a removal succeeds. The next successful first-page reply shows the "已取消收藏" toast
     * and clears it.
     */
    private boolean showCancelledTip = false;

    /**
     * Confirmation dialog body; its confirm button carries the item to remove as its tag.
     */
    private View cancelTipView;

    private TextView tipTitleView;

    private Button keepButton;

    private Button confirmButton;

    private TextView titleView;

    private ImageButton backButton;

    /**
     * Opens the goods detail screen for the tapped row and passes the item's product_id; a row
     * without the name view is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()

    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView name = (TextView) view.findViewById(R.id.tv_user_collect_goods_name);// 获取list_item的控件
            final UserCollectBean item = (UserCollectBean) parent.getAdapter().getItem(position);// 获取这一项的数据
            if (null != name)
            {
                Intent intent = new Intent(getApplicationContext(), GoodsDetailsAct.class);
                intent.putExtra("product_id", item.getProduct_id());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_activity);

        setupActivity(true);

        initViews();
        // Re-created here so that the adapter below is bound to this fresh list; later replies
        // change it in place.
        collectList = new ArrayList<UserCollectBean>();
        listView = (ListView) findViewById(R.id.lv_collect_list);// 列表显示内容
        initFooterView();
        if (null != footerView)
        {
            // Pads the footer 10dp above and 20dp below, converted to pixels for this screen's
            // density.
            footerView.setPadding(0, AppUtils.dpToPx(this, 10.0F), 0, AppUtils.dpToPx(this, 20.0F));
        }
        if (null != footerView)
        {
            // INVISIBLE keeps the footer's space in the layout while hiding it until a load-more
            // reply decides whether to show it.
            footerView.setVisibility(View.INVISIBLE);
        }
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);// 获得list_item的内容
        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_collect);
        initRefresh();

        adapter = new CollectAdapter(this, collectList);

        listView.setAdapter(adapter);

        initTitleBar();
    }

    @Override
    protected void loadMore() {
        // Example: after the first page pageNum is 1, so this asks for page 2. If that page is
        // empty, response lowers pageNum back to 1, so the next scroll asks for page 2 again.
        pageNum++;// 每次页码添加1
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", getUserInfo().getMember_id());
        params.put("pageNum", String.valueOf(pageNum));
        requestTags.add("get_collect_list_more");
        CollectApi.findAllCollect(params, "get_collect_list_more");
    }

    /**
     * Stores the item on confirmButton so onClick can read it back, then shows the confirmation
     * dialog; nothing is removed until the user confirms.
     */
    public void showCancelTip(UserCollectBean collect) {
        confirmButton.setTag(collect);
        showDialogView(cancelTipView.getId());
    }

    private void hideEmptyLayout() {
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the screen starts over: the empty view is hidden, base state is reset,
        // page one is requested, and its reply replaces the whole list.
        hideEmptyLayout();
        resetState();
        loadCollectList();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        titleView.setText("我的收藏");

        editButton = (Button) findViewById(R.id.tv_right_button);
        // Stays disabled until a first-page reply actually contains items.
        editButton.setEnabled(false);
        editButton.setText("编辑");
        editButton.setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_collect_zero);

        // The dialog layout is inflated on its own and handed to the base class. The tip's title
        // and buttons are then looked up through the activity after that call, not on
        // cancelTipView.
        cancelTipView = View.inflate(this, R.layout.goods_browsing_history_cancel_tip, null);
        addDialogView(cancelTipView);

        tipTitleView = (TextView) findViewById(R.id.tv_title);
        tipTitleView.setText("您确定要取消该商品的收藏吗？");
        keepButton = (Button) findViewById(R.id.bt_cancel_order);
        keepButton.setText("暂不取消");
        keepButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);

    }

    /**
     * Sends the whole item together with the member id. The reply's data is what response removes
     * from collectList, so the removal depends on it matching an entry.
     */
    private void deleteCollect(UserCollectBean collect) {
        showLoading();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("member_id", getUserInfo().getMember_id());
        params.put("collect", collect);
        requestTags.add("delete_collect_list");
        CollectApi.deleteCollect(params, "delete_collect_list");
    }

    private void loadCollectList() {

        // Always restarts at page one and clears the no-more-data flag so that scrolling can page
        // again.
        pageNum = 1;// 加载第一页的数据
        noMoreData = false;
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", getUserInfo().getMember_id());
        params.put("pageNum", String.valueOf(pageNum));
        requestTags.add("get_collect_list");
        CollectApi.findAllCollect(params, "get_collect_list");
    }

    @Override
    public void response(ResponseMessage msg) {
        // Hides the spinner for every reply before dispatching on its action tag, and these tags
        // must equal the ones passed to CollectApi. After the tag-specific handling, the last
        // block shows either the list or the empty layout according to collectList's size,
        // whatever the action.
        dismissLoading();
        // 处理收藏页面
        if ("get_collect_list".equals(msg.action))
        {
            if ("1".equals(msg.code))
            {
                @SuppressWarnings("unchecked")
                List<UserCollectBean> dataList = (List<UserCollectBean>) msg.data;
                // A non-empty first page replaces the list and enables editing; an empty one shows
                // the empty layout and hides the edit button.
                if (dataList != null && dataList.size() > 0)
                {
                    editButton.setVisibility(View.VISIBLE);
                    editButton.setEnabled(true);
                    collectList.clear();
                    collectList.addAll(dataList);
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                } else
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.GONE);
                }
                if (showCancelledTip)
                {
                    showToast("已取消收藏", true);
                    showCancelledTip = false;
                }
            }

        }
        // 处理更多收藏
        if ("get_collect_list_more".equals(msg.action))
        {
            LogUtils.error("CollectAc", "---msg.tag---" + msg.action);
            if ("1".equals(msg.code))
            {
                @SuppressWarnings("unchecked")
                List<UserCollectBean> pageList = (List<UserCollectBean>) msg.data;
                if (pageList != null && pageList.size() > 0)
                {
                    collectList.addAll(pageList);
                    adapter.notifyDataSetChanged();
                } else
                { // 后台无新添加的收藏
                    noMoreData = true;
                }
            } else
            {
                noMoreData = true;// 获取下一页的数据出现了异常
            }
            // Example: a third page comes back empty, so pageNum drops from 3 to 2 and the footer
            // is shown as the end marker. The flag is then cleared so a later scroll can try
            // again. When the list is scrolled to its top, the footer is hidden instead.
            if (noMoreData)
            {
                pageNum--;
                if (null != footerView)
                {
                    footerView.setVisibility(View.VISIBLE);
                    noMoreData = false;
                }
                if (listView.getFirstVisiblePosition() == 0)
                {
                    footerView.setVisibility(View.GONE);
                }
            } else
            {
                if (null != footerView)
                {
                    footerView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // 处理删除收藏
        if ("delete_collect_list".equals(msg.action))
        {
            if ("1".equals(msg.code))
            {
                // Removes the entry equal to the returned data and sets the flag so that the next
                // first-page reply shows a toast; a failure shows the server message instead.
                collectList.remove(msg.getData());
                adapter.notifyDataSetChanged();
                showCancelledTip = true;
            } else
            {
                Toast.makeText(this, msg.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        // 更新UI
        if (collectList.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else
        {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        if (listView.getFirstVisiblePosition() == 0)
        {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initRefresh() {
        // Both pull directions are enabled, but each listener ends its refresh at once, so a pull
        // makes no request.
        refreshView.enableFooter();
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                view.onFooterRefreshComplete();
            }
        });

        refreshView.enableHeader();
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                refreshView.onHeaderRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId())
        {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_right_button:// 批量编辑
                // Switches the adapter between normal and edit mode, and sets the button label to
                // "编辑" or "完成" to match.
                if (((CollectAdapter) adapter).isEditMode())
                {
                    editButton.setText("编辑");
                    ((CollectAdapter) adapter).setEditMode(false);
                } else
                {
                    editButton.setText("完成");
                    ((CollectAdapter) adapter).setEditMode(true);
                }
                break;
            case R.id.bt_cancel_order:// 提示框的取消按钮
                dismissDialogView();
                break;
            case R.id.bt_confirm:// 提示框的确定按钮
                // Closes the dialog first, then removes the item that showCancelTip stored on this
                // button.
                dismissDialogView();
                deleteCollect((UserCollectBean) v.getTag());
                break;
            default:
                break;
        }

    }

    @Override
    protected void initTitleBar() {
        // Binds listView through the base class only once the list helper reports that it is
        // ready.
        setListReadyCallback(new ListLoadHelper.ListReadyCallback()

        {

            @Override
            public void onReady() {
                CollectAct.this.bindListView(CollectAct.this.listView);
            }
        });
    }
}
