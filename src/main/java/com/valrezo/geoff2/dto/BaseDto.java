/*
 * Empty base for serializable data objects; concrete subclasses must supply compareTo.
 */
package com.valrezo.geoff2.dto;

import java.io.Serializable;

public abstract class BaseDto implements Serializable, Comparable<BaseDto>
{
	private static final long serialVersionUID = 1L;
}
