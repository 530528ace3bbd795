// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): the check
// callbacks, doing nothing unless overridden.
package org.lzh.framework.updatepluginlib.callback;

public class EmptyCheckCB {
    public void onCheckError(int code, String errorMsg) {
    }

    public void onUserCancel() {
    }

    public void noUpdate() {
    }
}
