/*
 * Declares the single start operation that EpAdapter implements to run the adapter.
 */
package com.obmevia.rqm.adapter.fusion;

interface EpAdapterInterface {

	void start(EpConfig config, EpCommandLineInterface cmdInterface) throws EpException;
}
