package com.zennoza.rcl.security;

/**
 * Empty placeholder class without any behaviour.
 */

public class RclAuthenticationProcessingFilter {
}
