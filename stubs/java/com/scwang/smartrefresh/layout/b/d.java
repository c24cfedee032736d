// Stand-in for SmartRefreshLayout 1.x (not served); b.d = OnRefreshListener, b(j) = onRefresh(RefreshLayout).
package com.scwang.smartrefresh.layout.b;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;

public interface d {
    void b(@NonNull j refreshLayout);
}
