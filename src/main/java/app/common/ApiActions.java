/*
 * Collects the string keys for app actions covering users, the home page, goods, brands, orders,
 * cart, coupons, addresses, comments and login. The class has no methods or state, only constants.
 * Each one is a compile-time constant, so its value is inlined into the code that uses it, and
 * changing a value means recompiling those callers. Values mix snake_case, camelCase and
 * all-lowercase styles, so each must be used exactly as written.
 */
package app.common;

public class ApiActions {
    public static final String GET_USER_INFO = "get_user_info";
    public static final String MODIFY_USER_INFO = "modify_user_info";

    /**
     * 首页展示
     */
    public static final String GET_MAIN = "getmain";
    /**
     * 获取多频道商品列表
     */
    public static final String GET_MP_LIST = "getmpList";
    /**
     * 商城分类页
     */
    public static final String GET_PER_LIST = "getperlist";
    /**
     * The _more suffix marks the load-more counterpart; its value differs from GET_PER_LIST, so a
     * check on the value can tell a first load from a later page.
     */
    public static final String GET_PER_LIST_MORE = "getperlist_more";
    /**
     * 商城是的商品页面
     */
    public static final String GET_PER_LIST_ALIAS = "getperlist";

    /**
     * 品牌馆
     */
    public static final String FIND_ALL_BRAND = "findAllBrand";
    /**
     * 根据品牌id获取商品
     */
    public static final String GET_GOODS_BY_BRAND = "getGoodsByBrand";

    public static final String BANNER_FIND_ALL = "bannerfindAll";
    /**
     * 根据商品编码获取商品评论
     */
    public static final String GET_GOODS_COMMENT = "getGoodsComment";
    /**
     * Mixes snake_case and camelCase in one value, so it must be copied character for character
     * wherever it is compared.
     */
    public static final String BANNER_GET_PRODUCT_LIST = "banner_getProductListBygoods_id";

    /**
     * 获取物流
     */
    public static final String GET_ORDER_LIST = "getOrderList";
    public static final String GET_ORDER_EXP = "getOrderExp";
    /**
     * 订单取消
     */
    public static final String CANCEL_ORDER = "cancelOrder";

    public static final String GET_ORDER_DETAIL = "getOrderDetail";
    //成长值
    public static final String GET_GROWING_REPUTATION = "get_growing_reputation";
    //订单支付
    public static final String ORDER_PAY = "order_pay";

    //我的购物车商品结算登录
    public static final String GET_SHOPPING_LOGIN = "get_shopping_login";

    //商品详情
    public static final String GOODS_INFO = "goods_info";
    //查看商品详情时，商品是否被收藏
    public static final String GOODS_IS_COLLECTED = "goods_iscollected";
    //取消收藏
    public static final String DELETE_COLLECT_DETAIL = "delete_collect_detail";
    //添加收藏
    public static final String ADD_COLLECT_DETAIL = "add_collect_detail";
    //点赞
    public static final String DO_PRAISE = "do_praise";
    //加入购物车后购物车商品的数量
    public static final String GOODS_CART_COUNT = "goods_cart_count";
    //商品添加购物车
    public static final String GOODS_ADD_CART = "goods_add_cart";

    public static final String TEST = "test";


    //修改商品数量
    public static final String SHOPPING_EDIT_LOGIN = "shopping_edit_login";
    //删除商品
    public static final String SHOPPING_DELETE_LOGIN = "shopping_delete_login";

    //支付
    public static final String SHOPPING_PAY = "shopping_pay";

    /**
     * Load-more counterpart of GET_GROWING_REPUTATION, following the same _more pattern as the
     * other paged lists here.
     */
    public static final String GET_GROWING_REPUTATION_MORE = "get_growing_reputation_more";

    public static final String GET_ORDER_COMMENT = "get_order_comment";
    /**
     * Paged counterpart of GET_ORDER_COMMENT; the two values differ only by the _more suffix.
     */
    public static final String GET_ORDER_COMMENT_MORE = "get_order_comment_more";

    public static final String SUBMIT_ORDER = "submit_order";

