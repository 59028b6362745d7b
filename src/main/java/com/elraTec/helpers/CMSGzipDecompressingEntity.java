package com.elraTec.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an entity with a gzip-compressed body and hands out the inflated stream.
 */
public class CMSGzipDecompressingEntity extends HttpEntityWrapper {
	public CMSGzipDecompressingEntity(final HttpEntity entity) {
		super(entity);
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		// the wrapped entity's getContent() decides about repeatability
		InputStream wrappedin = wrappedEntity.getContent();
		// Each call builds a new GZIPInputStream, which reads the gzip header at once. A body that
		// is not gzip fails here with IOException, after the wrapped stream is closed.
		try {
			return new GZIPInputStream(wrappedin);
		} catch (IOException e) {
			wrappedin.close();
			throw e;
		}
	}

	@Override
	public long getContentLength() {
		// length of ungzipped content is not known
		return -1;
	}
}
