// Part of the RA stand-in (stubs/raservlet): a refusal that the stand-in answers as "code\tmessage".
package raservlet;

/**
 * A refused operation, answered with one of RAFacade2's RA_RTN_* codes.
 */
public class RAError extends Exception
{
    public final int code;

    public RAError(int code, String message)
    {
        super(message);
        this.code = code;
    }
}