    public static final String QUERY_ORDER_STATUS = "queryOrderStatus";
    //优惠券
    public static final String ADD_COUPON = "add_coupon";
    /**
     * These coupon keys sit alongside ADD_COUPON under the coupon heading.
     */
    public static final String USE_COUPON = "use_coupon";
    public static final String CANCEL_COUPON = "cancel_coupon";
    public static final String MY_COUPON = "my_coupon";
    public static final String GET_APP_ID = "getApp_id";
    //海外特卖
    public static final String GET_OVERSEAS_SPECIAL = "getOverseasSpecial";
    //即将上线
    public static final String GET_SOON_ON_LINE = "getSoonOnLine";
    //即将上线 刷新
    public static final String WELL_ONLINE_UPDATE = "wellonline_unpdate";
    //海淘免税
    public static final String GET_DUTY_FREE_SPECIAL = "getDutyFreeSpecial";

    public static final String GET_SECKILL_TIME = "get_seckill_time";

    public static final String GET_SECKILL_UPDATE = "get_seckill_update";

    /**
     * Together with GET_USABLE_COUPON_LIST below, this splits coupons into two separate lists.
     * Apart from the GET_PER_LIST pair, every value in this class is distinct, so any of them can
     * serve as a switch case label.
     */
    public static final String GET_DISABLED_COUPON_LIST = "get_disabled_coupon_list";
    public static final String GET_USABLE_COUPON_LIST = "get_usablecoupon_list";
    public static final String USE_COUPON_SUBMIT = "usecoupon_subimt";
    /**
     * 登入
     */
    public static final String LOGIN = "login";
    public static final String SPLASH_IMAGES = "splash_images";
    /**
     * 注册
     */
    public static final String REGISTER = "register";
    /**
     * 获取验证码
     */
    public static final String GET_AUTH_CODE = "get_auth_code";
    /**
     * 检查用户名是否存在
     */
    public static final String CHECK_USERNAME = "check_username";
    /**
     * 重置密码
     */
    public static final String SET_NEW_PASSWD = "set_new_passwd";
    /**
     * 收藏列表
     */
    public static final String GET_COLLECT_LIST = "get_collect_list";
    /**
     * 删除收藏列表
     */
    public static final String DELETE_COLLECT_LIST = "delete_collect_list";
    /**
     * 收藏列表加载更多
     */
    public static final String GET_COLLECT_LIST_MORE = "get_collect_list_more";
    /**
     * 地址增删改查
     */
    public static final String ADDRESS_INFO = "address_info";
    public static final String ADDRESS_INFO_NUM = "address_info_num";
    public static final String DELETE_ADDRESS = "delete_address";
    public static final String SET_DEFAULT_ADDRESS = "set_default_address";

    public static final String ABOUT_INFO = "about_info";
    /**
     * 版本更新
     */
    public static final String VERSION_UPDATE = "version_update";
    /**
     * 评论列表
     */
    public final static String GET_USER_COMMENT = "get_user_comment";
    /**
     * Load-more counterpart of GET_USER_COMMENT.
     */
    public final static String GET_USER_COMMENT_LOAD_MORE = "get_user_comment_load_more";
    /**
     * 发表评论
     */
    public final static String PUB_GOODS_COMMENT = "pub_goods_comment";
    /**
     * 地址
     */
    public final static String ADD_ADDRESS = "add_address";
    public final static String EDIT_ADDRESS = "edit_address";


    public final static String GET_DELIVERY_CITY = "get_delivery_city";
    /**
     * Variant of GET_DELIVERY_CITY with its own distinct value, so the two can be handled
     * separately.
     */
    public final static String GET_DELIVERY_CITY_BK_ID = "get_delivery_city_bk_id";



    public final static String GET_USER_ADDRESS = "get_user_address";
    /**
     * 买家认证 先获取标签
     */
    public final static String  TAG_REAL_NAME = "tag_real_name";
    /**
     * Pairs with TAG_REAL_NAME above; both belong to the buyer verification step.
     */
    public final static String TAG_CREATE_REAL = "tag_creat_real";
}
