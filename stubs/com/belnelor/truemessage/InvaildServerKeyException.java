/* Stand-in for the maker's truemessage library. */
package com.belnelor.truemessage;

public class InvaildServerKeyException extends Exception {

    public InvaildServerKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
