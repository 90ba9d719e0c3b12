/* Stand-in for the maker's ixSmart cryptolite library. */
package com.belnelor.ixSmart.cryptolite.exceptions;

public class InvalidPublicKey extends CryptoException {
}
