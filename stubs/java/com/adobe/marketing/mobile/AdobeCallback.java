// Stand-in for the Adobe Experience Platform Mobile SDK interface
// com.adobe.marketing.mobile.AdobeCallback: receives the result of an SDK call.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {

    void call(T value);
}
