package com.galtefen.hy88;

import com.galtefen.activity.MyShopActivity;

/**
 * 我的商铺 under its older name; the screen is com.galtefen.activity.MyShopActivity (MyshopFragment).
 */
public class LJNMyShopActivity extends MyShopActivity {
}
