// Stand-in for the Umeng social share SDK (not served by any registry; the app calls it by
// obfuscated names): content of a QQ share.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
