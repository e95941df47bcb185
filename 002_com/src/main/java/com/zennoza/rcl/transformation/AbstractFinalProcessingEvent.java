/*
 * Package-private abstract event base that adds no members to the event marker.
 */
package com.zennoza.rcl.transformation;

abstract class AbstractFinalProcessingEvent implements IProcessingEvent {}
