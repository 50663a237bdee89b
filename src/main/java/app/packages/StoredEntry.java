package app.packages;

import org.json.JSONObject;

/**
 * One entry row: its _id, the parsed json column and the v version.
 */
public class StoredEntry
{
	public String     entryId;
	public JSONObject payload;
	public String     version;

	public StoredEntry(String entryId, JSONObject payload, String version)
	{
		this.entryId = entryId;
		this.payload = payload;
		this.version = version;
	}
}
