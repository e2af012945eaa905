// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateListener), not the vendor's code.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int status, UpdateResponse updateInfo);
}
