// Stand-in (stubs/) for outside code that can't be had here; the class comment says what it replaces, the README lists it.
package com.pelvaro.mdx.managers;

/**
 * Stand-in for the host library's global settings keys: the logging overrides and the values
 * set by policy.
 */
public enum GlobalDataKey {
    loggingDisabled, loggingDisabledPolicy,
    loggingLevel, loggingLevelPolicy,
    loggingMode, loggingModePolicy,
    loggingMaxFileSize, loggingMaxFileSizePolicy,
    loggingMaxFileCount, loggingMaxFileCountPolicy
}
