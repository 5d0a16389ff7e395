/*
 * Wraps a request so its body can be read more than once. The first getInputStream call drains the
 * underlying stream into a byte array. That call and every later one return a fresh stream over
 * the cached bytes, starting at the first byte. getReader builds on getInputStream, so a reader
 * and a stream each see the whole body.
 */
package com.att.solr.auth.filters;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class MultiReadHttpServletRequest extends HttpServletRequestWrapper {
	/**
	 * Null until the first read; after it, this holds the whole body, which may be empty.
	 */
	private byte[] body = null;

	public MultiReadHttpServletRequest(HttpServletRequest request) {
		super(request);
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		if (body == null) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			InputStream in = super.getInputStream();
			byte[] chunk = new byte[4096];
			for (int n = in.read(chunk); n != -1; n = in.read(chunk))
				buffer.write(chunk, 0, n);
			body = buffer.toByteArray();
		}
		final ByteArrayInputStream cached = new ByteArrayInputStream(body);
		return new ServletInputStream() {
			public int read() {
				return cached.read();
			}

			public boolean isFinished() {
				// Finished once every cached byte is consumed, so an empty body is finished at
				// once.
				return cached.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			// Only blocking reads are supported: isReady always answers true, and asynchronous
			// reading is refused.
			public void setReadListener(ReadListener readListener) {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		String encoding = getCharacterEncoding();
		return new BufferedReader(new InputStreamReader(getInputStream(), encoding == null ? "ISO-8859-1" : encoding));
	}
}
