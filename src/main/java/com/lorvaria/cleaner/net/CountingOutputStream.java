/*
 * Wraps an OutputStream and passes every write through unchanged, then reports the running total
 * of bytes written to a ProgressListener; ProgressMultipartEntity builds one for each upload.
 */
package com.lorvaria.cleaner.net;

import java.io.IOException;
import java.io.OutputStream;

class CountingOutputStream extends OutputStream {
	private final OutputStream out;
	/**
	 * Must be non-null, because every write calls it.
	 */
	private final ProgressListener listener;	
	/**
	 * Running total that is never reset: a 2-byte write and then a 100-byte write report 2, then
	 * 102.
	 */
	private long bytesWritten = 0;
	public CountingOutputStream(OutputStream out, ProgressListener listener) {
		this.out = out;
		this.listener = listener;		
	}
	
	@Override
	public void write(int b) throws IOException {
		out.write(b);		
		bytesWritten++;		
		listener.onProgress(bytesWritten);		
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		out.write(buffer);		
		bytesWritten += buffer.length;
		listener.onProgress(bytesWritten);		
	}	
	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		out.write(buffer, offset, length);		
		bytesWritten += length;		
		listener.onProgress(bytesWritten);		
	}
	@Override
	public void flush() throws IOException {
		out.flush();
	}
	@Override
	public void close() throws IOException {
		out.close();
	}
	
}
