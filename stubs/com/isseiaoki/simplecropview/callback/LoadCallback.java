// Stand-in for SimpleCropView's LoadCallback (com.isseiaoki.simplecropview.callback).
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
