// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): content of a WeChat share.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
