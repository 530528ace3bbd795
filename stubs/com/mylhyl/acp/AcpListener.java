/*
 * Stand-in for the Acp permission helper (com.mylhyl.acp), which is not served: the answer to a request.
 */
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
