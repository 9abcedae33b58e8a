/*
 * Checked exception that carries a message and, optionally, an underlying cause.
 */
package se.ixdazo.sportbladet.util;

public class TopicReadException extends Exception
{
    private static final long serialVersionUID = 1489256327902254277L;

    public TopicReadException(final String detailMessage)
    {
        super(detailMessage);
    }

    public TopicReadException(final String detailMessage, final Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
