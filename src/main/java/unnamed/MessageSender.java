/*
 * Base sender whose send returns an empty string and whose count is zero.
 */
package unnamed;

public class MessageSender
{
    public String send(String destination, String message) { return ""; }
    public int getCount() { return 0; }
}
