package app.packages;

import com.lantavia.lambada.shared.context.AppContext;

public class EventDatabase extends EntryDatabase
{
	private static EventDatabase instance = null;

	/**
	 * Single entry store in Event.db, shared through getInstance.
	 */
	private EventDatabase(final AppContext appContext)
	{
		super(appContext, "Event.db", 2);
	}

	public static synchronized EventDatabase getInstance(final AppContext appContext)
	{
		if (instance == null)
			instance = new EventDatabase(appContext);
		return instance;
	}
}
