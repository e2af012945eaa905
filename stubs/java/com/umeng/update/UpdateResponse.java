// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse), not the vendor's code.
package com.umeng.update;

public class UpdateResponse {

	public boolean hasUpdate;
	public String version;
	public String updateLog;
}
