/*
 * Codes for each kind of failure the adapter reports. They are carried by an EpException, and
 * EpExceptionHandler logs the constant's name, not a message text, so renaming a constant changes
 * what appears in the log.
 */
package com.obmevia.rqm.adapter.fusion;

/**
 * An enum used to hold the expected failure message.
 */
enum EpExceptionEnum {
    INITIAL_LOGIN_ERROR,

    SERVERINFO_NONPUBLIC_URI_ERROR,
    SERVERINFO_UNKNOWN_PROJECTALIAS_ERROR,
    SERVERINFO_MISSING_REQUIRED_PARAMS_ERROR,
    SERVERINFO_UNKNOWN_ERROR,

    ADAPTER_ALREADY_RUNNING_ERROR,

    REGISTRATION_ERROR,
    PARSE_COMMAND_ERROR,
    FAILED_TEST_EXECUTION_FILE_MANAGEMENT_ERROR,
    FAILED_RUN_TEST_EXECUTION_ERROR,
    FETCH_PARAMS_ERROR,
    PROCESS_NOT_FOUND_ERROR,
    SCRIPT_MISSING_ERROR,

    RESULTS_FOLDER_MISSING_ERROR,
    APPLICATION_PATH_ERROR,
    LOG_PATH_EXISTS_ERROR,
    LOG_PATH_WRITEABLE_ERROR,
    EXECUTION_VARIABLES_MISSING_ERROR
}
