package com.zennoza.rcl.crn.dispatch.model;

import java.io.Serializable;

/**
 * Credential settings of a dispatcher configuration. The configuration file defines no fields for
 * it yet.
 */
public class Credential implements Serializable
{
    private static final long serialVersionUID = 2L;
}
