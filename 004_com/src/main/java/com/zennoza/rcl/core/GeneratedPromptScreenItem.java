package com.zennoza.rcl.core;

/**
 * Marker for items that can be put on a generated prompt screen, such as parameter prompts.
 */
public interface GeneratedPromptScreenItem
{
}
