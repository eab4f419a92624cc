package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.AbstractLogResult;

/**
 * A class to store and retrieve results data for an execution output.
 */
public class EpLogResult extends AbstractLogResult {
}
