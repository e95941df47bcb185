/*
 * Package-private marker with no members, implemented by Event and AbstractFinalProcessingEvent.
 */
package com.zennoza.rcl.transformation;

interface IProcessingEvent {
}
