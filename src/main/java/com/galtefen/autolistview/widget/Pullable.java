package com.galtefen.autolistview.widget;

/**
 * Implemented by views whose content can be pulled vertically.
 */

public interface Pullable {
	
	/***
	 * Judging by whether the view pulls down
	 */
    public boolean canPullDown();

    /**
     * Judging by whether the view pulls up
     */
    public boolean canPullUp();
}
