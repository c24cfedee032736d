// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves; the scene SDK
// calls it under its obfuscated names: a.j = RefreshLayout.
package com.scwang.smartrefresh.layout.a;

public interface j {
}
