package com.ibm.rqm.adapter.library.data;

/**
 * What an adapter registers with the server. The id is used in the adapter's URL as given, so it
 * is expected to be URL-encoded already.
 */
public class AdapterInformation {

	private final String id;

	private final String name;

	private final String type;

	private String description;

	/**
	 * The value is in seconds. RQMAdapter multiplies it by 1000 in long arithmetic. Zero polls
	 * again with no pause.
	 */
	private int pollingInterval;

	/**
	 * Starts empty so register can loop over it. Don't set it to null: register iterates it.
	 */
	private String[] capabilities = new String[0];

	public AdapterInformation(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The polling interval in seconds.
	 */
	public int getPollingInterval() {
		return pollingInterval;
	}

	public void setPollingInterval(int pollingInterval) {
		this.pollingInterval = pollingInterval;
	}

	public String[] getCapabilities() {
		return capabilities;
	}

	/**
	 * The array is kept, not copied, so later changes to it show in the next registration.
	 */
	public void setCapabilities(String[] capabilities) {
		this.capabilities = capabilities;
	}
}
