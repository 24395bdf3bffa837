// Stand-in for the Tapjoy SDK (com.tapjoy): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.tapjoy;

public interface TJActionRequest {
    String getRequestId();
}
