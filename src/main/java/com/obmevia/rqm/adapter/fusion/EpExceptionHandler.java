/*
 * Logs an exception twice: first with its stack trace, then as one formatted report. The report
 * holds the exception message, a reason chosen by exception type and the caller's message.
 * AdapterException codes are resolved through EpAdapterExceptionEnum, EpException codes by enum
 * constant name, and any other exception by its localized message.
 */
package com.obmevia.rqm.adapter.fusion;

import com.ibm.rqm.adapter.library.data.AdapterException;

/**
 * The base exception handler.
 */
public class EpExceptionHandler {

    /**
     * Generate a string from the given exception.
     * @param exception The exception.
     * @param message Any further messages to be attached to the string.
     */
    public static void handleException(Exception exception, String message) {
        EpLogger.Log.error("Exception occurred", exception);
        String result = generateTopLevelMessage(exception);
        if (exception instanceof AdapterException) {
            result += handleAdapterException((AdapterException) exception);
        } else if (exception instanceof EpException) {
            result += handleEpException((EpException) exception);
        } else {
            result += handleGenericException(exception);
        }
        // %n is the platform line separator, so the report's line endings follow the host OS.
        result += String.format("%nMessage from client: %s%n", message);
        EpLogger.Log.error(result);
    }

    private static String generateTopLevelMessage(Exception exception) {
        return String.format("%nAn exception has occurred: %nException Message - '%s'%nSpecific Reason details:%n",
                exception.getMessage());
    }

    private static String handleGenericException(Exception exception) {
        return String.format("%s", exception.getLocalizedMessage());
    }

    private static String handleAdapterException(AdapterException exception) {
        return EpAdapterExceptionEnum.getName(exception.getCode());
    }

    private static String handleEpException(EpException exception) {
        return exception.getCode().name();
    }
}
