package com.fenrovex.designs1;

/*
    An entry of the design history (DesignHistory.addHistory).
 */
public class HistoryItem {
}
