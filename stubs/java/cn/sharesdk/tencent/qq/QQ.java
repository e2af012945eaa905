// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ), not the vendor's code: its name only.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";

	private QQ() {
	}
}
