// Part of the RA stand-in (stubs/raservlet): its operations of one group.
package raservlet;

/**
 * Registers this group's operations with the server.
 */
public class XmlOps
{
    public XmlOps(RAServer s)
    {
    }
}
