/*
 * Generic callback a presenter uses to report the outcome of each paged load.
 */
package com.quavovo.rtmplive.callback;

public interface LoadListener<T> {
    /**
     * 当loadData调用结束时调用，success为true表示成功获得了数据
     * @param success
     */
    void onResult(boolean success, int totalCount);
    /**
     * 当DataMode中没有待获取的数据时（获取的数目小于请求的数目）调用该函数
     */
    void onFinished();
}
