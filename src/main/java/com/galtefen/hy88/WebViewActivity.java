package com.galtefen.hy88;

/**
 * The web view screen under its older name (started by NewContentFragment with extras "ljn" = url
 * and "title_name" = title). The screen itself is com.galtefen.activity.WebViewActivity.
 */
public class WebViewActivity extends com.galtefen.activity.WebViewActivity {
}
