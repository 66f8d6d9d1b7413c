/*
 * Picks a handler for a ResponseHandlerTypes value and returns a new instance on each call, so
 * that handler's rowIndexMap starts empty.
 */
package com.solvavo.reporting.db.response.handlers;

import com.solvavo.reporting.common.ResponseHandlerTypes;

/**
 * Factory class for creating appropriate handler type
 * 
 */
public class DBResponseHandlerFactory {
	public static DBResponseHandler getResponseHandler(
			ResponseHandlerTypes handlerType) {
		// equals is called on handlerType, so a null type throws NullPointerException; any other
		// type yields null.
		if (handlerType.equals(ResponseHandlerTypes.GROUP_ON_KEY_COLUMN))
			return new GroupOnKeyColumnResponseHandler();
		else if (handlerType.equals(ResponseHandlerTypes.GROUP_ON_KEY_COLUMN_WITH_REGEX))
			return new GroupOnKeyRegexResponseHandler();
		else
			return null;
	}
}
