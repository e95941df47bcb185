package com.zennoza.rcl.base.hibernate;

/**
 * Intentionally empty placeholder class.
 */
public class AdfTreeCacheProvider {

}
