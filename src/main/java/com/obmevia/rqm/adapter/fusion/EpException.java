/*
 * Checked exception that carries an EpExceptionEnum code identifying which adapter step failed.
 */
package com.obmevia.rqm.adapter.fusion;

public class EpException extends Exception {
	static final long serialVersionUID = 1L;
	private final EpExceptionEnum code;

	EpException(EpExceptionEnum code) {
		this.code = code;
	}

	public EpExceptionEnum getCode() {
		return code;
	}
}
