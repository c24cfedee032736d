// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves: the
// refresh layout type the listener is handed.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, unlike the library's interface, which declares the layout's methods, such as
 * finishRefresh and autoRefresh.
 */
public interface RefreshLayout {
}
