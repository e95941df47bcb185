package com.zennoza.rcl.base;

/**
 * Extension to RuntimeException used specifically to declare exceptions that
 * occur when a BO is in an illegal state to return results.
 */
public class IllegalResultStateException extends RuntimeException {

    /**
     * Constructor.
     */
    public IllegalResultStateException() {
    }

    /**
     * Constructor.
     * 
     * @param aMessage
     *            exception message.
     */
    public IllegalResultStateException(final String aMessage) {
        // Unchecked, so methods may throw it without declaring it. The message is passed to
        // RuntimeException unchanged.
        super(aMessage);
    }

    /**
     * Constructor.
     * 
     * @param aMessage
     *            exception message.
     * @param aCause
     *            underlying cause of this exception.
     */
    public IllegalResultStateException(final String aMessage, final Throwable aCause) {
        super(aMessage, aCause);
    }

    /**
     * Constructor.
     * 
     * @param aCause
     *            cause of this exception.
     */
    public IllegalResultStateException(final Throwable aCause) {
        // With only a cause, RuntimeException uses the cause's toString as the message.
        super(aCause);
    }
}
