package com.pelvaro.APIContainment.policies;

/**
 * Values of the enumerated policies; the provider's column holds the constant's name.
 */
public class PolicyProviderConstants {

    public enum ClipboardPolicyValues { UNRESTRICTED, RESTRICTED, BLOCKED }

    public enum OpenInPolicyValues { UNRESTRICTED, RESTRICTED, BLOCKED }

    public enum InboundOpenInPolicyValues { UNRESTRICTED, RESTRICTED, BLOCKED }
}
