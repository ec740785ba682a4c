/*
 * Unchecked exception that carries only a message, so methods that throw it need not declare it.
 */
package dortavan.beans;

public class TooManyResultException extends RuntimeException {
    public TooManyResultException(String mess)
    {
        super(mess);
    }
}
