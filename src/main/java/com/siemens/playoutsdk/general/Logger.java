package com.siemens.playoutsdk.general;

/**
 * Alias of the components logger.
 */
public class Logger extends com.siemens.components.tools.general.Logger {

}
