package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.NewRequester;

/**
 * The implementation of the NewRequester for handling requests between QM and a given adapter.
 *
 * <p>
 *     Note that this inherits all functionality from the NewRequester. The implementation is necessary to instantiate
 *     the base variables of QM.
 * </p>
 */
public class EpNewRequester extends NewRequester {
    /**
     * Package-private, so only classes in this package create it.
     */
    EpNewRequester(EpServerInformation server,
                   EpAdapterInformation adapter) {
        super(server, adapter);
    }
}
