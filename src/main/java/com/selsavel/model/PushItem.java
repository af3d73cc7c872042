package com.selsavel.model;

import java.io.Serializable;

/**
 * A push message as handed on in an Intent extra.
 */
public class PushItem implements Serializable {

	/**
	 * Fixed so extras written before a compatible change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
}
