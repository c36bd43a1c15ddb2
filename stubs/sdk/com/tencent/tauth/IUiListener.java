// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth): the answer of a sign-in or an
// OpenAPI call (the JSONObject the service sends, an error, or the user cancelled).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
