/*
 * Maps each adapter failure kind to a fixed numeric code from 1 to 13 and turns a code back into
 * its constant's name.
 */
package com.obmevia.rqm.adapter.fusion;

public enum EpAdapterExceptionEnum {
	
	FAILED_LOGIN(1),
	FAILED_REGISTRATION(2),
	FAILED_POLLING(3),
	FAILED_DISCONNECTED(4),
	FAILED_HTTP_CLIENT(5),
	FAILED_RESOURCE_UPLOAD(6),
	FAILED_UNKNOWN_HOST(7),
	FAILED_BAD_URL(8),
	FAILED_BAD_IO(9),
	FAILED_RETRIEVING_ADAPTER_INFO(10),
	FAILED_DELETING_RESOURCE(11),
	FAILED_UNREGISTRATION(12),
	INTERNAL_ERROR(13);

	private final long code;
	
	private EpAdapterExceptionEnum(long code) {
		this.code = code;
	}
	
	public long getCode() {
		return code;
	}
	
	/**
	 * Scans the constants in order and returns the first whose code matches. The codes are
	 * distinct, so at most one matches: getName(13) gives "INTERNAL_ERROR", while getName(0) or
	 * getName(14) falls through to "UNKNOWN".
	 */
	public static String getName(long code) {
		for (EpAdapterExceptionEnum type : EpAdapterExceptionEnum.values()) {
			if (type.getCode() == code) {
				return type.name();
			}
		}
		return "UNKNOWN";
	}
}
