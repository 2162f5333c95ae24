package unnamed;

import javax.microedition.lcdui.StringItem;

public final class SmsSender extends MessageSender
{
    private int sentCount;
    private StringItem statusField;

    SmsSender(StringItem statusField)
	{
		this.statusField = statusField;
	}

    public final String send(String destination, String content)
	{
		try
		{			
			if (doSend("sms://" + destination, content))
			{
				sentCount++;
				return "";
			}
			else
			{
				throw new Exception();
			}
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

    public final int getCount()
	{
		return sentCount;
	}

    private boolean doSend(String address, String content)
	{
		return true;
	}

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast lets checked exceptions leave send without a throws clause.
		throw (T) thrown;
	}
}
