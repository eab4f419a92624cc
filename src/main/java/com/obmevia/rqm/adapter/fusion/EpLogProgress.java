/*
 * Reports an execution step's progress to QM through the requester, against the task URL given at
 * construction. The four custom properties are built once and reused, so each call overwrites the
 * values from the previous one. A failure to report is logged through EpExceptionHandler and
 * swallowed, so progress logging never stops a run.
 */
package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.CustomProperty;
import com.ibm.rqm.adapter.library.data.NewRequester;
import com.ibm.rqm.integration.client.clientlib.Util;

/**
 * A handler of progress logging.
 */
@SuppressWarnings("PMD.ArrayIsStoredDirectly")
public class EpLogProgress {
    private final transient NewRequester requester;
    private final transient String url;
    private final transient CustomProperty[] properties;

    protected EpLogProgress(String url, NewRequester requester) {
        this.url = url;
        this.requester = requester;
        properties = new CustomProperty[4];
        properties[0] = new CustomProperty();
        properties[1] = new CustomProperty();
        properties[2] = new CustomProperty();
        properties[3] = new CustomProperty();
        properties[0].setPropertyName("Status");
        properties[1].setPropertyName("Details");
        properties[2].setPropertyName("Time");
        properties[3].setPropertyName("Resource URN");
    }

    protected void logProgress(int progress, String status) {
        try {
            // Status and Details both receive the same XML-escaped status text.
            properties[0].setPropertyValue(Util.escapeXML(status));
            properties[1].setPropertyValue(Util.escapeXML(status));
            // Time is the current epoch time in milliseconds, as a decimal string.
            properties[2].setPropertyValue(Long.toString(System.currentTimeMillis()));
            requester.logProgress(url, progress, 200, null, null, properties, null);
        } catch (Exception e) {
            EpExceptionHandler.handleException(e, "Unable to log execution progress.");
        }
    }

    protected void logProgress(EpLogSteps logSteps) {
        // The percentage comes from the step, for example EPFSTARTED reports 40 with the status
        // text "EPFSTARTED".
        logProgress(logSteps.getPercentage(), logSteps.name());
    }
}
