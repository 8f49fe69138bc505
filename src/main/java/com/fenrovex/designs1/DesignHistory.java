/*
 * Holds a Context and defines integer codes for insert and delete operations; addHistory takes a
 * HistoryItem.
 */
package com.fenrovex.designs1;

import android.content.Context;

public class DesignHistory {

	private final Context context;

	public class OperationType {
		public static final int INSERT	= 0;
		public static final int DELETE	= 1;
	}


	public DesignHistory(Context context) {
		this.context = context;
	}


	public static void addHistory(HistoryItem history) {
	}


	}
