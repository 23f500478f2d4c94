// Stand-in for the request error that every ApiClient callback receives; b() gives its message.
package com.a.d;

public class a_2 extends Exception {

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }

    public String b() {
        return getMessage();
    }
}
