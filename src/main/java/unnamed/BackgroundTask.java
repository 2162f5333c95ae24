package unnamed;

final class BackgroundTask implements Runnable
{
    private String taskName = "";
    private String taskAddress = "";

    public BackgroundTask(String name, String address)
    {
        this.taskName = name;
        this.taskAddress = address;
        // The thread starts inside the constructor, so run may begin before the caller has the
        // object. Name and address are not read by run.
        new Thread(this).start();
    }

    public final void run()
    {
        Messenger.setState((short) 2);
    }
}
