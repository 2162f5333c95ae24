/*
 * Starts a thread on itself as soon as it is constructed; that thread only sets Messenger's state
 * to 2.
 */
package unnamed;

final class BackgroundTask implements Runnable
{
    private String destination = "";
    private String message = "";

    public BackgroundTask(String destination, String message)
    {
        this.destination = destination;
        this.message = message;
        new Thread(this).start();
    }

    public final void run()
    {
        Messenger.setState((short) 2);
    }
}
