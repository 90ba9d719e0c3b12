/* Stand-in for the maker's truemessage library. */
package com.belnelor.truemessage;

public class CryptoOperationException extends Exception {
}
