package syvidor;

import java.io.IOException;

/*
An I/O exception that may carry a numeric code.
*/
public final class CalculationException extends IOException
{
    /*
    Constructs an exception without a message.
    */
    public CalculationException()
    {
    }
    /*
    Constructs an exception whose message is the given code.
    */
    public CalculationException(byte code)
    {
        // The message is the signed decimal text of the code, in -128..127. For example, -3 gives
        // "-3".
        super(String.valueOf(code));
    }
}
