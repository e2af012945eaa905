// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat), not the vendor's code: its name only.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";

	private Wechat() {
	}
}
