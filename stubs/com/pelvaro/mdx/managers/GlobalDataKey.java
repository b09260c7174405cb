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
