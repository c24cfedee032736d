/*
 * Multipart HTTP entity whose body is written through a CountingOutputStream, so the listener sees
 * the bytes sent so far while the entity is serialized.
 */
package com.lorvaria.cleaner.net;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	/**
	 * Null after the no-argument constructor, so setProgressListener must be called before
	 * writeTo, because the counting stream calls it on every write.
	 */
	private ProgressListener progressListener;	
	public void setProgressListener(ProgressListener progressListener) {	
		this.progressListener = progressListener;	
	}
	public ProgressMultipartEntity() {}
	public ProgressMultipartEntity(ProgressListener listener) {
		this.progressListener = listener;
	}
	
	public ProgressMultipartEntity(HttpMultipartMode mode,
			String boundary, Charset charset,ProgressListener listener) {		
		super(mode, boundary, charset);
		this.progressListener = listener;		
	}
	
	public ProgressMultipartEntity(HttpMultipartMode mode,ProgressListener listener) {		
		super(mode);
		this.progressListener = listener;		
	}

	private CountingOutputStream countingStream;
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Built again on each writeTo, so a resend writes to its own stream and counts from zero.
		countingStream = new CountingOutputStream(outstream, progressListener);
		super.writeTo(countingStream);
	}
}
