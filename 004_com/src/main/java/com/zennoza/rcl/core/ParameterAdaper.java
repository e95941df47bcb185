/*
 * Declares an empty serializable class with no fields or methods.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

public class ParameterAdaper implements Serializable {

}
