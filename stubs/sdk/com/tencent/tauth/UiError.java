// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth): a failed sign-in or OpenAPI call.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
