/*
 * Unchecked exception that carries only a message, for an unsupported platform.
 */
package dortavan.util;

public
class UnsupportedPlatformException extends RuntimeException {

    /*##
    ************************************************
    * METHODS
    ************************************************
    */
        public
        UnsupportedPlatformException(String msg) {

            super(msg);
        }
}
