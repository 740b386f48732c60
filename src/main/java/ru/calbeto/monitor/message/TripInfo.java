package ru.calbeto.monitor.message;

public final class TripInfo extends Message2 {
	public String tripId;
	public String status;
	public String comment;
	public String startAddress;
	public String endAddress;

	/**
	 * Stores all five values as given, without checks; the fields stay public and mutable.
	 */
	public TripInfo(String tripId, String status, String comment, String startAddress, String endAddress) {
		super(62);
		this.tripId = tripId;
		this.status = status;
		this.comment = comment;
		this.startAddress = startAddress;
		this.endAddress = endAddress;
	}
}
