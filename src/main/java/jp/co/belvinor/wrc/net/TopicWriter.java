/*
 * Writes the request of each queued Topic to a DataOutput. writeRequests stores the output and
 * error writer in fields, flushes the queue, and clears both fields in finally; flushElement
 * writes one queued Topic.
 */
package jp.co.belvinor.wrc.net;

import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import jp.co.belvinor.wrc.util.DualStagedQueue;

/** 蓄積された{@link Topic}群の要求を出力に書き込む機能を提供するクラスです。
 */
public class TopicWriter extends DualStagedQueue {

	protected DataOutput out;
	protected PrintWriter err;

	protected void flushElement ( Object obj ) throws Exception {
		Topic w = (Topic)obj;
		try {
			w.writeRequest(out);
		} catch ( RuntimeException ex ) {
			perror(err, "Exception occurred during writing request on ", w);
			ex.printStackTrace(err);
		}
	}

	public void writeRequests ( PrintWriter err, DataOutput out ) throws IOException {
		try {
			this.out = out;
			this.err = err;
			flushAllElements();
		} catch ( IOException ex ) {
			// An IOException is rethrown unchanged, while any other exception is only reported.
			throw ex;
		} catch ( Exception ex ) {
			perror(err, "Caught unexpected exception in writing requests.");
			ex.printStackTrace(err);
		} finally {
			this.out = null;
			this.err = null;
		}
	}

}
