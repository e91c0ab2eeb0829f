package com.torberio.pocketGulliver;

import Lanrodor.text.Converter;

/**
 * A text made safe for a quoted SQL literal: toString() doubles every single quote.
 */
public class SqlEscaper extends Converter {
	private final String text;

	public SqlEscaper(String text) {
		this.text = text;
	}

	@Override
	public String convert(String text) {
		return text.replace("'", "''");
	}

	@Override
	public String toString() {
		return convert(text);
	}
}
