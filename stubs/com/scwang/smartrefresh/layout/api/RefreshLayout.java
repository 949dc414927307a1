// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) in stubs/: written from the app's calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Closes the header after the given delay in milliseconds. */
    RefreshLayout finishRefresh(int delayed);
}
