/*
 * Message kinds; providers post REQUEST_ERROR with a text and RECEIVED_SONG_LIST with a song list.
 */
package com.valrezo.geoff2.common;

public enum Command
{
	UPDATE_SONG_LIST,
	CLEAR_LIST,
	UPDATE_DOWNLOAD_LIST,
	UPDATE_LIBRARY,
	UPDATE_DOWNLOAD_PROGRESS,
	UPDATE_CACHE,
	CLEAR_MUSIC_CACHE,
	/**
	 * request error
	 */
	REQUEST_ERROR,
	RECEIVED_SONG_LIST,
	RECEIVED_USER_DATA
}
