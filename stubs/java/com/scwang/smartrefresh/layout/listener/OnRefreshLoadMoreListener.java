// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): hears both a refresh and a load more.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
