package com.zennoza.rcl.service;

/**
 * marker interface for the processors that can be put in a rer processor chain.
 */
public interface IRerProcessor
{
}
