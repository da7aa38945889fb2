package com.miribex.interfaces;

public interface ResponceInterface {

	/**
	 * FeedAdapter calls this with the row position as text and "deletefavourite".
	 */
	void demo(String strTag, String msg);
}
