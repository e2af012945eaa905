package com.galtefen.hy88;

import com.galtefen.activity.SysmsgActivity;

/**
 * 系统消息 under its older name; the screen is com.galtefen.activity.SysmsgActivity (SystemSmsFragment).
 */
public class LJNSystemMsgActivity extends SysmsgActivity {
}
