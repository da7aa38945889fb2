package com.miribex.interfaces;

public interface ResponceInterface {

	/**
	 * CommonTask calls this with a request's reply and its tag; FeedAdapter calls it with the row
	 * position as text and "deletefavourite".
	 */
	void onResponse(String result, String web);
}
